/*
 * Main screen. It shows the live battery level and charging state and toggles the IS_SET setting
 * that BgService and ServiceStarter read to decide whether to alarm. It also links to settings,
 * sharing and rating. onCreate starts BgService when its static instance is null and registers a
 * battery receiver that feeds the wave and circle views. onCreate and onResume both set the start
 * button's label from IS_SET. Toggling first needs the storage write permission, requested with
 * code 112 and retried by onRequestPermissionsResult. The static ad fields also configure ads on
 * the alarm screen.
 */
package com.mirevik.alarmtheftpro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.mirevik.alarmtheftpro.BgService;
import com.mirevik.alarmtheftpro.R;
import com.mirevik.alarmtheftpro.util.Constants;
import com.mirevik.alarmtheftpro.util.TinyDB;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import me.itangqi.waveloadingview.WaveLoadingView;

public class Home extends Activity {
    TinyDB db;
    Context context = Home.this;
    LinearLayout lnrStart, lnrExit, lnrSetting, lnrShare, lnrRateUs;
    TextView txtAction, exit, share, rate, setting, title;
    Animation push;

    WaveLoadingView waveLoadingView;
    CircleProgressView circleProgressView;

    // Admob Code For interstiatl ad
    InterstitialAd mInterstitialAd;

    /**
     * Static ad settings read by this screen and by ActivityAlarm: a null id turns that kind of ad
     * off, and ad_type picks the library, where only "google" or "facebook" produce ads.
     */
    public static String banner_home_footer = "YOUR_BANNER_PLACEMENT_ID";
    public static String interstitial_ad_unit_id = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    public static String ad_type = "facebook";              // google or facebook


    // ads code
    AdView mAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Keeps the display on while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        db = new TinyDB(context);
        // An interstitial is requested each time the screen is created, besides the button clicks
        // that request one.
        showAdmobInterstitial();
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");

        push = AnimationUtils.loadAnimation(this, R.anim.push);

        circleProgressView = (CircleProgressView) findViewById(R.id.circle_prog);
        txtAction = (TextView) findViewById(R.id.txt_action);
        title = (TextView) findViewById(R.id.txt_title);

        setting = (TextView) findViewById(R.id.setting);
        rate = (TextView) findViewById(R.id.rate);
        share = (TextView) findViewById(R.id.share);
        exit = (TextView) findViewById(R.id.exit);

        lnrStart = (LinearLayout) findViewById(R.id.lnr_start);
        lnrExit = (LinearLayout) findViewById(R.id.lnr_exit);
        lnrRateUs = (LinearLayout) findViewById(R.id.lnr_rateus);
        lnrSetting = (LinearLayout) findViewById(R.id.lnr_setting);
        lnrShare = (LinearLayout) findViewById(R.id.lnr_share);

