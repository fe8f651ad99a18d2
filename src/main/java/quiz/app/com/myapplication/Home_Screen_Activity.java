/*
 * Sets up a home screen with two image and text pairs sized from the display, and sends a tap on
 * either text to another activity. It also loads an interstitial ad on creation. Every listener
 * callback only logs, except onAdLoaded, which shows the ad only if isAppOnForeground finds this
 * package's process in the foreground. The login flag and user id are read from default shared
 * preferences once in onCreate, and both click listeners capture them, so later changes are not
 * seen while this screen lives. Both taps finish this activity, and onDestroy releases the ad.
 */
package quiz.app.com.myapplication;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.List;

import quiz.app.com.os_verion.oreo.Language_Selection_Activity;

public class Home_Screen_Activity extends AppCompatActivity {

    ImageView pie_image, game_image;
    TextView pie_text, game_text;


    /**
     * Created and given its listener in onCreate, shown from onAdLoaded, and destroyed in
     * onDestroy.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_screen_activity);

        // Instantiate the Interstitial Ad
        interstitialAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");

        // Set the Interstitial Ad Listener
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("ad", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("ad", "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("ad","Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("ad","Interstitial ad is loaded and ready to be displayed!");

                // Loading is asynchronous, so the user may have left the app before the ad
                // arrives; this check skips showing it in that case.
                if(isAppOnForeground(Home_Screen_Activity.this)){
                    // Show the ad
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("ad","Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("ad","Interstitial ad impression logged!");
            }
        });

        // Starts the asynchronous load; the outcome comes back only through the listener set
        // above, which is why the listener is attached first.
        interstitialAd.loadAd();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int display_height = dm.heightPixels;
        int display_width = dm.widthPixels;

        pie_image = (ImageView) findViewById(R.id.pie_image);
        game_image = (ImageView) findViewById(R.id.game_image);

        pie_text = (TextView) findViewById(R.id.pie_text);
        game_text = (TextView) findViewById(R.id.game_text);

        Log.e("image_height",display_height + "");
        Log.e("image_width",display_width + "");
        Log.e("image_width/2",(display_width/2) +"");

        // A quarter of the display height plus 35 pixels, e.g. a 1920-pixel-tall display gives 480
        // + 35 = 515.
        int height = ((display_height/4)+35);

        // The layout params are changed in onCreate, before the first layout pass, so the new
        // sizes are used when the views are first measured.
        pie_image.getLayoutParams().height=height;
        game_image.getLayoutParams().height=height;

        // Each text gets half the display width, e.g. 1080 pixels gives 540 each.
        pie_text.getLayoutParams().width=display_width/2;
        game_text.getLayoutParams().width=display_width/2;


        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Declared final so the anonymous click listeners below can capture these values.
        final boolean LoggedInUser = mPreferences.getBoolean("LoggedInUser", false);
        final String LoggedInUserId = mPreferences.getString("user_id", "");
        mPreferences.getString("LoggedInUserAccount", "");

        pie_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Home_Screen_Activity.this, Language_Selection_Activity.class));
                finish();
            }
        });

        game_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both conditions must hold: a non-empty stored user id and a true login flag. A
                // true flag with an empty id still goes to SelectLanguage.
                if (!LoggedInUserId.contentEquals("") & LoggedInUser == true) {

                    Intent mInHome = new Intent(Home_Screen_Activity.this, CurrentGame.class);
                    overridePendingTransition(0, 0);
                    // Finishing removes this screen from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                    startActivity(mInHome);
                    overridePendingTransition(0, 0);


                } else {
                    Intent mInHome = new Intent(Home_Screen_Activity.this, SelectLanguage.class);
                    overridePendingTransition(0, 0);
                    finish();
                    startActivity(mInHome);
                    overridePendingTransition(0, 0);
                }


            }
        });

    }

    @Override
    protected void onDestroy() {
        interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Returns whether a process of this app is running in the foreground.
     */
    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // With no process list, the app is treated as not in the foreground, so the ad is not
        // shown.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // An exact match on the package name counts only a process running under that default
            // name; a process with a differently named suffix does not match.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }


}
