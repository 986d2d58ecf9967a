/*
 * Runs in the background and sounds an alarm when the battery crosses limits kept in TinyDB. It
 * alarms at or above the maximum while charging, or at or below the minimum while unplugged if the
 * low alarm is on. A worker thread re-registers the battery receiver every two seconds, and each
 * registration hands the receiver the current sticky battery state, so the checks re-run on that
 * cadence. The receiver posts a notification, opens ActivityAlarm and plays the chosen ringtone.
 * Activities use the static instance to pause the checks or stop the sound.
 */
package com.mirevik.alarmtheftpro;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.mirevik.alarmtheftpro.util.Constants;
import com.mirevik.alarmtheftpro.util.TinyDB;

public class BgService extends Service {
    /**
     * Set in onCreate so the activities can pause or silence the alarm. It stays null until the
     * service is first created, and is null again after onDestroy.
     */
    public static BgService instance;
    TinyDB db;
    /**
     * Last charging state seen by the receiver; pauseAction reads it to decide which charger
     * change ends the pause.
     */
    boolean isCharging=false;

    /**
     * While true, the receiver makes no alarm decisions and only watches for the charger state to
     * change; Home clears it when monitoring is switched on.
     */
    public boolean isPaused = false;
    /**
     * 1 if the phone was charging when paused, 0 otherwise.
     */
    int pauseStatus = 0;
    /**
     * Set in onDestroy, under the lock on this service, so that reRegisterBatteryReceiver
     * registers no more.
     */
    boolean isDestroyed = false;

    /**
     * Null whenever no alarm sound is loaded; playMediaPlayer creates it on demand and
     * stopMediaPlayer releases it and sets it back to null.
     */
    MediaPlayer mPlayer ;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The receiver reads settings from db on every broadcast, so changes made on other screens
        // apply at the next one.
        db = new TinyDB(getApplicationContext());
        reRegisterBatteryReceiver();
    }

    /**
     * Order of checks: level 100 while charging alarms first. A level at or above the maximum
     * (default 100) then alarms if charging and silences if not. Below the maximum, with isLowRun
     * on, a level at or below the minimum (default 8) alarms if unplugged and silences if
     * charging. Between the limits nothing changes, so a playing sound continues. Example: maximum
     * 90, level 92 while charging gives the maximum alarm; pulling the cable at 92 stops it.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            if (!isPaused) {

                if (db.getBoolean(Constants.IS_SET, false)) {
                    if (100 == level) {
                        // At level 100 with the default maximum, this block and the maximum check
                        // both fire; the second playMediaPlayer call finds the player playing and
                        // does nothing.
                        if (isCharging) {
                            runNotification("Battery full");
                            playMediaPlayer();
                        }
                    }

                    int maxBattery = db.getInt(Constants.MAX_BATTERY, 100);


                    if (maxBattery <= level) {
                        if (isCharging) {
                            runNotification("Battery on maximum lavel");
                            playMediaPlayer();
                        } else {
                            stopMediaPlayer();
                        }
                    } else {
                        if (db.getBoolean("isLowRun", false)){
                            if (db.getInt(Constants.MIN_BATTERY, 8) >= level) {
                                if (!isCharging) {
                                    runNotification("Battery on minimum lavel");
                                    playMediaPlayer();
                                } else {
                                    stopMediaPlayer();
                                }
                            }
                        }
                    }
                } else {
                    // Monitoring is off, so any sound still playing is released.
                    stopMediaPlayer();
                }
            } else {
                // Paused: resume once the charger state changes from what it was when paused
                if (pauseStatus == 1) {
                    // Example: stopped while charging gives pauseStatus 1, so pulling the cable
                    // resumes the checks; stopped while unplugged, they resume once charging
                    // starts.
                    if (!isCharging){
                        isPaused = false;
                    }
                } else {
                    if (isCharging) {
                        isPaused = false;
                    }
                }
            }
        }
    };

    // Re-registers the battery receiver every 2 seconds
    void reRegisterBatteryReceiver() {
        // Each round starts a new thread that sleeps 2 s, registers, then recurses, until the
        // service is destroyed. An interrupted sleep only cuts the wait short.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (BgService.this) {
                    if (isDestroyed) {
                        return;
                    }
                    registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                }
                // Starts the next round's thread; this thread then ends, so rounds follow one
                // another.
                reRegisterBatteryReceiver();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            isDestroyed = true;
            try {
                unregisterReceiver(mBatInfoReceiver);
            } catch (IllegalArgumentException e) {
                // Not registered yet: the first round of reRegisterBatteryReceiver registers
                // after 2 s.
            }
        }
        stopMediaPlayer();
        // With instance null, Home starts the service again on its next onCreate, and the
        // activities' calls through it throw, which they catch.
        instance = null;
        super.onDestroy();
    }


    /**
     * Does nothing when no player is loaded; nulling mPlayer makes the next playMediaPlayer create
     * a new player.
     */
    public void stopMediaPlayer() {
        if(mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Uses the saved ringtone URI when that setting is non-empty. It falls back to the bundled
     * ring_one otherwise, when parsing or creation throws, or when MediaPlayer.create returns
     * null. An existing player is reused and not restarted while playing, so repeated alarms do
     * not restart the sound.
     */
    private void playMediaPlayer() {
        if(mPlayer == null) {
            try {
                if (!db.getString(Constants.MAX_RING).contentEquals("")) {
                    mPlayer = MediaPlayer.create(this, Uri.parse(db.getString(Constants.MAX_RING)));
                } else {
                    mPlayer = MediaPlayer.create(this, R.raw.ring_one);
                }
            } catch (Exception ex) {
                mPlayer = MediaPlayer.create(this, R.raw.ring_one);
            }
            if (mPlayer == null) {
                mPlayer = MediaPlayer.create(this, R.raw.ring_one);
            }
        }
        if (!mPlayer.isPlaying()){
            mPlayer.start();
        }
    }

    private void runNotification(String messageBody) {
        // Skipped while the alarm screen is open, so repeated broadcasts neither stack
        // notifications nor relaunch the screen.
        if (ActivityAlarm.Instance==null) {
            Intent intent = new Intent(this, ActivityAlarm.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tapping the notification opens the alarm screen; FLAG_ONE_SHOT lets the pending
            // intent fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Alarm")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 0 makes each alarm replace the previous notification instead of adding
            // one.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isScreenOn();

            // With the screen off, the wake locks turn the display on and keep the CPU awake; each
            // is acquired with a 10000 ms timeout, so it releases itself after ten seconds.
            if (!isScreenOn) {
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
                wl.acquire(10000);
                @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                wl_cpu.acquire(10000);
            }
            // NEW_TASK is required to start an activity from a service context.
            startActivity(new Intent(instance, ActivityAlarm.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void playBuiltInRing() {
            mPlayer = MediaPlayer.create(this, R.raw.ring_one);
        if (!mPlayer.isPlaying()){
            mPlayer.start();
        }
    }

    /**
     * Called from the alarm screen's stop button; it only records state, and the receiver does the
     * resuming.
     */
    public void pauseAction() {
        isPaused = true;

        if (isCharging) {
            pauseStatus = 1;
        } else {
            pauseStatus = 0;
        }
    }
}
