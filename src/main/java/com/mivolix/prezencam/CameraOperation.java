/*
 * Drives the camera for a screen: shows the preview of the first camera that is not front facing
 * on the screen's TextureView, and hands every JPEG of an ImageReader in the same capture session
 * to an ImageProcessThread, which turns it into GlobalParameter.bitmap_cropped.
 */
package com.mivolix.prezencam;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Camera use spans one onResume/onPause pair. onResume makes the threads and opens the camera,
 * either at once or when the preview surface appears; the device callback builds the session, and
 * onPause closes everything and stops the threads. The thread fields are replaced on each
 * onResume, so onPause stops only the latest pair.
 */
public class CameraOperation {
    private static final String TAG = "CameraOperation";

    private final Context mContext;
    private final TextureView mTextureView;

    /**
     * The device callbacks, the session callbacks and the ImageReader listener all run on this
     * thread's looper.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    /**
     * A new processing thread is made on every resume; its listener counts each finished image in
     * GlobalParameter.IMAGES_PRODUCED.
     */
    ImageProcessThread mImageProcessThread;

    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private ImageReader mImageReader;
    /**
     * Set before openCamera on both paths of onResume, and read later by createCaptureSession to
     * wrap the preview Surface.
     */
    private SurfaceTexture mPreviewTexture;

    public CameraOperation(Context context, View rootView) {
        mContext = context;
        mTextureView = rootView.findViewById(R.id.textureView);
    }

    public void onResume() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());

        mImageProcessThread = new ImageProcessThread(mContext, new Handler(Looper.getMainLooper()));
        mImageProcessThread.setListener(new ImageProcessThread.Listener() {
            @Override
            public void onImageProcessed() {
                GlobalParameter.IMAGES_PRODUCED++;
            }
        });
        mImageProcessThread.start();

        // A TextureView whose surface already exists, as after a pause, will not report it again,
        // so the camera opens at once; otherwise opening waits for onSurfaceTextureAvailable.
        if (mTextureView.isAvailable()) {
            mPreviewTexture = mTextureView.getSurfaceTexture();
            openCamera(mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    public void onPause() {
        // Closing runs from session to device to reader, the reverse of building them. Each field
        // is nulled so that a session configured later sees the device gone.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        // quitSafely lets messages already queued finish and then ends the looper; it does not
        // wait for the thread to end.
        mBackgroundThread.quitSafely();
        mImageProcessThread.quitSafely();
    }

    /**
     * Only availability does any work; size changes are ignored, and returning true from
     * onSurfaceTextureDestroyed lets the TextureView release the surface itself.
     */
    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            mPreviewTexture = surface;
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Opens the first camera in getCameraIdList order that is not front facing. width and height
     * reach the size choice but do not change it. With no such camera nothing opens and nothing is
     * logged.
     */
    private void openCamera(int width, int height) {
        // Without the permission nothing opens; the main screen asks for it.
        if (!MDRegionFragment.hasPermissions(mContext, Manifest.permission.CAMERA)) {
            Log.e(TAG, "no camera permission");
            return;
        }
        CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                // Skip front facing cameras, as ConfigCameraFragment does
                if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT)
                    continue;

                StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // The picture is never shown larger than the lite cap, so the JPEG size aims at it.
                Size jpegSize = chooseOptimalSizeWithTarget(map.getOutputSizes(ImageFormat.JPEG), width, height,
                        GlobalParameter.lite_max_width, GlobalParameter.lite_max_height);
                // With room for only two images and acquireLatestImage in the listener, the reader
                // never holds a backlog of older JPEGs.
                mImageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 2);
                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

                // This only starts opening; the device arrives in mStateCallback.onOpened on the
                // background thread, which goes on to build the session.
                cameraManager.openCamera(cameraId, mStateCallback, mBackgroundHandler);
                // Returning after the first match means at most one camera is opened per call.
                return;
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "camera not opened", e);
        }
    }

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // acquireLatestImage takes the newest image and closes any older ones waiting, so a
            // slow consumer gets fewer frames rather than a queue. It returns null when no image
            // is waiting.
            Image image = reader.acquireLatestImage();
            if (image == null)
                return;
            // A JPEG image has a single plane, and its buffer holds the compressed file bytes.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] jpeg = new byte[buffer.remaining()];
            buffer.get(jpeg);
            // The bytes are copied out before closing, so the image goes back to the reader at
            // once; an image kept open would hold one of its only two slots.
            image.close();
            mImageProcessThread.queueImage(jpeg);
        }
    };

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // The device is stored before the session is built, since createCaptureSession reads
            // mCameraDevice.
            mCameraDevice = camera;
            createCaptureSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // On disconnect or error the device is closed and dropped, and nothing here tries to
            // open it again.
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "camera error " + error);
            camera.close();
            mCameraDevice = null;
        }
    };

    private void createCaptureSession() {
        try {
            Surface previewSurface = new Surface(mPreviewTexture);
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(previewSurface);
            // Both surfaces are targets of the one repeating request, so every preview frame also
            // yields a JPEG in the reader.
            builder.addTarget(mImageReader.getSurface());
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // onPause may close and null the device while the session is still
                            // being configured; in that case the session is not kept and no
                            // request starts.
                            if (mCameraDevice == null)
                                return;
                            mCaptureSession = session;
                            try {
                                // No capture callback is passed; the frames are used only through
                                // the two surfaces.
                                session.setRepeatingRequest(builder.build(), null, mBackgroundHandler);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "preview not started", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "capture session not configured");
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "capture session not created", e);
        }
    }

    /**
     * The angle in degrees by which the sensor is turned against the display: a back camera with
     * SENSOR_ORIENTATION 90 on a display at ROTATION_0 gives 90. displayRotation is one of the
     * Surface.ROTATION_ constants (0..3, a quarter turn each).
     */
    static int sensorToDeviceRotation(CameraCharacteristics cameraCharacteristics, int displayRotation) {
        int sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // displayRotation 0..3 becomes 0, 90, 180 or 270 degrees.
        int deviceOrientation = displayRotation * 90;
        // A front camera is mirrored, so it turns the other way
        if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT)
            deviceOrientation = -deviceOrientation;
        // Adding 360 keeps the result in 0..359, because Java's % keeps the sign of the dividend.
        // A back sensor at 90 with ROTATION_270 gives 90 - 270 = -180, and (-180 + 360) % 360 =
        // 180.
        return (sensorOrientation - deviceOrientation + 360) % 360;
    }

    /**
     * Returns the choice closest to targetWidth x targetHeight, measured as the sum of the
     * differences of width and height; the first of equally close choices wins. width and height
     * are the display's size turned to the sensor; the target is already given in that orientation,
     * so they do not change the choice.
     */
    static Size chooseOptimalSizeWithTarget(Size[] choices, int width, int height, int targetWidth, int targetHeight) {
        // choices must hold at least one size, because an empty array fails on choices[0]. Since
        // bestDistance starts at MAX_VALUE, the first option always replaces it.
        Size best = choices[0];
        int bestDistance = Integer.MAX_VALUE;
        for (Size option : choices) {
            // Example: for a target of 1100x620, 1024x576 is 76 + 44 = 120 off and 1920x1080 is
            // 820 + 460 = 1280 off, so 1024x576 is kept.
            int distance = Math.abs(option.getWidth() - targetWidth) + Math.abs(option.getHeight() - targetHeight);
            // The strict comparison keeps the earlier of two equal distances.
            if (distance < bestDistance) {
                best = option;
                bestDistance = distance;
            }
        }
        return best;
    }
}
