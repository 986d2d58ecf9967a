/*
 * Lets the user set the high and low battery limits, the low-alarm switch and the alarm sound, and
 * stores each in TinyDB the moment it changes. onCreate loads the saved values into the views,
 * shows them, then attaches the listeners. A shared LimitListener writes a bar's value under its
 * key, and the checkbox writes its flag. A tap on the sound label opens the system ringtone
 * picker, whose answer comes back through onActivityResult. After each change, showValues rebuilds
 * all three labels.
 */
package com.mirevik.alarmtheftpro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirevik.alarmtheftpro.R;
import com.mirevik.alarmtheftpro.util.Constants;
import com.mirevik.alarmtheftpro.util.TinyDB;

/**
 * Edits what BgService reads on every battery update: the high and low limits, the low alarm
 * switch ("isLowRun") and the alarm sound. Each change is saved at once.
 */
public class Setting extends Activity {
    /**
     * Request code that ties the picker's answer to this screen; onActivityResult ignores any
     * other code.
     */
    static final int PICK_RING = 1;

    TinyDB db;
    /**
     * The activity itself, used as the Context for TinyDB and for the Home intent.
     */
    Context context = Setting.this;
    TextView title, txtMax, txtMin, txtRing;
    SeekBar seekMax, seekMin;
    CheckBox chkLow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        db = new TinyDB(context);
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");

        title = (TextView) findViewById(R.id.txt_title);
        txtMax = (TextView) findViewById(R.id.txt_max);
        txtMin = (TextView) findViewById(R.id.txt_min);
        txtRing = (TextView) findViewById(R.id.txt_ring);
        seekMax = (SeekBar) findViewById(R.id.seek_max);
        seekMin = (SeekBar) findViewById(R.id.seek_min);
        chkLow = (CheckBox) findViewById(R.id.chk_low);

        title.setTypeface(custom_font);
        txtMax.setTypeface(custom_font);
        txtMin.setTypeface(custom_font);
        txtRing.setTypeface(custom_font);
        chkLow.setTypeface(custom_font);

        // Saved values first, then the listeners, so that showing them saves nothing.
        seekMax.setProgress(db.getInt(Constants.MAX_BATTERY, 100));
        // Unset keys fall back to 100 and 8, so a fresh install shows HIGH LIMIT: 100% and LOW
        // LIMIT: 8%.
        seekMin.setProgress(db.getInt(Constants.MIN_BATTERY, 8));
        chkLow.setChecked(db.getBoolean("isLowRun", false));
        showValues();

        // One listener class serves both bars; only the preference key it writes differs.
        seekMax.setOnSeekBarChangeListener(new LimitListener(Constants.MAX_BATTERY));
        seekMin.setOnSeekBarChangeListener(new LimitListener(Constants.MIN_BATTERY));

        chkLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                db.putBoolean("isLowRun", isChecked);
            }
        });

        // Android's own picker of alarm sounds, opened at the saved one.
        txtRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getString yields "" when nothing is saved, so the picker then gets null as the
                // existing URI rather than a parsed empty string.
                String ring = db.getString(Constants.MAX_RING);
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // TYPE_ALARM limits the picker's list to alarm sounds.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                        ring.isEmpty() ? null : Uri.parse(ring));
                startActivityForResult(intent, PICK_RING);
            }
        });
    }

    /**
     * The limit labels come from the bars' current progress, not from storage, so they match what
     * the bars show during a drag. The sound label prints the saved URI string as it is, or
     * BUILT-IN when it is "".
     */
    private void showValues() {
        txtMax.setText("HIGH LIMIT: " + seekMax.getProgress() + "%");
        txtMin.setText("LOW LIMIT: " + seekMin.getProgress() + "%");
        String ring = db.getString(Constants.MAX_RING);
        txtRing.setText("ALARM SOUND: " + (ring.isEmpty() ? "BUILT-IN" : ring));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a PICK_RING answer with RESULT_OK and non-null data is handled, so backing out of
        // the picker leaves the saved sound as it was.
        super.onActivityResult(requestCode, resultCode, data);
        // "None" gives no URI: "" makes BgService play the built-in tone.
        if (requestCode == PICK_RING && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            db.putString(Constants.MAX_RING, uri == null ? "" : uri.toString());
            showValues();
        }
    }

    // Home finished itself when it opened this screen, so it is started again.
    @Override
    public void onBackPressed() {
        startActivity(new Intent(context, Home.class));
        // finish removes this screen, so back pressed on Home does not come back here.
        finish();
    }

    /**
     * Saves one bar's progress under the key given at construction, then refreshes the labels.
     */
    private class LimitListener implements SeekBar.OnSeekBarChangeListener {
        private final String key;

        LimitListener(String key) {
            this.key = key;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is not checked, so a setProgress call from code saves just as a drag does,
            // and a drag writes on each step it reports.
            db.putInt(key, progress);
            showValues();
        }

        /**
         * Touch start and stop need no action, because saving happens on every progress change.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
