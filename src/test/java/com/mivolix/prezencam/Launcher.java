/*
 * The start: runs the app with Robolectric as the phone, outside the normal test run.
 *   mvn test -Dtest=Launcher -Dseconds=120
 * Sets up the camera's stand-in, starts MainActivity, makes the preview surface available, hands
 * the app's picture path a picture once a second as the camera would, prints what the main screen
 * shows and the two ports, and keeps the main looper running for the given seconds.
 */
package com.mivolix.prezencam;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.TextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        long seconds = Long.parseLong(System.getProperty("seconds", "60"));
        ActivityController<MainActivity> controller = TestApp.startMain();
        MainActivity activity = controller.get();
        final MainFragment main = TestApp.mainFragment(controller);
        CameraStandIn.surfaceAvailable((TextureView) main.getView().findViewById(R.id.textureView));

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            int frame;

            @Override
            public void run() {
                int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
                main.mCameraOperation.mImageProcessThread.queueImage(CameraStandIn.jpeg(1920, 1080, colors[frame++ % 3]));
                handler.postDelayed(this, 1000);
            }
        });

        Menu menu = shadowOf(activity).getOptionsMenu();
        System.out.println("Main screen: " + activity.getTitle());
        for (int i = 0; i < menu.size(); i++)
            System.out.println("  menu: " + menu.getItem(i).getTitle());
        System.out.println("Web access: http://localhost:" + MyHTTPD.PORT + "/hello (passcode " + GlobalParameter.wifi_passcode + ")");
        System.out.println("PC viewer server: port " + GlobalParameter.TCP_SERVER_PORT);
        System.out.println("Running for " + seconds + " s");

        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("Pictures taken: " + GlobalParameter.IMAGES_PRODUCED);
        TestApp.stop(controller);
    }
}
