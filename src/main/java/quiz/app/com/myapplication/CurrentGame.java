/*
 * Runs the quiz app's home and profile screen. On every resume it fetches the user's login data,
 * fills in the name, balance, wins, lifelines and the live or next game. It shows the play control
 * only while a current quiz is live. JSONParse stores playnowQuizId and current_quiz_timeout, and
 * JSONParseForQuestion later reads both when play leads on to the quiz. Pressing play first
 * demands a rating, then shows a loaded interstitial whose dismissal fetches the questions, or
 * fetches them at once. The questions are written to default preferences under indexed keys before
 * QuizAgreement starts. Invites, withdrawals, the leader board and a back-key exit dialog branch
 * off the same screen.
 */
package quiz.app.com.myapplication;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives rewarded video callbacks, which record load and failure flags in the "GameShow"
 * preferences and decide, through rewarded_true, whether closing the video leads to the questions
 * or to a watch-again dialog.
 */
public class CurrentGame extends Activity implements RewardedVideoAdListener {

    /**
     * View references are bound once in onCreate; JSONParse.onPostExecute later fills them from
     * the server response.
     */
    TextView next_game_text, withdraw_cash, total_winnings, lifeline, next_game_day, next_play_time, nextgame, next_game_prize_ammount, name_text, game_language;
    RelativeLayout topbox, nextgame_box, leader_board_box, invite_box;
    LinearLayout bottom_box;
    /**
     * Stays null until JSONParse parses current_balance, so the withdraw handler checks for null
     * before comparing it with 200.
     */
    Integer current_blance;
    /**
     * Starts at "10" and is replaced by the live quiz's seconds_to_timeout; it must hold a decimal
     * integer, because JSONParseForQuestion passes it to Integer.parseInt.
     */
    String current_quiz_timeout = "10";
    ImageView profile_icon;
    RippleView playnow;
    /**
     * Empty until a live current quiz is found; JSONParseForQuestion sends it as quiz_id, so the
     * question request only carries a real id after that point.
     */
    String playnowQuizId = "";
    /**
     * Shared by JSONParse and JSONParseForQuestion; each onPreExecute replaces it, so the field
     * always points at the most recently created dialog, and that is the one dismissed.
     */
    private ProgressDialog pDialog;
    ImageView hand_click, review_button, help_button;
    /**
     * mUserId starts from the stored "user_id" preference and is overwritten with the id the
     * server returns; LoggedInUserAccount is the mobile number sent to the login endpoint.
     */
    String mUserId = "", LoggedInUserAccount = "";
    TextView user_winning_amount;
    String user_name_text, app_name = "", app_description = "", app_logo = "", link = "";
    String app_logo_small="";
    Boolean hindi_selected = false, str_toast = false;
    /**
     * Set only by onRewarded; onRewardedVideoAdClosed uses it to choose between the question fetch
     * and the watch-again dialog.
     */
    boolean rewarded_true = false;
    boolean play_clicked;

