/*
 * Checks two static helpers of CameraOperation under Robolectric: which JPEG size is chosen for a
 * target, and the sensor-to-display angle for back and front cameras built through
 * ShadowCameraCharacteristics.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CameraCharacteristics;
import android.util.Size;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class CameraOperationTest {

    @Test
    public void sizeChoiceAndSensorRotationRules() {
        Size[] sizes = CameraStandIn.JPEG_SIZES;
        // the landscape targets of picture sizes 0..3 of the camera-setting screen
        assertEquals(sizes[0], CameraOperation.chooseOptimalSizeWithTarget(sizes, 1080, 1920, 1100, 620));
        // 1920x1080 is 100 + 100 = 200 off the 1820x980 target, while 1024x576 is 796 + 404 = 1200
        // off, so sizes[1] wins; the 1080x1920 arguments play no part.
        assertEquals(sizes[1], CameraOperation.chooseOptimalSizeWithTarget(sizes, 1080, 1920, 1820, 980));
        assertEquals(sizes[2], CameraOperation.chooseOptimalSizeWithTarget(sizes, 1080, 1920, 2400, 1300));
        assertEquals(sizes[3], CameraOperation.chooseOptimalSizeWithTarget(sizes, 1080, 1920, 3740, 2060));
        // equally close: the first wins
        Size[] tie = {new Size(100, 100), new Size(300, 300)};
        // Both sizes are 200 off the 200x200 target, and the strict comparison keeps the first.
        assertEquals(tie[0], CameraOperation.chooseOptimalSizeWithTarget(tie, 0, 0, 200, 200));

        assertEquals(90, CameraOperation.sensorToDeviceRotation(camera(CameraCharacteristics.LENS_FACING_BACK, 90), Surface.ROTATION_0));
        assertEquals(0, CameraOperation.sensorToDeviceRotation(camera(CameraCharacteristics.LENS_FACING_BACK, 90), Surface.ROTATION_90));
        // Back sensor at 90 with ROTATION_270: (90 - 270 + 360) % 360 = 180.
        assertEquals(180, CameraOperation.sensorToDeviceRotation(camera(CameraCharacteristics.LENS_FACING_BACK, 90), Surface.ROTATION_270));
        // A front camera negates the display angle: (270 + 90 + 360) % 360 = 0.
        assertEquals(0, CameraOperation.sensorToDeviceRotation(camera(CameraCharacteristics.LENS_FACING_FRONT, 270), Surface.ROTATION_90));
    }

    /**
     * Sets only lens facing and sensor orientation, the two keys sensorToDeviceRotation reads.
     */
    private static CameraCharacteristics camera(int facing, int sensorOrientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        return characteristics;
    }
}
