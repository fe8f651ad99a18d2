/*
 * Robolectric tests of CurrentGame covering its profile, language texts, quiz start, withdrawal,
 * sharing, dialogs and ad callbacks. Each test starts a TestSupport.QuizServer, fills its answers
 * map with JSON keyed by part of the request, and reads back the requests it saw, so the screen's
 * network calls are checked in both directions. open builds the activity and waits until the
 * profile name is filled, which marks the login answer as handled.
 */
package quiz.app.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static quiz.app.com.myapplication.AppFlowTest.nextStarted;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.InterstitialAdListener;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** The player's profile screen against a quiz server that the test runs. */
@RunWith(RobolectricTestRunner.class)
public class CurrentGameTest {

    /**
     * A slot holding only status "1" carries no quiz; the tests put it wherever no quiz should be
     * shown.
     */
    static final String NONE = "{'status':'1'}";
    /**
     * Two questions, each listed as text, four options and then the answer. The list is itself a
     * string inside "questions_json", so its inner quotes are escaped.
     */
    static final String QUESTIONS = "{'questions_json':['[[\\'Q1\\',\\'a\\',\\'b\\',\\'c\\',\\'d\\',\\'b\\'],[\\'Q2\\',\\'e\\',\\'f\\',\\'g\\',\\'h\\',\\'h\\']]']}";
    TestSupport.QuizServer server;

    /**
     * Lets answers be written with single quotes: each escaped \' becomes \" first, then every
     * other ' becomes ", so {'a':'\'b\''} turns into {"a":"\"b\""}.
     */
    static String json(String quoted) {
        return quoted.replace("\\'", "\\\"").replace('\'', '"');
    }

