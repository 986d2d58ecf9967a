/*
 * Tests the settings screen: the defaults on a fresh install, and the limits and low-alarm switch
 * saved as they change and shown again on reopening. It also checks that the picked sound is saved
 * or cleared and that back returns to Home.
 */
package com.mirevik.alarmtheftpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirevik.alarmtheftpro.activity.Home;
import com.mirevik.alarmtheftpro.activity.Setting;
import com.mirevik.alarmtheftpro.util.Constants;
import com.mirevik.alarmtheftpro.util.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private Setting open() {
        // setup runs onCreate through onResume, so the saved values and the listeners are in
        // place.
        return Robolectric.buildActivity(Setting.class).setup().get();
    }

    private String text(Setting setting, int id) {
        return ((TextView) setting.findViewById(id)).getText().toString();
    }

    @Test
    public void limitsAndLowAlarmAreSavedAndShownAgain() {
        Setting setting = open();
        assertEquals("HIGH LIMIT: 100%", text(setting, R.id.txt_max));
        assertEquals("LOW LIMIT: 8%", text(setting, R.id.txt_min));
        assertFalse(((CheckBox) setting.findViewById(R.id.chk_low)).isChecked());

        ((SeekBar) setting.findViewById(R.id.seek_max)).setProgress(90);
        ((SeekBar) setting.findViewById(R.id.seek_min)).setProgress(20);
        // The click toggles the box and fires its listener, which saves the flag.
        setting.findViewById(R.id.chk_low).performClick();
        // Any TinyDB reads the same default preferences the screen wrote.
        TinyDB db = new TinyDB(setting);
        assertEquals(90, db.getInt(Constants.MAX_BATTERY, 100));
        assertEquals(20, db.getInt(Constants.MIN_BATTERY, 8));
        assertTrue(db.getBoolean("isLowRun", false));

        // A second screen must load what the first one saved.
        setting = open();
        assertEquals(90, ((SeekBar) setting.findViewById(R.id.seek_max)).getProgress());
        assertEquals("LOW LIMIT: 20%", text(setting, R.id.txt_min));
        assertTrue(((CheckBox) setting.findViewById(R.id.chk_low)).isChecked());
    }

    @Test
    public void pickedSoundIsSavedAndNoneMeansBuiltIn() {
        Setting setting = open();
        setting.findViewById(R.id.txt_ring).performClick();
        Intent picker = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));

        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // receiveResult delivers the answer to onActivityResult with the request code the picker
        // was started with.
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        TinyDB db = new TinyDB(setting);
        assertEquals(sound.toString(), db.getString(Constants.MAX_RING));

        // An intent with no picked URI, as the picker's None gives, clears the saved sound to "".
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals("", db.getString(Constants.MAX_RING));
    }

    @Test
    public void backBringsHomeAgain() {
        Setting setting = open();
        // Called directly, as the back key would.
        setting.onBackPressed();
        assertEquals(Home.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }
}
