/*
 * Drives a real BgService with battery broadcasts and checks the results: the text of notification
 * 0, whether its MediaPlayer plays and from which source, which activity it opens and whether it
 * holds a wake lock. setUp clears both statics and turns monitoring on. It also gives
 * ShadowMediaPlayer media info for the built-in tone and for CUSTOM_RING only, so no other URI can
 * be played. Each test writes its limits to TinyDB before startService, then sends charging or
 * unplugged states and reads the outcome.
 */
package com.mirevik.alarmtheftpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import com.mirevik.alarmtheftpro.activity.Home;
import com.mirevik.alarmtheftpro.util.Constants;
import com.mirevik.alarmtheftpro.util.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

/**
 * BgService's alarm rules, through its own receiver, registered by its own thread. Its threads
 * run until it is destroyed, which most tests leave undone: surefire gives each test class a JVM
 * of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class BgServiceTest {
    /**
     * Has media info registered in setUp, unlike the .../404 URI in the sound test, which is why
     * that one cannot be played.
     */
    private static final String CUSTOM_RING = "content://media/internal/audio/media/7";
    /**
     * Data source the built-in raw/ring_one tone is expected to have, compared with the player's.
     */
    private static final DataSource RING_ONE =
            DataSource.toDataSource("android.resource://com.mirevik.alarmtheftpro/" + R.raw.ring_one);
    private Application app;
    private TinyDB db;
    private BgService service;

    @Before
    public void setUp() {
        BgService.instance = null;
        ActivityAlarm.Instance = null;
        app = RuntimeEnvironment.getApplication();
        db = new TinyDB(app);
        db.putBoolean(Constants.IS_SET, true);
        // 600 ms of audio with no preparation delay, so prepare finishes at once.
        ShadowMediaPlayer.addMediaInfo(RING_ONE, new ShadowMediaPlayer.MediaInfo(600, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(CUSTOM_RING)),
                new ShadowMediaPlayer.MediaInfo(600, 0));
    }

    /** Earlier tests' services go on listening: this keeps them quiet. */
    @After
    public void silenceService() {
        if (service != null) {
            service.db.putBoolean(Constants.IS_SET, false);
        }
    }

    private void charging(int level) {
        Battery.send(level, BatteryManager.BATTERY_STATUS_CHARGING);
    }

    private void unplugged(int level) {
        Battery.send(level, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    /**
     * Starts the service as Home does, and waits until its thread has registered its receiver and
     * handed it the sticky battery state.
     */
    private void startService() throws InterruptedException {
        Intent start = new Intent(app, BgService.class);
        // Calls create, then startCommand with flags 0 and start id 1, the way the system starts a
        // service.
        service = Robolectric.buildService(BgService.class, start).create().startCommand(0, 1).get();
        // Polls up to 100 times, 100 ms apart (about 10 s), idling the main looper each time so
        // work posted from the service's thread can run.
        for (int tries = 0; tries < 100 && !serviceListens(); tries++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(serviceListens());
        // On registration the receiver gets the sticky battery state. This pause lets it handle
        // that state before the test sends its own broadcast.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean serviceListens() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Matching both the enclosing class and this service's base context skips receivers
            // still registered by earlier tests' services.
            if (wrapper.broadcastReceiver.getClass().getEnclosingClass() == BgService.class
                    && wrapper.context == service.getBaseContext()) {
                return true;
            }
        }
        return false;
    }

    private String alarmText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        return notification == null ? null : shadowOf(notification).getContentText().toString();
    }

    private boolean playing() {
        return service.mPlayer != null && service.mPlayer.isPlaying();
    }

    private void clearAlarm() {
        // Resets between two alarms in one test, so the next broadcast must post a fresh
        // notification and start a fresh player.
        service.stopMediaPlayer();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Test
    public void highLimitAlarmFromTheServiceHomeStarts() throws Exception {
        db.putInt(Constants.MAX_BATTERY, 90);
        // 92 is above the 90% limit, yet no alarm is expected while unplugged; the same 92 while
        // charging raises it.
        unplugged(92);
        // Home asks for the service, but Robolectric does not run it, so startService builds one.
        Robolectric.buildActivity(Home.class).setup();
        assertEquals(BgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        startService();
        assertNull(alarmText());

        charging(92);
        assertEquals("Battery on maximum lavel", alarmText());
        assertTrue(playing());
        assertEquals(RING_ONE, shadowOf(service.mPlayer).getDataSource());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityAlarm.class.getName(), opened.getComponent().getClassName());
        // An activity started from a service context needs NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        unplugged(92);
        assertNull(service.mPlayer);
    }

    @Test
    public void fullBatteryAlarmsWhileCharging() throws Exception {
        // A level of 100 never reaches 101, so the alarm at 100% comes from the full-battery rule
        // and not from the high limit.
        db.putInt(Constants.MAX_BATTERY, 101);
        unplugged(100);
        startService();
        assertNull(alarmText());
        charging(100);
        assertEquals("Battery full", alarmText());
        assertTrue(playing());
    }

    @Test
    public void lowAlarmNeedsItsSwitchAndPluggingInStopsIt() throws Exception {
        db.putInt(Constants.MIN_BATTERY, 20);
        // 15 is under the 20% limit, yet nothing sounds while "isLowRun" is unset.
        unplugged(15);
        startService();
        assertNull(alarmText());
        assertFalse(playing());

        db.putBoolean("isLowRun", true);
        unplugged(15);
        assertEquals("Battery on minimum lavel", alarmText());
        assertTrue(playing());

        charging(15);
        assertNull(service.mPlayer);
        clearAlarm();
        // 21 is above the 20% limit, so after clearing, no new alarm appears.
        unplugged(21);
        assertNull(alarmText());
    }

    @Test
    public void destroyedServiceStopsListeningAndLetsHomeStartAnother() throws Exception {
        charging(100);
        startService();
        assertTrue(playing());
        service.onDestroy();
        assertFalse(serviceListens());
        assertNull(service.mPlayer);
        assertNull(BgService.instance);
        // Waits 2.5 s, so a thread still running would have had time to register again.
        Thread.sleep(2500);
        assertFalse(serviceListens());
    }

    @Test
    public void monitoringOffSilencesTheAlarm() throws Exception {
        charging(100);
        startService();
        assertTrue(playing());
        db.putBoolean(Constants.IS_SET, false);
        charging(100);
        assertNull(service.mPlayer);
    }

    @Test
    public void pauseHoldsUntilTheChargerStateFlips() throws Exception {
        charging(100);
        startService();
        // The pause holds through more charging broadcasts; only an unplugged state clears it,
        // after which charging alarms again.
        service.pauseAction();
        clearAlarm();
        charging(100);
        assertTrue(service.isPaused);
        assertNull(alarmText());

        unplugged(100);
        assertFalse(service.isPaused);
        charging(100);
        assertEquals("Battery on maximum lavel", alarmText());
    }

    @Test
    public void chosenSoundPlaysAndAnUnplayableOneFallsBack() throws Exception {
        db.putString(Constants.MAX_RING, CUSTOM_RING);
        charging(100);
        startService();
        assertEquals(DataSource.toDataSource(app, Uri.parse(CUSTOM_RING)), shadowOf(service.mPlayer).getDataSource());

        clearAlarm();
        // No media info is registered for this URI, so playing it fails and the service falls back
        // to the built-in tone.
        db.putString(Constants.MAX_RING, "content://media/internal/audio/media/404");
        charging(100);
        assertTrue(playing());
        assertEquals(RING_ONE, shadowOf(service.mPlayer).getDataSource());
    }

    @Test
    public void darkScreenIsWokenAndAnOpenAlarmScreenIsLeftAlone() throws Exception {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // With a non-interactive screen, the service takes a wake lock, which must still be held
        // when checked.
        shadowOf(power).setIsInteractive(false);
        unplugged(100);
        startService();
        charging(100);
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        clearAlarm();
        // Drains every queued started activity, so the last check sees only new ones.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // A non-null Instance marks an alarm screen that is already open. The sound still plays,
        // but no notification is posted and no screen is started.
        ActivityAlarm.Instance = new ActivityAlarm();
        charging(100);
        assertTrue(playing());
        assertNull(alarmText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
