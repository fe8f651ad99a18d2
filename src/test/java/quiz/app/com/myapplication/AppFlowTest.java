/*
 * Robolectric tests of the screens around the game: the home screen's sizing and links, both
 * language screens, and the update flow from Server_Activity to Download_Activity. Each test
 * builds activities with Robolectric.setupActivity and checks navigation through nextStarted,
 * which reads Robolectric's record of started intents. Delayed steps are driven by idling through
 * TestSupport before the next check.
 */
package quiz.app.com.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import quiz.app.com.os_verion.oreo.Download_Activity;
import quiz.app.com.os_verion.oreo.Language_Selection_Activity;
import quiz.app.com.os_verion.oreo.Server_Activity;

/** The home screen, the language choices and the update flow. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /**
     * Takes the next recorded intent off the activity's shadow, so successive calls see successive
     * starts. Null means nothing more was started.
     */
    static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void homeSizesItsViewsFromTheDisplayAndAsksForAnAd() {
        Home_Screen_Activity home = Robolectric.setupActivity(Home_Screen_Activity.class);
        DisplayMetrics dm = new DisplayMetrics();
        home.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a display 800 pixels high, both images must be 800 / 4 + 35 = 235 high; on a display
        // 480 wide, each text must be 240 wide.
        assertEquals(dm.heightPixels / 4 + 35, home.findViewById(R.id.pie_image).getHeight());
        assertEquals(dm.heightPixels / 4 + 35, home.findViewById(R.id.game_image).getHeight());
        assertEquals(dm.widthPixels / 2, home.findViewById(R.id.pie_text).getWidth());
        assertEquals(dm.widthPixels / 2, home.findViewById(R.id.game_text).getWidth());
        // The load fails under Robolectric, so a failure message under the tag "ad" shows that a
        // load was requested.
        assertTrue(ShadowLog.getLogsForTag("ad").stream().anyMatch(log -> log.msg.startsWith("Interstitial ad failed to load")));
    }

    @Test
    public void pieTextOpensLanguageSelection() {
        Home_Screen_Activity home = Robolectric.setupActivity(Home_Screen_Activity.class);
        home.findViewById(R.id.pie_text).performClick();
        assertEquals(Language_Selection_Activity.class.getName(), nextStarted(home));
        // The home screen finishes itself after starting the next screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void gameTextOpensTheGameOnlyForALoggedInUser() {
        Home_Screen_Activity home = Robolectric.setupActivity(Home_Screen_Activity.class);
        home.findViewById(R.id.game_text).performClick();
        // Without the "LoggedInUser" flag, the game text sends the player to SelectLanguage first.
        assertEquals(SelectLanguage.class.getName(), nextStarted(home));

        // A logged-in user with a user id goes straight to CurrentGame from a freshly built home
        // screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("LoggedInUser", true).putString("user_id", "5").commit();
        home = Robolectric.setupActivity(Home_Screen_Activity.class);
        home.findViewById(R.id.game_text).performClick();
        assertEquals(CurrentGame.class.getName(), nextStarted(home));
    }

    @Test
    public void languageChoicesLeadOn() {
        SelectLanguage select = Robolectric.setupActivity(SelectLanguage.class);
        select.findViewById(R.id.hindi_button).performClick();
        // Choosing Hindi stores true under "Hindi_Selected".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(select).getBoolean("Hindi_Selected", false));
        assertEquals(CurrentGame.class.getName(), nextStarted(select));

        Language_Selection_Activity languages = Robolectric.setupActivity(Language_Selection_Activity.class);
        languages.findViewById(R.id.english_button).performClick();
        // The update flow's language screen leads to the server list whatever language is chosen.
        assertEquals(Server_Activity.class.getName(), nextStarted(languages));
    }

    @Test
    public void serverRowsShowWaitsInTheirRanges() {
        Server_Activity server = Robolectric.setupActivity(Server_Activity.class);
        // Each row is {view id, lowest, highest}. The US row must read between "1 mins" and "4
        // mins", so "3 mins" passes and "5 mins" fails.
        int[][] rows = {{R.id.us_mins, 1, 4}, {R.id.uk_mins, 5, 6}, {R.id.india_mins, 7, 9}, {R.id.german_mins, 10, 11}, {R.id.china_mins, 12, 14}};
        for (int[] row : rows) {
            String text = ((TextView) server.findViewById(row[0])).getText().toString();
            assertTrue(text, text.endsWith(" mins"));
            int mins = Integer.parseInt(text.replace(" mins", ""));
            assertTrue(text, mins >= row[1] && mins <= row[2]);
        }
    }

    @Test
    public void confirmingARowOpensTheDownloadHalfASecondLater() {
        Server_Activity server = Robolectric.setupActivity(Server_Activity.class);
        // A row's download button opens a dialog whose rate button closes it and schedules the
        // download screen.
        server.findViewById(R.id.india_download_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_button).performClick();
        assertFalse(dialog.isShowing());
        // Nothing has started after 400 ms of idling, and Download_Activity has started after 100
        // more, which pins the delay to that window.
        TestSupport.idleFor(400);
        assertNull(nextStarted(server));
        TestSupport.idleFor(100);
        assertEquals(Download_Activity.class.getName(), nextStarted(server));
    }

    @Test
    public void backFromServersOpensLanguageSelection() {
        Server_Activity server = Robolectric.setupActivity(Server_Activity.class);
        // Back leads to the update flow's language screen and finishes the server list.
        TestSupport.pressBack(server);
        assertEquals(Language_Selection_Activity.class.getName(), nextStarted(server));
        assertTrue(server.isFinishing());
    }

    @Test
    public void rewardedVideoClosedWithAndWithoutReward() {
        Server_Activity server = Robolectric.setupActivity(Server_Activity.class);
        // Closing the rewarded video without a reward asks the user to watch the whole video, and
        // its positive button restarts Server_Activity.
        server.onRewardedVideoAdClosed();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Please watch the full video"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(0);
        assertEquals(Server_Activity.class.getName(), nextStarted(server));

        // onRewarded stores "boolean_play" in the "SystemUpdate" preferences, and a close after
        // that goes to Download_Activity instead.
        server.onRewarded(null);
        assertTrue(server.getSharedPreferences("SystemUpdate", Context.MODE_PRIVATE).getBoolean("boolean_play", false));
        server.onRewardedVideoAdClosed();
        assertEquals(Download_Activity.class.getName(), nextStarted(server));
    }
}
