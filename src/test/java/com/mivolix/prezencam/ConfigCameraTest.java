/*
 * Runs ConfigCameraActivity against the single back camera of CameraStandIn. It checks the
 * picture-size steps, the picture-limit label with its space estimate, and the default limits
 * picked from free storage. setUp resets GlobalParameter and fixes the starting indices, so each
 * test begins at picture size 0, picture limit 2 and video limit 1.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigCameraTest {

    @Before
    public void setUp() {
        CameraStandIn.install();
        GlobalParameter.init();
        GlobalParameter.picture_size_index = 0;
        GlobalParameter.picture_number_limit_index = 2;
        GlobalParameter.video_number_limit_index = 1;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pictureSizeStepsThroughCameraSizesAndStopsAtTheLiteCap() {
        Activity activity = Robolectric.buildActivity(ConfigCameraActivity.class).setup().get();
        assertEquals("1024x576", text(activity, R.id.picture_size_textView));
        assertTrue(text(activity, R.id.available_storage_space_textView).endsWith("GB"));

        activity.findViewById(R.id.picture_size_plus_button).performClick();
        assertEquals(1, GlobalParameter.picture_size_index);
        assertEquals("1920x1080", text(activity, R.id.picture_size_textView));

        // A second plus press leaves the index at 1, shows the maximum toast, and the store keeps
        // index 1.
        activity.findViewById(R.id.picture_size_plus_button).performClick();
        assertEquals(1, GlobalParameter.picture_size_index);
        assertEquals("1920x1080", text(activity, R.id.picture_size_textView));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("1920x1080 is maximum for Lite Version"));
        assertEquals(1, new SOPCParameterLocalStore(activity).getPictureSizeIndex());

        activity.findViewById(R.id.picture_size_minus_button).performClick();
        assertEquals("1024x576", text(activity, R.id.picture_size_textView));
    }

    @Test
    public void pictureLimitLabelRoundsTheEstimate() {
        Activity activity = Robolectric.buildActivity(ConfigCameraActivity.class).setup().get();
        assertEquals("1000 (~0.5GB)", text(activity, R.id.picture_number_limit_textView));
        activity.findViewById(R.id.picture_size_plus_button).performClick();
        // The same limit of 1000 reads ~0.5GB at 1024x576 and ~1GB at 1920x1080, so the estimate
        // follows the picture size.
        assertEquals("1000 (~1GB)", text(activity, R.id.picture_number_limit_textView));
        // Two minus presses take the limit index from 2 down to 0.
        activity.findViewById(R.id.picture_number_limit_minus_button).performClick();
        activity.findViewById(R.id.picture_number_limit_minus_button).performClick();
        assertEquals("100 (~0.3GB)", text(activity, R.id.picture_number_limit_textView));
        // After two plus presses from index 0, the index is 1, as asserted below.
        activity.findViewById(R.id.picture_number_limit_plus_button).performClick();
        activity.findViewById(R.id.picture_number_limit_plus_button).performClick();
        assertEquals(1, GlobalParameter.picture_number_limit_index);
        assertEquals("500 (~0.5GB)", text(activity, R.id.picture_number_limit_textView));
    }

    @Test
    public void defaultLimitsFollowFreeSpaceThenTheLiteCap() {
        Context context = RuntimeEnvironment.getApplication();
        SOPCParameterLocalStore store = new SOPCParameterLocalStore(context);
        // Free space in units of 1000000 bytes, the same unit the expected index below is worked
        // out in.
        long freeMB = context.getExternalFilesDir(null).getUsableSpace() / 1000000;
        int picture = -1;
        // The expected picture index is the last limit whose value times 1.5 MB fits in half the
        // free space. For example, a value of 1000 needs 1500 MB, so at least 3000 MB free. If no
        // limit fits, it stays -1.
        for (int i = 0; i < GlobalParameter.picture_number_limit_values.length; i++)
            if (GlobalParameter.picture_number_limit_values[i] * 15L / 10L <= freeMB / 2)
                picture = i;
        // 100 is not a valid index, so the asserts pass only if the method writes both fields.
        GlobalParameter.picture_number_limit_index = 100;
        GlobalParameter.video_number_limit_index = 100;

        ConfigCameraFragment.select_default_picture_video_limit(context, store, null, null);

        // The picture index is expected to be at most 1, while video is expected at 1 both in
        // GlobalParameter and in the store.
        assertEquals(Math.min(picture, 1), GlobalParameter.picture_number_limit_index);
        assertEquals(1, GlobalParameter.video_number_limit_index);
        assertEquals(1, store.getVideoNumberLimitIndex());
    }
}
