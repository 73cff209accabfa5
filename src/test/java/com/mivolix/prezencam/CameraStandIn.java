/*
 * Stand-in for the phone's camera (a device, not rebuilt): one back camera on Robolectric's
 * ShadowCameraManager with a few JPEG sizes, and the camera permission granted. Also makes the
 * JPEG pictures that the launcher and the tests hand to the app's picture path.
 */
package com.mivolix.prezencam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.TextureView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.ByteArrayOutputStream;

class CameraStandIn {
    /** HAL pixel format of JPEG (BLOB); ImageFormat.JPEG is not taken by the builder. */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;

    static final Size[] JPEG_SIZES = {
            new Size(1024, 576), new Size(1920, 1080), new Size(2560, 1440), new Size(3840, 2160)};

    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : JPEG_SIZES)
            map.addOutputSize(HAL_PIXEL_FORMAT_BLOB, size);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** What the system does once the preview surface exists: Robolectric never calls it. */
    static void surfaceAvailable(TextureView textureView) {
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
    }

    static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
