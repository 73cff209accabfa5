/*
 * Drives the settings screen through three presses of its OK button and checks what each press
 * leaves on screen, in GlobalParameter and in the shared preferences. An empty passcode is
 * replaced by a fixed default and its label turns orange. A three-character passcode is padded to
 * eight characters, nothing is stored and the screen stays open. A valid passcode with changed
 * power and checkbox settings is copied to both GlobalParameter and the preferences, and the
 * screen navigates up to MainActivity, which ShadowNavigateUp records.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestApp.ShadowNavigateUp.class)
public class ConfigTest {

    @Test
    public void passcodeIsCorrectedUnsavedThenValidSettingsAreSavedAndScreenGoesUp() {
        // GlobalParameter is static state shared by every test, so it is reset before the activity
        // reads it.
        GlobalParameter.init();
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        EditText passcode = activity.findViewById(R.id.wifi_passcode_editText);
        TextView label = activity.findViewById(R.id.wifi_passcode_textView);
        // Opens the same preferences file that SOPCParameterLocalStore writes, so the test sees
        // exactly what the screen saved.
        SharedPreferences prefs = activity.getSharedPreferences(SOPCParameterLocalStore.SP_NAME, Context.MODE_PRIVATE);

        passcode.setText("");
        activity.findViewById(R.id.setting_ok_button).performClick();
        assertEquals("a1b2c3d4", passcode.getText().toString());
        // The orange label marks the passcode as one the screen corrected.
        assertEquals(activity.getResources().getColor(R.color.sop_orange), label.getCurrentTextColor());

        passcode.setText("abc");
        activity.findViewById(R.id.setting_ok_button).performClick();
        // "abc" is too short, so the screen pads it to eight characters and keeps the typed
        // prefix; the next checks show a corrected passcode is neither saved nor allows the screen
        // to close.
        assertEquals(8, passcode.getText().length());
        assertTrue(passcode.getText().toString().startsWith("abc"));
        assertFalse(prefs.contains("wifiPasscode"));
        assertFalse(activity.isFinishing());

        // Nine characters pass; power and both checkboxes are moved off their current values so
        // each save can be seen on its own.
        passcode.setText("goodpass9");
        ((RadioButton) activity.findViewById(R.id.wifi_power_50per_radioButton)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.auto_detect_app_orientation_checkBox)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.enable_higher_video_frame_rate_checkBox)).setChecked(false);
        activity.findViewById(R.id.setting_ok_button).performClick();

        assertEquals("goodpass9", GlobalParameter.wifi_passcode);
        // The 50% power button is stored as mode 4, both in GlobalParameter and under
        // wifiBatterySavingMode.
        assertEquals(4, GlobalParameter.wifi_battery_saving_mode);
        assertFalse(GlobalParameter.auto_detect_app_orientation);
        // The higher frame rate checkbox is the one held in server_support_image_is_video.
        assertFalse(GlobalParameter.server_support_image_is_video);
        assertEquals("goodpass9", prefs.getString("wifiPasscode", null));
        assertEquals(4, prefs.getInt("wifiBatterySavingMode", -1));
        assertFalse(prefs.getBoolean("autoDetectAppOrientation", true));
        assertFalse(prefs.getBoolean("serverSupportImageIsVideo", true));
        // The screen leaves through navigateUpTo with FLAG_ACTIVITY_CLEAR_TOP, so an existing
        // MainActivity is brought to the front rather than a new one stacked on top.
        assertEquals(MainActivity.class.getName(), TestApp.ShadowNavigateUp.upIntent.getComponent().getClassName());
        assertTrue((TestApp.ShadowNavigateUp.upIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