        title.setTypeface(custom_font);
        txtAction.setTypeface(custom_font);
        setting.setTypeface(custom_font);
        rate.setTypeface(custom_font);
        share.setTypeface(custom_font);
        exit.setTypeface(custom_font);
        // AdMob Ads Code
        if (banner_home_footer != null) {
            // Same banner choice as on the alarm screen: with a non-null id, ad_type selects the
            // AdMob smart banner or the 50-dp Facebook banner for the adMobView container.
            if (ad_type.equals("google")) {
                // Google Admob Banner
                RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adMobView);
                AdView mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(banner_home_footer);
                adContainer.addView(mAdView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }

            if (ad_type.equals("facebook")) {
                // fb ad Code
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, banner_home_footer, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                // Find the Ad Container
                RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adMobView);
                // Add the ad view to your activity layout
                adContainer.addView(adView);
                // Request an ad
                adView.loadAd();
            }
        }
        ///////////// END of FB ADs //////////////////

        waveLoadingView = (WaveLoadingView)findViewById(R.id.waveLoadingView);

        // Requests an interstitial and then finishes Home; onDestroy then unregisters the battery
        // receiver.
        lnrExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdmobInterstitial();
                v.startAnimation(push);
                finish();
            }
        });

        // Shares a plain-text message holding a store link built from this package's name, through
        // the system chooser.
        lnrShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push);
                try {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "BatteryAlarm");
                    String sAux = "\nAwesome Full Battery Alarm App is Here... \n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName()
                            + " \n\n";
                    i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
            }
        });

        // Toggles monitoring. Without the storage write permission nothing toggles yet: the
        // request with code 112 runs first, and onRequestPermissionsResult clicks this button
        // again once it is granted.
        lnrStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdmobInterstitial();
                Log.e("AddMob", "Ad2");

                v.startAnimation(push);


                int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Home.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                } else {
                    // If monitoring is on, this switches it off and silences the service's player;
                    // while IS_SET is false, the receiver also stops sound on each broadcast. If
                    // it is off, this switches it on and clears isPaused, so an earlier stop on
                    // the alarm screen no longer mutes the checks. With no service running,
                    // instance is null and the swallowed exception leaves only the stored setting
                    // changed.
                    if (db.getBoolean(Constants.IS_SET, false)) {
                        db.putBoolean(Constants.IS_SET, false);
                        try {
                            BgService.instance.stopMediaPlayer();
                        } catch (Exception e) {
                        }
                        txtAction.setText("START MONITORING");
                        txtAction.setTextColor(getResources().getColor(R.color.colorWhite));
                    } else {
                        db.putBoolean(Constants.IS_SET, true);
                        txtAction.setText("STOP MONITORING");
                        txtAction.setTextColor(getResources().getColor(R.color.redColor));
                        try {
                            BgService.instance.isPaused = false;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        // Opens the settings screen and finishes Home before requesting an interstitial.
        lnrSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push);
                startActivity(new Intent(context, Setting.class));
                finish();

                showAdmobInterstitial();
                Log.e("AddMob", "Ad3");

            }
        });

        lnrRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push);
                // Opens the store entry for this package through the market: scheme. Without an
                // app that handles it, nothing opens.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Home.this.getPackageName())));
                } catch (ActivityNotFoundException e) {
                }
            }
        });




        // Label and colour mirror the stored setting: red "STOP MONITORING" while on, white "START
        // MONITORING" while off.
        if (db.getBoolean(Constants.IS_SET, false)) {
            txtAction.setText("STOP MONITORING");
            txtAction.setTextColor(getResources().getColor(R.color.redColor));
        } else {
            txtAction.setText("START MONITORING");
            txtAction.setTextColor(getResources().getColor(R.color.colorWhite));
        }


        // Registering for the sticky battery broadcast fills the views with the current level
        // right away; onDestroy unregisters it.
        registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));


        // Starts BgService only when no instance is published, as on first launch or after the
        // service was destroyed.
        try {
            if (BgService.instance == null) {
                Intent batteryLevelIntent = new Intent(context, BgService.class);
                startService(batteryLevelIntent);
            }
        } catch (Exception e) {
            Intent batteryLevelIntent = new Intent(context, BgService.class);
            startService(batteryLevelIntent);
        }

        waveLoadingView.setBorderColor(Color.BLACK);

    }

    @Override
    public void onResume() {

        // Repeats the onCreate label logic, so the button shows IS_SET whenever this screen
        // returns to the front.
        if (db.getBoolean(Constants.IS_SET, false)) {
            txtAction.setText("STOP MONITORING");
            txtAction.setTextColor(getResources().getColor(R.color.redColor));
        } else {
            txtAction.setText("START MONITORING");
            txtAction.setTextColor(getResources().getColor(R.color.colorWhite));
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(batteryInfoReceiver);
        super.onDestroy();
    }

    /**
     * Shows the level in both views and the charger state in the wave view's top title. For
     * example, level 42 while charging shows "42%" with "ON". A full battery still plugged in also
     * counts as "ON", and a broadcast without a level shows 0%.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.e("Don Service", "Battery");
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            waveLoadingView.setCenterTitle(String.valueOf(level) + "%");
            waveLoadingView.setProgressValue(level);
            circleProgressView.setValue(level);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            if (isCharging){
                waveLoadingView.setTopTitle("ON");
            } else {
                waveLoadingView.setTopTitle("OFF");
            }
        }

    };



    /**
     * Works as on the alarm screen: a new interstitial on every call, shown from its load
     * callback, with nothing done on errors.
     */
    private void showAdmobInterstitial() {
        if (interstitial_ad_unit_id != null) {
            if (ad_type.equals("google")) {
                // Admob Code For interstiatl ad
                final InterstitialAd mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(interstitial_ad_unit_id);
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

            if (ad_type.equals("facebook")) {
                // fb ad Code
                final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, interstitial_ad_unit_id);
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


    /**
     * Handles only code 112 from the start button. Exactly one granted result replays the click,
     * which also requests another interstitial. A denial, or an empty result as when the request
     * is cancelled, shows a toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);


        switch (requestCode) {
            case 112:
                if ((grantResult.length == 1) && (grantResult[0] == PackageManager.PERMISSION_GRANTED)) {
                    lnrStart.performClick();

                } else {
                    Toast.makeText(context, "You need to grant permission", Toast.LENGTH_LONG).show();
                }
        }
    }
}
