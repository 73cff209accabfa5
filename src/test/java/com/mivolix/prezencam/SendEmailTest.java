/*
 * Runs SendEmailAsyncTask against a local GreenMail SMTP server with one user. setUp points
 * GlobalParameter's mail settings at that server, gives two recipients and sets a 64 by 48 green
 * picture as the cropped bitmap to attach. The test sends with the right password and checks the
 * received messages, subject, attachment name and image size, then sends with a wrong password and
 * checks that nothing more arrives.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

@RunWith(RobolectricTestRunner.class)
public class SendEmailTest {
    private GreenMail greenMail;

    @Before
    public void setUp() {
        // Port 3025 must match the smtp_port set below.
        greenMail = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP));
        greenMail.setUser("cam@example.com", "cam@example.com", "secret");
        greenMail.start();
        GlobalParameter.init();
        GlobalParameter.smtp_host = "localhost";
        GlobalParameter.smtp_port = 3025;
        GlobalParameter.gmail_address = "cam@example.com";
        // Two comma-separated recipients, so one send yields two received messages.
        GlobalParameter.email_address = "owner@example.com, second@example.com";
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        GlobalParameter.bitmap_cropped = picture;
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private static String send() throws Exception {
        // get waits up to 30 seconds for the background result; idling the main looper afterwards
        // runs onPostExecute, which Robolectric queues there.
        String result = new SendEmailAsyncTask().execute().get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void noticeArrivesWithThePictureAndAWrongPasswordIsNotSent() throws Exception {
        GlobalParameter.gmail_password = "secret";
        assertEquals("Email Sent", send());

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        assertTrue(received[0].getSubject().contains("detected an object"));
        BodyPart attachment = ((MimeMultipart) received[0].getContent()).getBodyPart(1);
        // The name ends in "_email_", eight date digits, six time digits and ".jpg".
        assertTrue(attachment.getFileName().matches(".*_email_\\d{8}_\\d{6}\\.jpg"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        attachment.getInputStream().transferTo(bytes);
        // Decoding back to 64 by 48 shows the picture was attached at its own size.
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        assertEquals(64, decoded.getWidth());
        assertEquals(48, decoded.getHeight());

        GlobalParameter.gmail_password = "wrong";
        assertEquals("Email Not Sent", send());
        // Still two: the server refused the wrong password, and the task reports it as not sent.
        assertEquals(2, greenMail.getReceivedMessages().length);
    }
}
