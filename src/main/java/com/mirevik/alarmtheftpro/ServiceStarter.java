/*
 * Broadcast receiver that starts BgService when monitoring is switched on in the stored settings,
 * and otherwise ignores the broadcast.
 */
package com.mirevik.alarmtheftpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirevik.alarmtheftpro.util.Constants;
import com.mirevik.alarmtheftpro.util.TinyDB;

public class ServiceStarter extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("ServiceStarter", "received");

        TinyDB db = new TinyDB(context);
        // A missing IS_SET value counts as off.
        if (db.getBoolean(Constants.IS_SET, false)) {
            Intent batteryLevelIntent = new Intent(context, BgService.class);
            context.startService(batteryLevelIntent);
        }
    }

}
