/*
 * Tests the alarm screen under Robolectric against a battery at 85% and discharging, and a
 * hand-built BgService that holds a MediaPlayer. The tests check the screen's charge text, its
 * shake animation and its ad view. They also check what the stop and cancel buttons do to the
 * service, to notifications and to the screen itself.
 */
package com.mirevik.alarmtheftpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityAlarmTest {
    private Application app;
    private BgService service;

    @Before
    public void setUp() {
        // Cleared first, so a screen left by an earlier test cannot satisfy the assertSame check.
        ActivityAlarm.Instance = null;
        app = RuntimeEnvironment.getApplication();
        // The broadcast is sticky, so the screen reads 85% as soon as it registers for battery
        // updates.
        Battery.send(85, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // A service whose alarm is sounding; not created, so that no thread of its runs here.
        service = new BgService();
        service.mPlayer = new MediaPlayer();
        // The screen is expected to reach the service through this static field, and stop's
        // effects on isPaused and mPlayer are read back from it.
        BgService.instance = service;
    }

    private void click(ActivityAlarm alarm, int id) {
        alarm.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the assertions look.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheChargeAndShakes() {
        ActivityAlarm alarm = Robolectric.buildActivity(ActivityAlarm.class).setup().get();
        assertSame(alarm, ActivityAlarm.Instance);
        assertEquals("85 % Charged!!!", ((TextView) alarm.findViewById(R.id.txt_charge)).getText().toString());
        ImageView image = alarm.findViewById(R.id.iv_theft);
        // There is one animation after opening and a second after the 86% broadcast, so each
        // battery update starts the shake again.
        assertEquals(1, shadowOf(image).getAnimations().size());
        Battery.send(86, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("86 % Charged!!!", ((TextView) alarm.findViewById(R.id.txt_charge)).getText().toString());
        assertEquals(2, shadowOf(image).getAnimations().size());
        ViewGroup ads = (ViewGroup) alarm.findViewById(R.id.adMobView);
        assertTrue(ads.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void stopPausesAndSilencesTheServiceClearsNotificationsAndCloses() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, new Notification());
        ActivityController<ActivityAlarm> controller = Robolectric.buildActivity(ActivityAlarm.class).setup();
        // Clears the ad lines logged while opening, so entry 0 is the one logged by stop.
        ShadowLog.clear();
        click(controller.get(), R.id.btn_stop);
        assertTrue(service.isPaused);
        assertNull(service.mPlayer);
        assertEquals(0, shadowOf(manager).size());
        assertTrue(controller.get().isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.startsWith("interstitial"));

        // Destroying the screen is expected to set the static Instance back to null.
        controller.destroy();
        assertNull(ActivityAlarm.Instance);
    }

    @Test
    public void cancelClosesAndLeavesTheSound() {
        ActivityAlarm alarm = Robolectric.buildActivity(ActivityAlarm.class).setup().get();
        click(alarm, R.id.btn_cancel);
        assertTrue(alarm.isFinishing());
        // Cancel only closes the screen: the player stays and the service is not paused.
        assertNotNull(service.mPlayer);
        assertFalse(service.isPaused);
    }
}
