/*
 * Starts the main screen, feeds the picture path a blue 1920x1080 JPEG until a picture is
 * produced, then requests pages from the app's web server: /hello, the root form, a wrong passcode
 * and the right passcode, which returns the picture. request sends a GET, or a POST with a form
 * body when one is given, and returns the body bytes.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.TextureView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebAccessTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        TestApp.stop(main);
    }

    @Test
    public void helloFormAndPictureWithThePasscode() throws Exception {
        main = TestApp.startMain();
        final MainFragment fragment = TestApp.mainFragment(main);
        CameraStandIn.surfaceAvailable((TextureView) fragment.getView().findViewById(R.id.textureView));
        final byte[] jpeg = CameraStandIn.jpeg(1920, 1080, Color.BLUE);
        // The JPEG is queued on every poll until a picture is produced, so a frame handed over too
        // early is simply repeated.
        TestApp.waitFor(() -> {
            fragment.mCameraOperation.mImageProcessThread.queueImage(jpeg);
            return GlobalParameter.IMAGES_PRODUCED > 0;
        });

        assertTrue(new String(request("/hello", null), StandardCharsets.UTF_8).contains("Hello World"));
        assertTrue(new String(request("/", null), StandardCharsets.UTF_8).contains("name=\"user-password\""));
        // A wrong passcode gets the form again instead of the picture.
        assertTrue(new String(request("/", "user-password=wrong"), StandardCharsets.UTF_8).contains("<form"));

        byte[] picture = request("/", "user-password=" + GlobalParameter.wifi_passcode);
        Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        // The 1920x1080 frame comes back as 720x405, the same 16:9 ratio (1920 / 1080 = 720 /
        // 405).
        assertEquals(720, bitmap.getWidth());
        assertEquals(405, bitmap.getHeight());
        // The centre pixel must be strongly blue and barely red, showing it is the queued frame.
        int pixel = bitmap.getPixel(360, 200);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    private static byte[] request(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + MyHTTPD.PORT + path).openConnection();
        // With a form, setDoOutput turns the request into a POST carrying the url-encoded body.
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException on an error status, so a failed request fails the
        // test.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toByteArray();
        }
    }
}
