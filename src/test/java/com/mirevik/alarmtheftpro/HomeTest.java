/*
 * Tests the home screen under Robolectric with a charging battery at 85%. It covers the wave and
 * circle views, the START/STOP MONITORING label and its colour, and the starting of BgService. It
 * also covers the storage permission request with code 112, the share, rate, exit and setting
 * buttons, and the ads of each ad network. setUp clears the BgService and ActivityAlarm statics,
 * so each test decides whether a service counts as running. The ad settings are static fields of
 * Home, so restoreAds keeps one test's changes from reaching later tests.
 */
package com.mirevik.alarmtheftpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.mirevik.alarmtheftpro.activity.Home;
import com.mirevik.alarmtheftpro.activity.Setting;
import com.mirevik.alarmtheftpro.util.Constants;
import com.mirevik.alarmtheftpro.util.TinyDB;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Captured when each test instance is created, before any test changes them.
     */
    private final String[] adSettings = {Home.banner_home_footer, Home.interstitial_ad_unit_id, Home.ad_type};
    private Application app;
    private TinyDB db;

    @Before
    public void setUp() {
        BgService.instance = null;
        ActivityAlarm.Instance = null;
        app = RuntimeEnvironment.getApplication();
        db = new TinyDB(app);
        // Sticky charging state at 85%, which Home reads when it opens.
        Battery.send(85, BatteryManager.BATTERY_STATUS_CHARGING);
    }

    @After
    public void restoreAds() {
        Home.banner_home_footer = adSettings[0];
        Home.interstitial_ad_unit_id = adSettings[1];
        Home.ad_type = adSettings[2];
    }

    private Home open() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    private void click(Home home, int id) {
        home.findViewById(id).performClick();
        // Runs what the click posted before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView label(Home home) {
        return (TextView) home.findViewById(R.id.txt_action);
    }

    private void assertLabel(Home home, String text, int color) {
        assertEquals(text, label(home).getText().toString());
        // getCurrentTextColor gives a colour value, not a resource id, so the resource is resolved
        // before comparing.
        assertEquals(home.getResources().getColor(color), label(home).getCurrentTextColor());
    }

    @Test
    public void opensWithLiveBatteryLevelAndStartsService() {
        Home home = open();
        WaveLoadingView wave = (WaveLoadingView) home.findViewById(R.id.waveLoadingView);
        assertEquals("85%", wave.getCenterTitle());
        // The top title is ON while charging, OFF when discharging, and ON again for
        // BATTERY_STATUS_FULL.
        assertEquals("ON", wave.getTopTitle());
        assertEquals(85, ((CircleProgressView) home.findViewById(R.id.circle_prog)).getValue(), 0);
        assertLabel(home, "START MONITORING", R.color.colorWhite);
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(BgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Battery.send(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("40%", wave.getCenterTitle());
        assertEquals("OFF", wave.getTopTitle());
        Battery.send(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("ON", wave.getTopTitle());
    }

    @Test
    public void labelFollowsSavedFlagAndRunningServiceIsNotStartedAgain() {
        db.putBoolean(Constants.IS_SET, true);
        // A non-null instance makes Home treat the service as running, so it starts no other one.
        BgService.instance = new BgService();
        Home home = open();
        assertLabel(home, "STOP MONITORING", R.color.redColor);
        assertNull(shadowOf(app).getNextStartedService());

        db.putBoolean(Constants.IS_SET, false);
        // Called directly, to show the label is read from storage again on each resume.
        home.onResume();
        assertLabel(home, "START MONITORING", R.color.colorWhite);
    }

    @Test
    public void startAsksForPermissionAndGrantReplaysClick() {
        Home home = open();
        click(home, R.id.lnr_start);
        // Without the storage permission, tapping start only requests it, with code 112, and
        // monitoring stays off.
        assertEquals(112, shadowOf(home).getLastRequestedPermission().requestCode);
        assertFalse(db.getBoolean(Constants.IS_SET, false));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A granted result replays the start click, so monitoring turns on.
        home.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(db.getBoolean(Constants.IS_SET, false));
        assertLabel(home, "STOP MONITORING", R.color.redColor);
    }

    @Test
    public void deniedOrEmptyPermissionResultShowsToast() {
        Home home = open();
        home.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You need to grant permission", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Empty result arrays show the same toast as a denial.
        home.onRequestPermissionsResult(112, new String[0], new int[0]);
        assertEquals("You need to grant permission", ShadowToast.getTextOfLatestToast());
        assertFalse(db.getBoolean(Constants.IS_SET, false));
    }

    @Test
    public void stopSilencesServiceAndStartClearsItsPause() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db.putBoolean(Constants.IS_SET, true);
        BgService service = new BgService();
        // A service with a live player, set as the static instance, so stop can be seen to release
        // it.
        service.mPlayer = new MediaPlayer();
        BgService.instance = service;
        Home home = open();

        // The permission is already granted, so the click acts at once: monitoring turns off and
        // the player is released.
        click(home, R.id.lnr_start);
        assertFalse(db.getBoolean(Constants.IS_SET, true));
        assertLabel(home, "START MONITORING", R.color.colorWhite);
        assertNull(service.mPlayer);

        // Starting again must clear a pause set earlier.
        service.isPaused = true;
        click(home, R.id.lnr_start);
        assertTrue(db.getBoolean(Constants.IS_SET, false));
        assertFalse(service.isPaused);
    }

    @Test
    public void shareOffersStoreLink() {
        Home home = open();
        click(home, R.id.lnr_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text carries the store link for the app's package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.mirevik.alarmtheftpro"));
    }

    @Test
    public void rateUsOpensMarketPage() {
        Home home = open();
        click(home, R.id.lnr_rateus);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.mirevik.alarmtheftpro", rate.getDataString());

        // With this on, an intent that no activity handles makes startActivity throw, and Home
        // must keep running after the second tap.
        shadowOf(app).checkActivities(true);
        click(home, R.id.lnr_rateus);
        assertFalse(home.isFinishing());
    }

    @Test
    public void exitClosesHome() {
        Home home = open();
        click(home, R.id.lnr_exit);
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingReplacesHome() {
        Home home = open();
        click(home, R.id.lnr_setting);
        assertEquals(Setting.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Home finishes as it opens Setting, and Setting's back press starts it again.
        assertTrue(home.isFinishing());
    }

    private View banner(Home home) {
        ViewGroup container = (ViewGroup) home.findViewById(R.id.adMobView);
        // First child of the ad container, or null when no banner was added.
        return container.getChildCount() == 0 ? null : container.getChildAt(0);
    }

    private int interstitialRequests() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            // Only lines that name the interstitial id read at call time are counted, so the count
            // follows changes to that static.
            if (item.msg.startsWith("interstitial " + Home.interstitial_ad_unit_id)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void adsForEachNetworkAndNullIdsTurnThemOff() {
        Home home = open();
        assertEquals("YOUR_BANNER_PLACEMENT_ID", ((com.facebook.ads.AdView) banner(home)).getPlacementId());
        // The default network shows its own AdView: one interstitial is requested on open and
        // another on exit.
        assertEquals(1, interstitialRequests());
        click(home, R.id.lnr_exit);
        assertEquals(2, interstitialRequests());

        ShadowLog.clear();
        Home.ad_type = "google";
        home = open();
        assertEquals("YOUR_BANNER_PLACEMENT_ID", ((com.google.android.gms.ads.AdView) banner(home)).getAdUnitId());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(home, R.id.lnr_start);
        // With google ads, the open and the start click each request one interstitial.
        assertEquals(2, interstitialRequests());

        ShadowLog.clear();
        // Null ids turn ads off: no banner appears and nothing is logged, even after a button that
        // would request an ad.
        Home.banner_home_footer = null;
        Home.interstitial_ad_unit_id = null;
        home = open();
        click(home, R.id.lnr_setting);
        assertNull(banner(home));
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }
}
