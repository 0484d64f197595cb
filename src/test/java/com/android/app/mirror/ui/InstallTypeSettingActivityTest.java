/*
 * Drives InstallTypeSettingActivity through its cloud switch and radio group, then checks what it
 * stores, broadcasts and shows when opened again. Turning the switch on reveals the radio group
 * and sets a flag in app_info. Choosing check_cloud_app stores 1 as first_launch_app_type.
 * Together the two steps send two broadcasts with the package-prefixed action. A fresh instance
 * restores both controls from storage and sends nothing.
 */
package com.android.app.mirror.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import com.melletro.muter.R;
import com.melletro.muter.common.SpM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallTypeSettingActivityTest {
    @Test
    public void choicesAreStoredAnnouncedAndShownAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // The action is built from the application's package name, so it matches whatever package
        // the test build runs under.
        String action = app.getPackageName() + ".action.check.cloud.show";
        InstallTypeSettingActivity screen = Robolectric.buildActivity(InstallTypeSettingActivity.class).setup().get();
        Switch cloudSwitch = screen.findViewById(R.id.cloud_show_switch);
        assertFalse(cloudSwitch.isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.rg_show_type).getVisibility());

        cloudSwitch.setChecked(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rg_show_type).getVisibility());
        assertTrue(SpM.getBoolean(app, "app_info", "wechat_dialog_for_cloud_", false));
        screen.findViewById(R.id.check_cloud_app).performClick();
        assertEquals(1, SpM.getInt(app, "app_info", "first_launch_app_type", 0));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(action, sent.get(0).getAction());
        assertEquals(action, sent.get(1).getAction());

        InstallTypeSettingActivity again = Robolectric.buildActivity(InstallTypeSettingActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.cloud_show_switch)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.rg_show_type).getVisibility());
        assertTrue(((RadioButton) again.findViewById(R.id.check_cloud_app)).isChecked());
        // Still two, so restoring the checked state on setup must not repeat the broadcasts.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
    }
}
