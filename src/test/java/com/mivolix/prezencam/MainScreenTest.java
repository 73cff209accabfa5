/*
 * Starts the main screen and checks that each of five menu items starts its own screen, which
 * builds with its fragment view, and that settings saved before start are loaded into
 * GlobalParameter.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        TestApp.stop(main);
    }

    @Test
    public void menuOpensEachScreen() {
        main = TestApp.startMain();
        // items and screens pair up by index.
        int[] items = {R.id.menu_item_wifi_setting, R.id.menu_item_camera_setting, R.id.menu_item_md_region,
                R.id.menu_item_send_file, R.id.menu_item_send_files};
        Class<?>[] screens = {ConfigActivity.class, ConfigCameraActivity.class, MDRegionActivity.class,
                FileChooseActivity.class, FileMultiChooseActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(main.get()).clickMenuItem(items[i]));
            // Robolectric records the intent rather than launching it, so the test builds the
            // screen from that intent itself.
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            ActivityController<SingleFragmentActivity> screen =
                    Robolectric.buildActivity((Class<SingleFragmentActivity>) screens[i], intent).setup();
            // Each screen hosts its content as a fragment in fragmentContainer; a view there shows
            // the fragment was created.
            assertNotNull(screen.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView());
            // Stopped each round so the five screens are not alive at once.
            TestApp.stop(screen);
        }
    }

    @Test
    public void savedSettingsAreLoadedAtStart() {
        SOPCParameterLocalStore store = new SOPCParameterLocalStore(RuntimeEnvironment.getApplication());
        store.setWifiPasscode("saved-passcode");
        store.setRecordingTypeIndex(2);
        boolean[][] region = new boolean[8][16];
        region[3][5] = true;
        GlobalParameter.motion_detection_region = region;
        store.setMotionDetectionRegion(region);
        // Cleared so the region seen after start can only come from the saved settings.
        GlobalParameter.motion_detection_region = null;

        main = TestApp.startMain();

        assertEquals("saved-passcode", GlobalParameter.wifi_passcode);
        assertEquals(2, GlobalParameter.recording_type_index);
        assertTrue(GlobalParameter.motion_detection_region[3][5]);
        assertFalse(GlobalParameter.motion_detection_region[3][6]);
        // The main fragment flags itself as running once the screen is set up.
        assertTrue(GlobalParameter.main_fragment_is_running);
    }
}
