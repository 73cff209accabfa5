package com.mivolix.prezencam;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * A background thread with its own Looper, built so image work can be taken off the UI thread.
 * Results go back through mResponseHandler, the handler given at construction.
 */
public class ImageProcessThread extends HandlerThread {
    private static final String TAG = "ImageProcessThread";
    Context mContext;
    private static final String THREAD_NAME = "ImageProcessThread";

    Listener mListener;
    Handler mResponseHandler;

    public interface Listener {
        void onImageProcessed();
    }

    public ImageProcessThread(Context context, Handler responseHandler) {
        super(THREAD_NAME);
        mContext = context;
        mResponseHandler = responseHandler;
    }

    /**
     * The listener is a plain field with no synchronization, so set it before the thread starts
     * posting results.
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /*****************************************************************************
     * Handler Class
     ****************************************************************************/
    private static class ImageHandler extends Handler {
        Context mContext;

        ImageHandler(Context context) {
           mContext = context;
        }

        void processImage(byte[] src) {
        }
    }

    @Override
    protected void onLooperPrepared() {
    }
}
