/*
 * Checks that a boot-completed broadcast starts BgService only when monitoring was left on in
 * TinyDB.
 */
package com.mirevik.alarmtheftpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mirevik.alarmtheftpro.util.Constants;
import com.mirevik.alarmtheftpro.util.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceStarterTest {

    private void boot(Application app) {
        // setPackage limits the broadcast to this app's receivers, and idling the looper delivers
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsTheServiceOnlyWhileMonitoring() {
        Application app = RuntimeEnvironment.getApplication();
        boot(app);
        // Fresh preferences have IS_SET unset, which reads as off, so nothing starts.
        assertNull(shadowOf(app).getNextStartedService());

        new TinyDB(app).putBoolean(Constants.IS_SET, true);
        boot(app);
        assertEquals(BgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
