/*
 * Shows five server rows, each labelled with a random number of minutes, and moves the user on to
 * Download_Activity after a confirmation dialog, sometimes by way of an interstitial ad. onCreate
 * starts loading the com.facebook.ads interstitial, fills the rows and gives every row the same
 * click flow. That flow is a dialog whose button waits 500 ms, then either shows the ad if it is
 * loaded and the app is in the foreground, or opens Download_Activity directly. When the ad is
 * shown, its dismiss callback does the navigation instead. The rewarded-video callbacks share
 * rewarded_true: onRewarded sets it and saves a preference flag, and onRewardedVideoAdClosed reads
 * it to decide between going on and reopening this screen.
 */
package quiz.app.com.os_verion.oreo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;
import java.util.Random;

import quiz.app.com.myapplication.R;

public class Server_Activity extends AppCompatActivity implements
        RewardedVideoAdListener{
    /**
     * One clickable row per server region; every row opens the same download dialog and leads to
     * the same destination.
     */
    RelativeLayout relative_us, relative_uk, relative_india, relative_german, relative_china;
    TextView us_text, uk_text, india_text, german_text, china_text;
    /**
     * Random minute values drawn in onCreate: us 1–4, uk 5–6, india 7–9, german 10–11, china
     * 12–14. The ranges don't overlap, so each value is always greater than the one before it in
     * this order.
     */
    int us, uk, india, german, china;
    private RewardedVideoAd mRewardedVideoAd;
    ProgressBar progressBar;
    InterstitialAd interstitial;
    /**
     * Written with its full package name because the simple name InterstitialAd is already taken
     * by the imported com.google.android.gms.ads class.
     */
    com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Starts false and is only set true by onRewarded, so a video closed before that callback
     * counts as not fully watched.
     */
    boolean rewarded_true = false;

    /**
     * Scans the running processes for one whose name equals this package and whose importance is
     * IMPORTANCE_FOREGROUND. It returns false when the list is null, and true if any entry
     * matches; the loop does not stop early, and a match is never reset.
     */
    private boolean isAppOnForeground(Context context) {
        boolean result=false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
        activityManager.getRunningAppProcesses();
        if (appProcesses == null)
        return false;
        else{
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
        if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        && appProcess.processName.equals(packageName)){
        result=true;
        }
        }
        return result;
        }
        }
        @Override
        public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the content
        // already exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.activity_test);

            relative_us = (RelativeLayout) findViewById(R.id.us_download_button);
            relative_uk = (RelativeLayout) findViewById(R.id.uk_download_button);
            relative_india = (RelativeLayout) findViewById(R.id.india_download_button);
            relative_german = (RelativeLayout) findViewById(R.id.german_download_button);
            relative_china = (RelativeLayout) findViewById(R.id.china_download_button);

            us_text = (TextView) findViewById(R.id.us_mins);
            uk_text = (TextView) findViewById(R.id.uk_mins);
            india_text = (TextView) findViewById(R.id.india_mins);
            german_text = (TextView) findViewById(R.id.german_mins);
            china_text = (TextView) findViewById(R.id.china_mins);

            // Loading begins here, asynchronously, so the ad may already be ready by the time the
            // user confirms in a dialog.
            interstitialAd = new com.facebook.ads.InterstitialAd(Server_Activity.this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
            interstitialAd.setAdListener(new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
        Log.e("ad", "Interstitial ad displayed.");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        Log.e("ad", "Interstitial ad dismissed.");
            // Once the ad has been shown, the click handler skips its direct navigation, so this
            // dismissal callback is what carries the user to Download_Activity.
            startActivity(new Intent(Server_Activity.this, Download_Activity.class));
            finish();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
        // Nothing navigates here; isAdLoaded stays false, so a later confirmation takes the click
        // handler's else branch straight to Download_Activity.
        Log.e("ad", "Interstitial ad failed to load: " + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
        Log.d("ad", "Interstitial ad is loaded and ready to be displayed!");
        }

        @Override
        public void onAdClicked(Ad ad) {
        Log.d("ad", "Interstitial ad clicked!");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        Log.d("ad", "Interstitial ad impression logged!");
        }
        });
            interstitialAd.loadAd();

            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Five separate generators, each used for exactly one draw.
            Random rand1 = new Random();
            Random rand2 = new Random();
            Random rand3 = new Random();
            Random rand4 = new Random();
            Random rand5 = new Random();

            // nextInt(n) + k yields k to k+n-1; for example nextInt(4) + 1 gives 1 to 4, and
            // nextInt(2) + 5 gives 5 or 6.
            us = rand1.nextInt(4) + 1;
            uk = rand2.nextInt(2) + 5;
            india = rand3.nextInt(3) + 7;
            german = rand4.nextInt(2) + 10;
            china = rand5.nextInt(3) + 12;

            // Produces labels such as "3 mins".
            us_text.setText(us + " mins");
            uk_text.setText(uk + " mins");
            india_text.setText(india + " mins");
            german_text.setText(german + " mins");
            china_text.setText(china + " mins");

            relative_us.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // Same flow for every row: a non-cancelable dialog built from the server_download layout,
        // whose rate_button triggers navigation.
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(Server_Activity.this);
        Effectstype effect = Effectstype.SlideBottom;
            // With cancelable off and outside touches ignored, back and taps outside don't close
            // the dialog, so rate_button is the way out.
            dialog.setCancelable(false);
            dialog.isCancelableOnTouchOutside(false).withTitle(null).withMessage(null).withEffect(effect)
                        .setCustomView(R.layout.server_download, Server_Activity.this).show();
        // Looked up after setCustomView, because the button belongs to the server_download layout
        // set there.
        Button dialogButtonOk = (Button) dialog.findViewById(R.id.rate_button);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // The Handler is created on the UI thread, so the runnable runs there 500 ms later, after
        // the dialog has already been dismissed below.
        new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
        // Three outcomes. Ad loaded and app in foreground: the ad shows, and its dismiss callback
        // navigates. Ad loaded but app in background: nothing happens. Ad not loaded:
        // Download_Activity opens at once and this screen finishes.
        if(interstitialAd.isAdLoaded()){
        if(isAppOnForeground(Server_Activity.this)){
            interstitialAd.show();
        }
        }
        else{
            Intent intent = new Intent(Server_Activity.this, Download_Activity.class);
            startActivity(intent);
            finish();
        }
        }
        },500);
            // Runs immediately, so the dialog is gone during the 500 ms wait.
            dialog.dismiss();
        }
        });

        dialog.show();
        }
        });

            // Identical to the US handler; only the row that was tapped differs.
            relative_uk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(Server_Activity.this);
        Effectstype effect = Effectstype.SlideBottom;
            dialog.setCancelable(false);
            dialog.isCancelableOnTouchOutside(false).withTitle(null).withMessage(null).withEffect(effect)
                        .setCustomView(R.layout.server_download, Server_Activity.this).show();
        Button dialogButtonOk = (Button) dialog.findViewById(R.id.rate_button);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
        // Same ad-or-direct choice as in the US handler: the ad path depends on the dismiss
        // callback to navigate.
        if(interstitialAd.isAdLoaded()){
        if(isAppOnForeground(Server_Activity.this)){
            interstitialAd.show();
        }
        }
        else{
            Intent intent = new Intent(Server_Activity.this, Download_Activity.class);
            startActivity(intent);
            finish();
        }
        }
        },500);
            dialog.dismiss();
        }
        });

        dialog.show();
        }
        });

            // Identical to the US handler, including the 500 ms delay and the ad check.
            relative_india.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(Server_Activity.this);
        Effectstype effect = Effectstype.SlideBottom;
            dialog.setCancelable(false);
            dialog.isCancelableOnTouchOutside(false).withTitle(null).withMessage(null).withEffect(effect)
                        .setCustomView(R.layout.server_download, Server_Activity.this).show();
        Button dialogButtonOk = (Button) dialog.findViewById(R.id.rate_button);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
        if(interstitialAd.isAdLoaded()){
        if(isAppOnForeground(Server_Activity.this)){
            interstitialAd.show();
        }
        }
        else{
            Intent intent = new Intent(Server_Activity.this, Download_Activity.class);
            startActivity(intent);
            finish();
        }
        }
        },500);
            dialog.dismiss();
        }
        });

        dialog.show();
        }
        });


            // Identical to the US handler.
            relative_german.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(Server_Activity.this);
        Effectstype effect = Effectstype.SlideBottom;
            dialog.setCancelable(false);
            dialog.isCancelableOnTouchOutside(false).withTitle(null).withMessage(null).withEffect(effect)
                        .setCustomView(R.layout.server_download, Server_Activity.this).show();
        Button dialogButtonOk = (Button) dialog.findViewById(R.id.rate_button);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the ad is loaded but the app is not in the foreground, neither branch
                    // runs and the user stays on this screen.
                    if(interstitialAd.isAdLoaded()){
                        if(isAppOnForeground(Server_Activity.this)){
                            interstitialAd.show();
                        }
                    }
                    else{
                        Intent intent = new Intent(Server_Activity.this, Download_Activity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            },500);
            dialog.dismiss();
        }
        });

        dialog.show();
        }
        });

            // Identical to the US handler.
            relative_china.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(Server_Activity.this);
        Effectstype effect = Effectstype.SlideBottom;
            dialog.setCancelable(false);
            dialog.isCancelableOnTouchOutside(false).withTitle(null).withMessage(null).withEffect(effect)
                        .setCustomView(R.layout.server_download, Server_Activity.this).show();
        Button dialogButtonOk = (Button) dialog.findViewById(R.id.rate_button);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
        // Same three outcomes as the US handler's runnable.
        if(interstitialAd.isAdLoaded()){
        if(isAppOnForeground(Server_Activity.this)){
            interstitialAd.show();
        }
        }
        else{
            Intent intent = new Intent(Server_Activity.this, Download_Activity.class);
            startActivity(intent);
            finish();
        }
        }
        },500);
            dialog.dismiss();
        }
        });

        dialog.show();
        }
        });
        }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; then Language_Selection_Activity is started explicitly
        // and this screen is finished.
        super.onBackPressed();
        startActivity(new Intent(Server_Activity.this, Language_Selection_Activity.class));
        Server_Activity.this.finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial's resources before the activity itself is torn down.
        interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * The rewarded-video load, open and start events need no action here.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Decides where to go once a rewarded video closes, based on whether onRewarded fired earlier.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        // Not rewarded: an alert asks the user to watch the full video. Its OK button starts a new
        // Server_Activity, whose onCreate draws fresh minute values, and this instance is not
        // finished.
        if (rewarded_true == false) {
            final AlertDialog alertDialog = new AlertDialog.Builder(Server_Activity.this).create();
            alertDialog.setTitle("");
            alertDialog.setMessage("Please watch the full video to unlock download button.");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    final Intent intent = new Intent(Server_Activity.this, Server_Activity.class);
                    startActivity(intent);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
        else{
            // Rewarded: go straight to Download_Activity and finish this screen.
            startActivity(new Intent(Server_Activity.this, Download_Activity.class));
            Server_Activity.this.finish();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Must run before onRewardedVideoAdClosed for the close handler to take the
        // Download_Activity path.
        rewarded_true = true;
        // Stores boolean_play = true in the private "SystemUpdate" preferences; commit writes
        // synchronously before returning.
        SharedPreferences sharedPreferences = getSharedPreferences("SystemUpdate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("boolean_play", true);
        editor.commit();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * A load failure leaves rewarded_true unchanged and shows nothing.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }
}