    /**
     * Times are written as "yyyy-MM-dd HH:mm:ss" in local time, and every field is a one-element
     * array. Prize 500, language English and 5 seconds per question are fixed.
     */
    static String quiz(LocalDateTime start, LocalDateTime end) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return "{'status':'0','quizid':['9'],'display_prize_money':['500'],'quiz_date_time_start':['" + start.format(format)
                + "'],'quiz_date_time_end':['" + end.format(format) + "'],'quiz_language':['English'],'seconds_to_timeout':['5']}";
    }

    /**
     * A quiz that started ten minutes ago and ends in fifty, so it is live when the test runs.
     */
    static String live() {
        return quiz(LocalDateTime.now().minusMinutes(10), LocalDateTime.now().plusMinutes(50));
    }

    /**
     * The login answer is an array of three: the later quiz first, the user in the middle and the
     * current quiz last. The questions request always gets QUESTIONS.
     */
    void serve(String balance, String current, String later) {
        server.answers.put("login_data.php", json("[[" + later + "],[{'id':['42'],'profile_pic_id':['3'],'lifelines':['2'],'name':['Meera'],"
                + "'current_balance':['" + balance + "'],'num_of_won':['4']}],[" + current + "]]"));
        server.answers.put("select_questions_from_quiz", json(QUESTIONS));
    }

    CurrentGame open() throws Exception {
        final CurrentGame game = Robolectric.setupActivity(CurrentGame.class);
        // The name field stays empty until the login answer is shown, so waiting keeps the checks
        // from racing the background request.
        TestSupport.waitFor(() -> text(game, R.id.name_text).length() > 0);
        return game;
    }

    static String text(CurrentGame game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        server = new TestSupport.QuizServer();
        // Clears Picasso's cached singleton so that this test's application builds a fresh one.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // A fixed android id lets the tests match it in requests and links.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
    }

    @After
    public void tearDown() {
        // Stops the server so the next test can start its own.
        server.stop();
    }

    @Test
    public void profileShowsTheUserAndTheLiveOrNextQuiz() throws Exception {
        LocalDateTime start = LocalDateTime.now().minusMinutes(10), end = start.plusHours(1);
        serve("350", quiz(start, end), NONE);
        final CurrentGame game = open();
        // The login request sends the mobile number as its query.
        assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("login_data.php?mobile_number=5550000000")));
        assertEquals("Meera", text(game, R.id.name_text));
        assertEquals("Rs.350", text(game, R.id.user_winning_amount));
        assertEquals("4", text(game, R.id.total_winnings));
        assertEquals("2", text(game, R.id.lifeline));
        assertEquals("Live quiz", text(game, R.id.next_game_text));
        assertEquals("Today", text(game, R.id.next_game_day));
        // Only the hours are shown, so a quiz from 14:05 to 15:05 reads "14 hrs to 15 hrs".
        assertEquals(start.getHour() + " hrs to " + end.getHour() + " hrs", text(game, R.id.next_play_time));
        assertEquals("Rs. 500", text(game, R.id.next_game_prize_ammount));
        assertEquals("English", text(game, R.id.game_language));
        // The play button shows only while a quiz is live.
        assertEquals(View.VISIBLE, game.findViewById(R.id.agreeripple).getVisibility());
        final ImageView avatar = (ImageView) game.findViewById(R.id.profile_icon);
        TestSupport.waitFor(() -> avatar.getDrawable() != null);
        // profile_pic_id 3 selects the drawable av3, which Picasso loads asynchronously, hence the
        // wait.
        assertEquals(R.drawable.av3, shadowOf(((BitmapDrawable) avatar.getDrawable()).getBitmap()).getCreatedFromResId());

        // With no current quiz and one tomorrow, the label turns to "Next quiz" and play is
        // hidden.
        serve("350", NONE, quiz(LocalDateTime.now().plusDays(1), LocalDateTime.now().plusDays(1).plusHours(1)));
        CurrentGame later = open();
        assertEquals("Next quiz", text(later, R.id.next_game_text));
        assertEquals("Tomorrow", text(later, R.id.next_game_day));
        assertEquals(View.GONE, later.findViewById(R.id.agreeripple).getVisibility());
    }

    @Test
    public void hindiSelectedShowsHindiTexts() throws Exception {
        // Stored before the activity is built, so the labels come out in Hindi.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Hindi_Selected", true).commit();
        serve("350", live(), NONE);
        CurrentGame game = open();
        assertEquals("लाइव क्विज़", text(game, R.id.next_game_text));
        assertEquals("आज", text(game, R.id.next_game_day));
    }

    @Test
    public void openingAddsALifelineForThisDevice() throws Exception {
        Robolectric.setupActivity(CurrentGame.class);
        // The lifeline request goes out on start even when no answers are served.
        TestSupport.waitFor(() -> server.requests.stream().anyMatch(r -> r.endsWith("call_type=add_life_line_to_user&android_id=device-7")));
    }

    @Test
    public void playAsksForARatingFirstThenStartsTheQuizOnce() throws Exception {
        serve("350", live(), NONE);
        CurrentGame game = open();
        // The first tap shows the rating dialog instead of starting the quiz, and rating opens the
        // app's listing through a market link.
        TestSupport.rippleTap(game.findViewById(R.id.agreeripple));
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.rate_button).performClick();
        assertFalse(rate.isShowing());
        assertEquals(Uri.parse("market://details?id=quiz.app.com.myapplication"), shadowOf(game).getNextStartedActivity().getData());

        // The second tap fetches the questions and starts QuizAgreement exactly once, which is why
        // the following nextStarted is null.
        TestSupport.rippleTap(game.findViewById(R.id.agreeripple));
        TestSupport.waitFor(game::isFinishing);
        assertEquals(QuizAgreement.class.getName(), nextStarted(game));
        assertNull(nextStarted(game));
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
        // The saved quiz has 2 questions, 5 seconds each from seconds_to_timeout, and keys indexed
        // from 0. So the second question is "qT1", with its third option "g" under "threeOP1" and
        // its answer "h" under "ans1".
        assertEquals(2, prefs.getInt("question_count", 0));
        assertEquals(5, prefs.getInt("current_q_timeout", 0));
        assertEquals("Q2", prefs.getString("qT1", ""));
        assertEquals("g", prefs.getString("threeOP1", ""));
        assertEquals("h", prefs.getString("ans1", ""));
    }

    @Test
    public void withdrawOpensOnlyFromTwoHundred() throws Exception {
        // A balance of 199 is below the 200 the withdraw button needs, so nothing starts.
        serve("199", live(), NONE);
        CurrentGame game = open();
        game.findViewById(R.id.withdraw_cash).performClick();
        assertNull(nextStarted(game));

        serve("350", live(), NONE);
        game = open();
        game.findViewById(R.id.withdraw_cash).performClick();
        Intent upi = shadowOf(game).getNextStartedActivity();
        assertEquals(Upi_Activity.class.getName(), upi.getComponent().getClassName());
        // The balance goes across as an int, and the "id" from the login answer goes across as the
        // user id.
        assertEquals(350, upi.getIntExtra("current_balance", 0));
        assertEquals("42", upi.getStringExtra("user_id"));
    }

    @Test
    public void returnFromAWithdrawalToastsOnce() {
        // Sets the flag that Upi_Activity leaves behind, so the extra "value" is shown as a toast
        // on start.
        RuntimeEnvironment.getApplication().getSharedPreferences("Upi_Activity", Context.MODE_PRIVATE).edit().putBoolean("upi_activity", true).commit();
        Robolectric.buildActivity(CurrentGame.class, new Intent().putExtra("value", "Request sent")).setup();
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
        Robolectric.setupActivity(CurrentGame.class);
    }

    @Test
    public void leaderBoardReviewAndInvite() throws Exception {
        serve("350", live(), NONE);
        CurrentGame game = open();
        // Leader board, review and invite each start one activity, read in order through the
        // shadow.
        game.findViewById(R.id.leader_board_box).performClick();
        assertEquals(WinnerList.class.getName(), nextStarted(game));

        game.findViewById(R.id.review_button).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=quiz.app.com.myapplication"), shadowOf(game).getNextStartedActivity().getData());

        game.findViewById(R.id.invite_box).performClick();
        TestSupport.idleFor(0);
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Hey, earn money"));
        // The share text ends with a link whose "link" parameter carries the user id 42 and the
        // device's android id.
        String link = Uri.parse(text.substring(text.indexOf("https://"))).getQueryParameter("link");
        assertTrue(link, link.endsWith("/quiz/earn_money_by_quiz.php?id=42&android_id=device-7"));
    }

    @Test
    public void helpShowsTheRulesUntilOk() {
        CurrentGame game = Robolectric.setupActivity(CurrentGame.class);
        game.findViewById(R.id.help_button).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) help.findViewById(R.id.help_message)).getText().toString().startsWith("Money withRaw Rules"));
        // The help dialog closes on its own button.
        help.findViewById(R.id.help_button_2).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void backKeyAsksBeforeLeavingForHome() {
        CurrentGame game = Robolectric.setupActivity(CurrentGame.class);
        // Back opens an exit dialog: "no" closes it and keeps the game, while "yes" goes to
        // Home_Screen_Activity and finishes.
        TestSupport.pressBack(game);
        Dialog exit = ShadowDialog.getLatestDialog();
        TestSupport.rippleTap(exit.findViewById(R.id.app_exit_no));
        TestSupport.idleFor(100);
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());

        TestSupport.pressBack(game);
        TestSupport.rippleTap(ShadowDialog.getLatestDialog().findViewById(R.id.app_exit_yes));
        TestSupport.idleFor(100);
        assertEquals(Home_Screen_Activity.class.getName(), nextStarted(game));
        assertTrue(game.isFinishing());
    }

    @Test
    public void rewardClosedWithoutRewardOffersToWatchAgain() {
        CurrentGame game = Robolectric.setupActivity(CurrentGame.class);
        // The load and load-failure callbacks record "ad_loaded" and "ad_failed" in the "GameShow"
        // preferences.
        game.onRewardedVideoAdLoaded();
        game.onRewardedVideoAdFailedToLoad(3);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences("GameShow", Context.MODE_PRIVATE).getBoolean("ad_loaded", false));
        assertTrue(app.getSharedPreferences("GameShow", Context.MODE_PRIVATE).getBoolean("ad_failed", false));

        // Closing without a reward offers a retry dialog. close1 dismisses it, and agreeing in the
        // next one restarts CurrentGame within 1500 ms of idling.
        game.onRewardedVideoAdClosed();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.close1).performClick();
        assertFalse(again.isShowing());
        game.onRewardedVideoAdClosed();
        TestSupport.rippleTap(ShadowDialog.getLatestDialog().findViewById(R.id.app_exit_yes));
        TestSupport.idleFor(1500);
        assertEquals(CurrentGame.class.getName(), nextStarted(game));
    }

    @Test
    public void rewardOrDismissedInterstitialFetchesTheQuestions() throws Exception {
        serve("350", live(), NONE);
        CurrentGame rewarded = open();
        // A reward followed by closing the video fetches the questions and opens QuizAgreement.
        rewarded.onRewarded(null);
        rewarded.onRewardedVideoAdClosed();
        TestSupport.waitFor(rewarded::isFinishing);
        assertEquals(QuizAgreement.class.getName(), nextStarted(rewarded));

        CurrentGame dismissed = open();
        // The interstitial's listener is read by reflection so that its dismissal can be called
        // directly, which also leads to QuizAgreement.
        Field listener = com.facebook.ads.InterstitialAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((InterstitialAdListener) listener.get(dismissed.interstitialAd)).onInterstitialDismissed(null);
        TestSupport.waitFor(dismissed::isFinishing);
        assertEquals(QuizAgreement.class.getName(), nextStarted(dismissed));
    }
}