    /**
     * Audience Network interstitial shown between the play press and the question fetch; its
     * dismiss callback is what continues the flow.
     */
    com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * Returns true if this app's process is currently in the foreground.
     */
    private boolean isAppOnForeground(Context context) {
        // Walks the running app processes and returns true only when one of them has this
        // package's name and foreground importance; a null process list counts as background.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private RewardedVideoAd mRewardedVideoAd;

    InterstitialAd interstitial;
    /**
     * Loaded from the "GameShow" preferences in onCreate, where onRewardedVideoAdFailedToLoad
     * writes it.
     */
    boolean ad_failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        // The ad starts loading at once so that it may be ready by the time play is pressed;
        // isAdLoaded decides later whether it is shown.
        interstitialAd = new com.facebook.ads.InterstitialAd(this, "FB_PLACEMENT_ID_PLACEHOLDER");
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("ad", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("ad", "Interstitial ad dismissed.");
                // Closing the ad is the only route from an interstitial to the quiz, so this call
                // has to remain here for play to go on after an ad.
                new JSONParseForQuestion().execute("");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("ad", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                Log.d("ad", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("ad", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("ad", "Interstitial ad impression logged!");
            }
        });
        interstitialAd.loadAd();

        SharedPreferences game_show_prefs = getSharedPreferences("GameShow",
                Context.MODE_PRIVATE);

        // restored_ad is read only to be logged.
        boolean restored_ad = game_show_prefs.getBoolean("ad_loaded", false);
        ad_failed = game_show_prefs.getBoolean("ad_failed", false);

        Log.e("reward_boolean", "" + restored_ad);
        Log.e("reward_boolean_failed", "" + ad_failed);

        // getPreferences is this activity's own preference file. Resetting play_clicked on every
        // creation means a true value can only come from a play press made on this instance.
        SharedPreferences preference = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_rate = preference.edit();
        editor_rate.putBoolean("play_clicked", false);
        editor_rate.commit();
        SharedPreferences upi_prefs = getSharedPreferences("Upi_Activity",
                Context.MODE_PRIVATE);

        boolean upi_activity = upi_prefs.getBoolean("upi_activity", false);
        Log.e("df1", "" + upi_activity);
        // The flag is set elsewhere, and when it is set the launching intent must carry a "value"
        // extra. That text is toasted once, and the flag is cleared so later launches do not
        // repeat it.
        if (upi_activity) {
            String toast_value = getIntent().getExtras().getString("value");
            Toast.makeText(this, toast_value, Toast.LENGTH_LONG).show();
            upi_prefs.edit().putBoolean("upi_activity", false).commit();
        }

        playnow = (RippleView) findViewById(R.id.agreeripple);
        profile_icon = (ImageView) findViewById(R.id.profile_icon);

        // Joda needs this initialisation before JSONParse parses quiz start and end times with
        // DateTimeFormat.
        JodaTimeAndroid.init(this);

        topbox = (RelativeLayout) findViewById(R.id.top_box);
        nextgame_box = (RelativeLayout) findViewById(R.id.nextgame_box);
        bottom_box = (LinearLayout) findViewById(R.id.bottom_box);
        withdraw_cash = (TextView) findViewById(R.id.withdraw_cash);
        next_game_text = (TextView) findViewById(R.id.next_game_text);
        total_winnings = (TextView) findViewById(R.id.total_winnings);
        lifeline = (TextView) findViewById(R.id.lifeline);
        hand_click = (ImageView) findViewById(R.id.hand_click);
        review_button = (ImageView) findViewById(R.id.review_button);
        help_button = (ImageView) findViewById(R.id.help_button);

        // Opens this package's store page; any exception while starting the activity is swallowed,
        // so nothing happens on failure.
        review_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + getPackageName()));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(i);

                } catch (Exception e) {
                }
            }
        });
        // Builds a fresh dialog on every press with fixed withdrawal rules text; the OK button
        // only dismisses it.
        help_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(CurrentGame.this);
                dialog.setContentView(R.layout.help_layout);

                final AppCompatButton help_button_ok = (AppCompatButton) dialog.findViewById(R.id.help_button_2);

                final TextView help_message_text = (TextView) dialog.findViewById(R.id.help_message);
                help_message_text.setText("Money withRaw Rules for Country Based.\n\nUK\nMinimum 20 Pound\nMoney will be transfer to your Google Wallet or Snapcash\n\nINDIA\nMinimum 200 INR\nMinimum withdrawal limit for India is 200 INR\nas per Indian Government Rule\nPayement method - PayTm, Tez, UPI ID");

                help_button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        user_winning_amount = (TextView) findViewById(R.id.user_winning_amount);
        next_game_prize_ammount = (TextView) findViewById(R.id.next_game_prize_ammount);
        next_play_time = (TextView) findViewById(R.id.next_play_time);
        name_text = (TextView) findViewById(R.id.name_text);
        next_game_day = (TextView) findViewById(R.id.next_game_day);
        total_winnings = (TextView) findViewById(R.id.total_winnings);
        leader_board_box = (RelativeLayout) findViewById(R.id.leader_board_box);
        invite_box = (RelativeLayout) findViewById(R.id.invite_box);
        game_language = (TextView) findViewById(R.id.game_language);
        // Opens the withdrawal screen only once the balance is known and at least 200. For
        // example, 150 does nothing, while 200 passes the balance and user id to Upi_Activity and
        // finishes this screen.
        withdraw_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (current_blance != null && current_blance >= 200) {
                    Intent i = new Intent(CurrentGame.this, Upi_Activity.class);
                    i.putExtra("current_balance", current_blance);
                    i.putExtra("user_id", mUserId);
                    // Passing zeros to overridePendingTransition before and after the switch
                    // suppresses the window animation.
                    overridePendingTransition(0, 0);
                    startActivity(i);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });

        // The app-wide default preferences hold user_id, Hindi_Selected and LoggedInUserAccount,
        // and JSONParse also writes UserID and the question keys there.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Reading from SharedPreferences
        mUserId = prefs.getString("user_id", "");

        hindi_selected = prefs.getBoolean("Hindi_Selected", false);
        // The layout is already inflated, so the locale change reaches only strings looked up
        // afterwards, such as the live, today and next-game texts set in JSONParse.
        if (hindi_selected) {
            setLocale("hi");
        } else {
            setLocale("en");
        }

        prefs.getBoolean("LoggedInUser", false);
        LoggedInUserAccount = prefs.getString("LoggedInUserAccount", "");

        // Finishes this screen before opening WinnerList, so going back from the leader board does
        // not return here.
        leader_board_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CurrentGame.this, WinnerList.class);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // Builds a long link carrying the user id and the device's ANDROID_ID, asks Firebase
        // Dynamic Links for a short link, and on success opens a share chooser with the invite
        // text followed by the short link.
        invite_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                final Task<ShortDynamicLink> shortLinkTask = FirebaseDynamicLinks.getInstance()
                        .createDynamicLink()
                        .setLink(Uri.parse("https://" + getResources().getString(R.string.server_ip) + "/quiz/earn_money_by_quiz.php" + "?id=" + mUserId + "&android_id=" + android_id))
                        .setDynamicLinkDomain("dynamiclinks.example")
                        .buildShortDynamicLink()
                        .addOnCompleteListener(CurrentGame.this, new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                // An unsuccessful task shares nothing; the failure listener added
                                // below only logs, so the user sees no message.
                                if (task.isSuccessful()) {
                                    // Short link created
                                    Uri shortLink = task.getResult().getShortLink();
                                    Uri previewLink = task.getResult().getPreviewLink();

                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(
                                            android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.hey_earn_money_by_quiz)
                                                    + shortLink.toString());
                                    startActivity(shareIntent);

                                }
                            }
                        });
                shortLinkTask.addOnFailureListener((new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("shortlinkerror", "error came" + e.toString());
                    }
                }));
            }
        });

        // Play press: it records play_clicked, then either asks for a rating or moves toward the
        // questions.
        playnow.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(final RippleView rippleView) {

                // play_clicked in the activity preferences is what onRewardedVideoAdLoaded checks
                // and clears.
                SharedPreferences preference = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_rate = preference.edit();
                editor_rate.putBoolean("play_clicked", true);
                editor_rate.commit();

                SharedPreferences prefs = getSharedPreferences("Upi_Activity",
                        Context.MODE_PRIVATE);

                // Until rate_clicked is stored, every play press shows the rating dialog instead
                // of starting the game. Only the rate button sets the flag, so closing the dialog
                // leaves play blocked on the next press too.
                boolean rate_clicked = prefs.getBoolean("rate_clicked", false);
                if (!rate_clicked) {

                    final Dialog dialog = new Dialog(CurrentGame.this);
                    dialog.setContentView(R.layout.rate_dialog);
                    dialog.setCanceledOnTouchOutside(false);

                    Button yes = (Button) dialog.findViewById(R.id.rate_button);
                    ImageView close = (ImageView) dialog.findViewById(R.id.close1);

                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences upi_prefs = getSharedPreferences("Upi_Activity",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = upi_prefs.edit();
                            editor.putBoolean("rate_clicked", true);
                            editor.commit();
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                    // The window background is made transparent after show, so only the dialog
                    // layout's own drawing is visible.
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                } else {
                    // A loaded interstitial is shown only while the app is in the foreground, and
                    // its dismissal starts the question fetch. If it is loaded but the app is in
                    // the background, the press does nothing; with no loaded ad, the questions are
                    // fetched directly.
                    if (interstitialAd.isAdLoaded()) {
                        if (isAppOnForeground(CurrentGame.this))
                            interstitialAd.show();
                    } else {
                        new JSONParseForQuestion().execute("");
                    }

                }
            }
        });
        // Hidden until JSONParse finds a live current quiz.
        playnow.setVisibility(View.GONE);

        // Sent once per creation; the response is only logged.
        new JSONParseForPromotion().execute("");


    }

    /**
     * Fetches the login data for the stored mobile number and turns it into the profile labels,
     * the live or next game block, and the quiz id and timeout that play needs.
     */
    private class JSONParse extends AsyncTask<String, String, JSONArray> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelable, so the user can dismiss it while the request is still running.
            pDialog = new ProgressDialog(CurrentGame.this);
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONArray doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // A missing account number is replaced with a fixed number, so the request always
            // carries a mobile_number value.
            if (LoggedInUserAccount == null || LoggedInUserAccount.contentEquals("")) {
                LoggedInUserAccount = "5550000000";
            }
            String accountNumber = "";
            try {
                // The number is URL-encoded; if encoding throws, accountNumber stays empty and the
                // request goes out with an empty parameter.
                accountNumber = URLEncoder.encode(LoggedInUserAccount, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = "https://" + getResources().getString(R.string.server_ip) + "quiz/picker/login_data.php?mobile_number=" + accountNumber;
            Log.e("the url is", url);
            JSONArray json = jParser.getJSONFromUrl(url);
            return json;
        }

        @Override
        protected void onPostExecute(JSONArray json) {
            // A null result only logs and leaves every label as it was.
            pDialog.dismiss();
            try {
                if (json == null) {
                    Log.e("Reached", "jsonArray without null value");
                } else {
                    Log.e("Reached", "jsonArray without any errors" + json);

                    // The response is expected to be a three-element array of arrays: index 0
                    // holds later quizzes, index 1 the user and index 2 the current quiz. Each is
                    // read from its first object, and every field in them is itself an array whose
                    // element 0 is the value.
                    JSONObject quiz_later = json.getJSONArray(0).getJSONObject(0);
                    JSONObject quiz_current = json.getJSONArray(2).getJSONObject(0);
                    JSONObject quiz_user = json.getJSONArray(1).getJSONObject(0);

                    Log.e("quiz_later", "" + quiz_later);
                    Log.e("quiz_current", "" + quiz_current);
                    Log.e("quiz_user", "" + quiz_user);

                    // The server id replaces mUserId, which the withdraw and invite handlers use,
                    // and it is stored under "UserID", a different key from the "user_id" read in
                    // onCreate.
                    String UserId = quiz_user.getJSONArray("id").get(0).toString();
                    mUserId = UserId;
                    String profile_pic_id = quiz_user.getJSONArray("profile_pic_id").get(0).toString();
                    // Ids 1 to 5 choose one of five bundled avatars, and any other number leaves
                    // the icon unchanged. A non-numeric id makes Integer.parseInt throw
                    // NumberFormatException, which the JSONException and ParseException handlers
                    // below do not catch.
                    if (Integer.parseInt(profile_pic_id) == 1) {
                        Picasso.with(CurrentGame.this).load(R.drawable.av1).into(profile_icon);
                    } else if (Integer.parseInt(profile_pic_id) == 2) {
                        Picasso.with(CurrentGame.this).load(R.drawable.av2).into(profile_icon);
                    } else if (Integer.parseInt(profile_pic_id) == 3) {
                        Picasso.with(CurrentGame.this).load(R.drawable.av3).into(profile_icon);
                    } else if (Integer.parseInt(profile_pic_id) == 4) {
                        Picasso.with(CurrentGame.this).load(R.drawable.av4).into(profile_icon);
                    } else if (Integer.parseInt(profile_pic_id) == 5) {
                        Picasso.with(CurrentGame.this).load(R.drawable.av5).into(profile_icon);
                    }

                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(CurrentGame.this).edit();
                    editor.putString("UserID", UserId);
                    editor.commit();

                    String lifeLines = quiz_user.getJSONArray("lifelines").get(0).toString();
                    String name = quiz_user.getJSONArray("name").get(0).toString();
                    name_text.setText(name);
                    String winning_amount = quiz_user.getJSONArray("current_balance").get(0).toString();
                    // The balance must be an integer string. At 200 or more the withdraw text
                    // turns black, matching the threshold the withdraw handler enforces.
                    current_blance = Integer.parseInt(winning_amount);
                    if (current_blance >= 200) {
                        withdraw_cash.setTextColor(Color.parseColor("#000000"));
                    }
                    String last_win = quiz_user.getJSONArray("num_of_won").get(0).toString();
                    total_winnings.setText(last_win);
                    user_winning_amount.setText("Rs." + winning_amount);

                    // Any status containing the digit 1, such as "1" or "10", marks the current
                    // quiz as not live ("1"). Any other status marks it live ("0") and takes its
                    // timeout; a missing status key throws JSONException and is also treated as
                    // live.
                    String current_quiz_active = "";
                    try {
                        current_quiz_active = quiz_current.getString("status");
                        if (current_quiz_active.contains("1")) {
                            Log.e("current_quiz", "not active");
                            current_quiz_active = "1";
                        } else {
                            current_quiz_active = "0";
                            Log.e("current_quiz", "active");
                            current_quiz_timeout = quiz_current.getJSONArray("seconds_to_timeout").get(0).toString();
                        }
                    } catch (JSONException je) {
                        current_quiz_active = "0";
                        Log.e("current_quiz", "active");
                    }

                    // Same status rule for later quizzes: containing "1" means inactive, and
                    // anything else or a missing key means active.
                    String later_quiz_active = "";
                    try {
                        later_quiz_active = quiz_later.getString("status");
                        if (later_quiz_active.contains("1")) {
                            later_quiz_active = "1";
                            Log.e("later_quiz", "not active");
                        } else {
                            later_quiz_active = "0";
                            Log.e("later_quiz", "active");
                        }
                    } catch (JSONException je) {
                        later_quiz_active = "0";
                        Log.e("later_quiz", "active");
                    }


                    // Live branch: stores the quiz id for the question fetch, shows play, and
                    // labels the game as today with its hour range and prize.
                    if (current_quiz_active.contentEquals("0")) {
                        next_game_text.setText(getResources().getText(R.string.live_game_text));
                        playnowQuizId = quiz_current.getJSONArray("quizid").get(0).toString();
                        playnow.setVisibility(View.VISIBLE);
                        String display_prize_money = quiz_current.getJSONArray("display_prize_money").get(0).toString();
                        String startTime = quiz_current.getJSONArray("quiz_date_time_start").get(0).toString();
                        String endTime = quiz_current.getJSONArray("quiz_date_time_end").get(0).toString();
                        game_language.setText(quiz_current.getJSONArray("quiz_language").get(0).toString());

                        // The parse results are discarded; a start or end time that does not match
                        // the pattern throws ParseException, which skips the remaining label
                        // updates.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        sdf.parse(startTime);
                        sdf.parse(endTime);
                        DateTimeFormatter formatDT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                        DateTime timenow = new DateTime();
                        DateTime d_start = formatDT.parseDateTime(startTime);
                        DateTime d_end = formatDT.parseDateTime(endTime);
                        next_game_day.setText(getResources().getText(R.string.today_text));
                        // Only the hours are shown, so a quiz running from 18:30 to 20:00 is
                        // displayed as "18 hrs to 20 hrs".
                        next_play_time.setText(d_start.getHourOfDay() + " hrs to " + d_end.getHourOfDay() + " hrs");
                        next_game_prize_ammount.setText("Rs. " + display_prize_money);
                    } else {
                        next_game_text.setText(getResources().getText(R.string.next_game_text));
                        playnow.setVisibility(View.GONE);
                    }

                    Log.e("user_id", UserId);
                    String lifeline_text = getResources().getString(R.string.lifelines);
                    lifeline_text = String.format(lifeline_text, lifeLines);
                    lifeline.setText(lifeLines);
                    if (lifeLines.contentEquals("0")) {
                    }

                    // Later quizzes are listed only when they are active and no current quiz is
                    // live; otherwise the live branch above has already filled the game block.
                    if (later_quiz_active.contains("0") & current_quiz_active.contentEquals("1")) {
                        Log.e("length of later quiz is", "" + quiz_later.getJSONArray("quiz_date_time_start").length());
                        // The loop walks every later quiz, but only the first one updates the
                        // labels; the others are only logged. The language label is set from
                        // element 0 on each pass.
                        for (int i = 0; i < quiz_later.getJSONArray("quiz_date_time_start").length(); i++) {
                            String startTime = quiz_later.getJSONArray("quiz_date_time_start").get(i).toString();
                            String endTime = quiz_later.getJSONArray("quiz_date_time_end").get(i).toString();
                            String quiz_language = quiz_later.getJSONArray("quiz_language").get(i).toString();
                            String display_prize_money = quiz_later.getJSONArray("display_prize_money").get(i).toString();
                            String seconds_to_timeout = quiz_later.getJSONArray("seconds_to_timeout").get(i).toString();

                            Log.e("startTime", startTime);
                            game_language.setText(quiz_later.getJSONArray("quiz_language").get(0).toString());
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            sdf.parse(startTime);
                            sdf.parse(endTime);
                            DateTimeFormatter formatDT = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                            DateTime timenow = new DateTime();
                            DateTime d_start = formatDT.parseDateTime(startTime);
                            DateTime d_end = formatDT.parseDateTime(endTime);

                            String last_report = d_start.getDayOfMonth() + "-" + d_start.getMonthOfYear() + "-" + d_start.getYear() + " " + d_start.getHourOfDay() + " Hrs to " + d_end.getHourOfDay() + "Hrs";
                            Log.e("report", last_report);

                            Log.e("endTime", endTime);
                            Log.e("quizLanguage", quiz_language);
                            Log.e("display_prize_money", display_prize_money);
                            Log.e("secondsToTimeOut", seconds_to_timeout);
                            // The first later quiz is labelled today when its start falls on the
                            // current local date, tomorrow when it falls on the next day, and
                            // otherwise with an unpadded day-month-year string, for example day 5
                            // of month 3 gives "5-3-" followed by the year.
                            if (i == 0) {
                                if (d_start.toLocalDate().equals(timenow.toLocalDate())) {
                                    next_game_day.setText(getResources().getText(R.string.today_text));
                                    next_play_time.setText(d_start.getHourOfDay() + " hrs to " + d_end.getHourOfDay() + " hrs");
                                } else {
                                    next_game_day.setText(d_start.toLocalDate().equals(timenow.toLocalDate().plusDays(1)) ? getResources().getText(R.string.tomorrow_text) : d_start.toString("d-M-yyyy"));
                                    next_play_time.setText(d_start.getHourOfDay() + " hrs to " + d_end.getHourOfDay() + " hrs");
                                }
                                next_game_prize_ammount.setText("Rs. " + display_prize_money);
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Asks the server to add a lifeline for this device's ANDROID_ID; the result is only logged
     * and never changes the screen.
     */
    private class JSONParseForPromotion extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObjectParser jParser = new JSONObjectParser();
            final String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String url = "https://" + getResources().getString(R.string.server_ip) + "/quiz/picker/call.php?call_type=add_life_line_to_user&android_id=" + android_id;

            JSONObject json = jParser.getJSONFromUrl(url);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) {
                Log.e("Reached", "jsonArray without any errors");
            } else {
                Log.e("Reached", "jsonArray without any errors" + json);
            }

        }

    }

    /**
     * Hides play and reloads the user data on every return to this screen, so the live state,
     * balance and lifelines reflect the latest server state. Play reappears only if the new
     * response shows a live quiz.
     */
    @Override
    protected void onResume() {
        super.onResume();
        playnow.setVisibility(View.GONE);
        new JSONParse().execute("");

    }

    /**
     * Records that a rewarded video loaded. If play was pressed on this instance and the ad
     * reports loaded, play_clicked is cleared so that one press is handled only once.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        Log.e("reward_load", "load");
        SharedPreferences.Editor editor = getSharedPreferences("GameShow",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("ad_loaded", true);
        editor.commit();
        SharedPreferences preference = getPreferences(Context.MODE_PRIVATE);
        play_clicked = preference.getBoolean("play_clicked", false);
        if (play_clicked) {
            if (mRewardedVideoAd.isLoaded()) {
                SharedPreferences.Editor editor_rate = preference.edit();
                editor_rate.putBoolean("play_clicked", false);
                editor_rate.commit();
            }
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    /**
     * Without a reward, the user gets a watch-again dialog whose confirm button waits 1.5 seconds
     * and then starts a new CurrentGame without finishing this one. With a reward, it moves on to
     * the question fetch.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        if (!rewarded_true) {

            final Dialog dialog = new Dialog(CurrentGame.this);
            dialog.setContentView(R.layout.watch_again_ad);

            RippleView yes = (RippleView) dialog.findViewById(R.id.app_exit_yes);
            ImageView close = (ImageView) dialog.findViewById(R.id.close1);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            yes.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CurrentGame.this, CurrentGame.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }, 1500);
                }
            });
            dialog.show();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            new JSONParseForQuestion().execute("");
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        rewarded_true = true;
        SharedPreferences.Editor editor_rate = getSharedPreferences("SystemUpdate",
                Context.MODE_PRIVATE).edit();
        editor_rate.putBoolean("boolean_play", true);
        editor_rate.commit();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.e("reward_left", "left");
    }

    /**
     * Persists the failure so the next onCreate reads ad_failed as true.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.e("reward_f", "failed");
        SharedPreferences.Editor editor = getSharedPreferences("GameShow",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("ad_failed", true);
        editor.commit();
    }

    /**
     * Downloads the questions for playnowQuizId, stores them in default preferences and opens
     * QuizAgreement. It relies on JSONParse having set the id and timeout first.
     */
    private class JSONParseForQuestion extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(CurrentGame.this);
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            {

                JSONObjectParser jParser = new JSONObjectParser();
                String url = "https://" + getResources().getString(R.string.server_ip) + "quiz/picker/call.php?call_type=select_questions_from_quiz&quiz_id=" + playnowQuizId;
                JSONObject json = jParser.getJSONFromUrl(url);
                return json;
            }

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            pDialog.dismiss();

            // A null response returns early, so the user stays on this screen with no message.
            if (json == null) {
                Log.e("Reached", "jsonArray without any errors");
                return;
            } else {
                Log.e("Reached", "jsonArray without any errors" + json);
            }
            try {
                // The "questions_json" field holds a JSON array encoded as a string, which is
                // parsed a second time below.
                String json_quesstions = json.getJSONArray("questions_json").get(0).toString();

                Log.e("json_quesstions", "json questions is" + json_quesstions);
                try {

                    JSONArray questions = new JSONArray(json_quesstions);
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(CurrentGame.this);

                    // The timeout and question count are saved before the questions themselves; a
                    // non-numeric timeout makes Integer.parseInt throw NumberFormatException here.
                    Integer current_q_timeout = Integer.parseInt(current_quiz_timeout);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("question_count", questions.length());
                    editor.putInt("current_q_timeout", current_q_timeout);
                    editor.commit();

                    // Each question is an array [question, option1, option2, option3, option4,
                    // answer], stored under keys suffixed with its index. For example, index 2
                    // becomes qT2, oneOP2, twoOP2, threeOP2, fourOP2 and ans2. Each question is
                    // committed separately.
                    for (int i = 0; i < questions.length(); i++) {
                        Log.e("first item array", questions.get(0).toString());
                        Log.e("question", "" + questions.getJSONArray(i).get(0));
                        Log.e("option1", "" + questions.getJSONArray(i).get(1));
                        Log.e("option2", "" + questions.getJSONArray(i).get(2));
                        Log.e("option3", "" + questions.getJSONArray(i).get(3));
                        Log.e("option4", "" + questions.getJSONArray(i).get(4));

                        SharedPreferences.Editor editorn = prefs.edit();
                        editorn.putString("qT" + i, "" + questions.getJSONArray(i).get(0));
                        editorn.putString("oneOP" + i, "" + questions.getJSONArray(i).get(1));
                        editorn.putString("twoOP" + i, "" + questions.getJSONArray(i).get(2));
                        editorn.putString("threeOP" + i, "" + questions.getJSONArray(i).get(3));
                        editorn.putString("fourOP" + i, "" + questions.getJSONArray(i).get(4));
                        editorn.putString("ans" + i, "" + questions.getJSONArray(i).get(5));

                        editorn.commit();
                    }
                    // Navigation happens only after every question is committed, and this screen
                    // is finished.
                    Intent intent = new Intent(CurrentGame.this, QuizAgreement.class);

                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

                } catch (JSONException e1) {
                    Log.e("JSON Parser", "Error parsing data " + e1.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true exactly once per activity preference file, storing RanBefore on that first
     * call, and false on every later call.
     */
    private boolean isFirstTime() {
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);

        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.commit();
        }
        return !ranBefore;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // On destroy, check if progress dialog is still running,
        // if running then stop it
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

    }

    /**
     * Replaces the locale in the app resources' configuration; only strings read after this call
     * are in the new language.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * The hardware back button opens the exit dialog instead of closing the screen
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                break;
            default: {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    /**
     * Builds the exit confirmation. Yes opens Home_Screen_Activity and finishes this screen after
     * 100 ms; no and close only dismiss the dialog.
     */
    private void showExitDialog() {

        final Dialog dialog = new Dialog(CurrentGame.this);
        dialog.setContentView(R.layout.dialog_exit);

        RippleView yes = (RippleView) dialog.findViewById(R.id.app_exit_yes);
        RippleView no = (RippleView) dialog.findViewById(R.id.app_exit_no);
        ImageView close = (ImageView) dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        yes.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        startActivity(new Intent(CurrentGame.this,
                                Home_Screen_Activity.class));
                        finish();
                    }
                }, 100);
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 5000);
            }
        });
        no.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                }, 100);

            }
        });
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


}
