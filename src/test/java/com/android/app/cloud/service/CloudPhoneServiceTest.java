/*
 * Checks that starting CloudPhoneService copies the boolean logEnable extra into the static
 * LogUtil.logEnabled flag. A start without the extra leaves the flag as the previous start set it.
 */
package com.android.app.cloud.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melletro.muter.util.LogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudPhoneServiceTest {
    @Test
    public void logEnableExtraSetsLoggingAndItsAbsenceKeepsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudPhoneService.class);
        LogUtil.logEnabled = true;
        Robolectric.buildService(CloudPhoneService.class, new Intent(intent).putExtra("logEnable", false)).create().startCommand(0, 1);
        assertFalse(LogUtil.logEnabled);
        // No extra here, so the false left by the previous start must survive, which is why the
        // order of the three starts matters.
        Robolectric.buildService(CloudPhoneService.class, intent).create().startCommand(0, 2);
        assertFalse(LogUtil.logEnabled);
        Robolectric.buildService(CloudPhoneService.class, new Intent(intent).putExtra("logEnable", true)).create().startCommand(0, 3);
        assertTrue(LogUtil.logEnabled);
    }
}
