/*
 * Shows the full-screen alarm that BgService opens when a battery limit is crossed, with the live
 * charge level and ads chosen by Home's static ad settings. onCreate publishes the activity
 * through the static Instance, and onDestroy clears it. BgService checks Instance so it raises no
 * second alarm while this screen is open. The stop button pauses the service and silences its
 * player before closing, while the cancel button only closes. A battery receiver keeps the charge
 * text current from onCreate until onDestroy.
 */
package com.mirevik.alarmtheftpro;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevik.alarmtheftpro.activity.Home;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ActivityAlarm extends Activity {

    TextView title, heading, txt_charge;
    Animation push, shake;
    TextView btnStop;
    Button btnCancel;
    ImageView alarm;

    /**
     * Set in onCreate and cleared in onDestroy; while it is non-null, BgService.runNotification
     * posts no notification and starts no new alarm screen.
     */
    public static ActivityAlarm Instance = null;
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        Instance = this;

        Typeface custom_font = Typeface.createFromAsset(this.getAssets(), "fonts/font.ttf");

        txt_charge = (TextView) findViewById(R.id.txt_charge);
        heading = (TextView) findViewById(R.id.heading);
        title = (TextView) findViewById(R.id.txt_title);
        alarm = (ImageView) findViewById(R.id.iv_theft);


        // ad Code
        if (Home.banner_home_footer != null) {
            // Reached only with a non-null Home.banner_home_footer. Home.ad_type picks the
            // library: "google" gives an AdMob smart banner and "facebook" a 50-dp banner, both
            // added to the adMobView container. Any other value adds no banner.
            if (Home.ad_type.equals("google")) {
                //Google Admob Banner
                RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adMobView);
                AdView mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(Home.banner_home_footer);
                adContainer.addView(mAdView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }


            if (Home.ad_type.equals("facebook")) {
                // fb ad Code
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, Home.banner_home_footer, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                // Find the Ad Container
                RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adMobView);
                // Add the ad view to your activity layout
                adContainer.addView(adView);
                // Request an ad
                adView.loadAd();
            }
        }
        ///////////// END of FB ADs //////////////////

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnStop = (TextView) findViewById(R.id.btn_stop);

        push = AnimationUtils.loadAnimation(this, R.anim.push);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake_anim);


        title.setTypeface(custom_font);
        heading.setTypeface(custom_font);
        btnStop.setTypeface(custom_font);
        txt_charge.setTypeface(custom_font);


        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interstitial loads asynchronously and shows itself from its load callback,
                // so the remaining steps run without waiting for it.
                showAdmobInterstitial();
                v.startAnimation(push);
                // pauseAction records whether the phone is charging, so the service stays quiet
                // until the charger state flips, and stopMediaPlayer releases the sound. If the
                // service is not running, instance is null and the thrown exception is swallowed,
                // so the screen still closes.
                try {
                    BgService.instance.pauseAction();
                    BgService.instance.stopMediaPlayer();
                } catch (Exception e) {
                }
                // Removes every notification this app has posted, including the alarm notification
                // whose tap reopens this screen.
                NotificationManager notifManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                notifManager.cancelAll();
                // Closes the screen as the back key would, which leads to onDestroy.
                onBackPressed();
            }
        });

        // Registered for the sticky battery broadcast, so the receiver also gets the current state
        // at once; the matching unregister is in onDestroy.
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        // Closes without pausing the service or stopping its player, so a sounding alarm keeps
        // playing.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Must pair with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(batteryInfoReceiver);
        // Lets the service show the alarm screen again next time
        Instance = null;
        super.onDestroy();
    }

    /**
     * Runs on each battery broadcast while the screen exists. It shakes the alarm icon and prints
     * the level as is: level 85 gives "85 % Charged!!!", and a broadcast without a level shows 0.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.e("Don Service","Battery");
            alarm.startAnimation(shake);

            int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            txt_charge.setText(rawlevel + " % Charged!!!");
        }

    };

    /**
     * Builds a fresh interstitial on each call and shows it from its load callback, with the same
     * null check and ad_type choice as the banner. Of the Facebook listener's callbacks, only
     * onAdLoaded does anything.
     */
    private void showAdmobInterstitial() {
        if (Home.interstitial_ad_unit_id != null) {
            if (Home.ad_type.equals("google")) {
                // Admob Code For interstiatl ad
                final InterstitialAd mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(Home.interstitial_ad_unit_id);
                // Prepare an Interstitial Ad Request
                AdRequest adRequestInter = new AdRequest.Builder().build();
                // Show the ad as soon as it is loaded
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }
                });
                // Load ads into Interstitial Ads
                mInterstitialAd.loadAd(adRequestInter);
            }


            if (Home.ad_type.equals("facebook")) {
                // fb ad Code
                final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, Home.interstitial_ad_unit_id);
                // Set listeners for the Interstitial Ad
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        // Show the ad
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                });
                interstitialAd.loadAd();
            }
        }
    }

}
