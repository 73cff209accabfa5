/*
 * Decodes camera JPEGs on a background HandlerThread and reports each finished picture back on a
 * caller-supplied thread. queueImage posts the bytes to a handler created in onLooperPrepared;
 * that handler decodes them, scales them down in the lite version, stores the result and its size
 * in GlobalParameter, then posts a call to the Listener through mResponseHandler. The thread must
 * be started before queued images are handled.
 */
package com.mivolix.prezencam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * The Looper thread is created by the HandlerThread base class when start() is called.
 */
public class ImageProcessThread extends HandlerThread {
    private static final String TAG = "ImageProcessThread";
    Context mContext;
    private static final String THREAD_NAME = "ImageProcessThread";

    /**
     * Only message kind; its obj carries the JPEG bytes.
     */
    private static final int MESSAGE_IMAGE = 0;

    Listener mListener;
    /**
     * Handler for the thread on which onImageProcessed is run.
     */
    Handler mResponseHandler;
    /**
     * Volatile because onLooperPrepared sets it on this thread while queueImage reads it from the
     * caller's thread.
     */
    private volatile Handler mRequestHandler;

    /**
     * onImageProcessed carries no data; the listener reads the new picture from
     * GlobalParameter.bitmap_cropped.
     */
    public interface Listener {
        void onImageProcessed();
    }

    public ImageProcessThread(Context context, Handler responseHandler) {
        super(THREAD_NAME);
        mContext = context;
        mResponseHandler = responseHandler;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Hands one camera JPEG to this thread. A picture that comes before the thread's looper is
     * ready is dropped; the camera sends the next one.
     */
    public void queueImage(byte[] jpeg) {
        // Read into a local once, so the null check and the send use the same handler.
        Handler handler = mRequestHandler;
        if (handler != null) {
            handler.obtainMessage(MESSAGE_IMAGE, jpeg).sendToTarget();
        }
    }

    /*****************************************************************************
     * Handler Class
     ****************************************************************************/
    private static class ImageHandler extends Handler {
        Context mContext;

        ImageHandler(Context context) {
           mContext = context;
        }

        /**
         * Decodes the JPEG into GlobalParameter.bitmap_cropped, the current camera picture, scaled
         * down to fit lite_max_width x lite_max_height while is_lite_version.
         */
        void processImage(byte[] src) {
            // Yields null for bytes that are not a decodable image; the earlier picture stays in
            // place.
            Bitmap bitmap = BitmapFactory.decodeByteArray(src, 0, src.length);
            if (bitmap == null)
                return;
            if (GlobalParameter.is_lite_version) {
                // Smaller of the two fit ratios, so the whole picture fits both limits while
                // keeping its aspect ratio.
                float scale = Math.min((float) GlobalParameter.lite_max_width / bitmap.getWidth(),
                        (float) GlobalParameter.lite_max_height / bitmap.getHeight());
                // Only shrinks: a picture already within the limits, such as 640x480, keeps its
                // size.
                if (scale < 1) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true);
                }
            }
            GlobalParameter.image_width = bitmap.getWidth();
            GlobalParameter.image_height = bitmap.getHeight();
            GlobalParameter.bitmap_cropped = bitmap;
        }
    }

    @Override
    protected void onLooperPrepared() {
        // Made here so that the handler runs on this thread's looper
        mRequestHandler = new ImageHandler(mContext) {
            @Override
            public void handleMessage(Message msg) {
                // Runs on this thread, so decoding stays off the response thread.
                processImage((byte[]) msg.obj);
                // Posted rather than called directly, so the listener runs on the response
                // handler's thread and after bitmap_cropped is set.
                mResponseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null)
                            mListener.onImageProcessed();
                    }
                });
            }
        };
    }
}
