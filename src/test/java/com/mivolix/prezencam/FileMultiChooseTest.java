/*
 * Tests the multi-file chooser and the viewer login through TestViewer. selectAndSend opens the
 * chooser, enters a folder under the root, selects two rows in a given order and presses send. The
 * tests check that files arrive in the order they were picked even when the screen leaves the
 * folder during the send, that a cancel from the viewer stops the queue after the current file,
 * and that a wrong passcode closes the connection without counting a viewer as logged in.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.SocketTimeoutException;

@RunWith(RobolectricTestRunner.class)
public class FileMultiChooseTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        TestApp.stop(main);
    }

    /**
     * Returns the chooser so a test can keep using it; the folder row needs its "+ " prefix, while
     * the two files are matched by the text passed in.
     */
    private Activity selectAndSend(String folder, String first, String second) {
        Activity activity = Robolectric.buildActivity(FileMultiChooseActivity.class).setup().get();
        activity.findViewById(R.id.goRootButton).performClick();
        FileChooseTest.row(activity, "+ " + folder).performClick();
        FileChooseTest.row(activity, first).performClick();
        FileChooseTest.row(activity, second).performClick();
        activity.findViewById(R.id.sendToPCButton).performClick();
        return activity;
    }

    @Test
    public void selectedFilesArriveOneByOneInOrderEvenAfterLeavingTheFolder() throws Exception {
        main = TestApp.startMain();
        File folder = new File(FileChooseTest.root(main.get()), "several");
        byte[] one = TestViewer.write(new File(folder, "one.txt"), 3000);
        // larger than the socket buffers, so that the folder is left while it is still being sent
        byte[] two = TestViewer.write(new File(folder, "two.bin"), 16 << 20);
        try (TestViewer viewer = TestViewer.login()) {
            // two.bin is picked first, so it must arrive first even though one.txt is much
            // smaller.
            Activity activity = selectAndSend("several", "two.bin", "one.txt");
            // Waits until sending has started, so the move up below happens mid-transfer.
            TestApp.waitFor(() -> GlobalParameter.request_send_file_to_pc);
            activity.findViewById(R.id.moveUpButton).performClick();
            // Reading both files in full and in order shows the queue kept working after the
            // folder was left.
            assertArrayEquals(two, viewer.file("two.bin"));
            assertArrayEquals(one, viewer.file("one.txt"));
        }
    }

    @Test
    public void cancelFromTheViewerStopsTheQueue() throws Exception {
        main = TestApp.startMain();
        File folder = new File(FileChooseTest.root(main.get()), "cancelled");
        // larger than the socket buffers, so that the cancel comes while it is still being sent
        TestViewer.write(new File(folder, "big.bin"), 16 << 20);
        TestViewer.write(new File(folder, "small.txt"), 10);
        try (TestViewer viewer = TestViewer.login()) {
            selectAndSend("cancelled", "big.bin", "small.txt");
            // Only the header is read, so most of big.bin is still unsent when the cancel goes
            // out.
            long length = viewer.fileHeader("big.bin");
            viewer.cancel();
            // The current file is still delivered whole after the cancel; only the rest of the
            // queue is dropped.
            viewer.in.readFully(new byte[(int) length]);
            // Any byte arriving within 1.5 s would be the start of small.txt.
            viewer.socket.setSoTimeout(1500);
            try {
                viewer.in.read();
                fail("a second file was sent");
            } catch (SocketTimeoutException expected) {
            }
            assertFalse(GlobalParameter.request_send_file_to_pc);
        }
    }

    @Test
    public void wrongPasscodeIsRefused() throws Exception {
        main = TestApp.startMain();
        try (TestViewer viewer = new TestViewer("wrong-passcode")) {
            // -1 is end of stream: the app closed the connection without sending its device name.
            assertEquals(-1, viewer.in.read());
            assertFalse(GlobalParameter.run_state);
            assertFalse(GlobalParameter.tcp_login_pass);
        }
        // A correct login afterwards shows the server still accepts viewers, and closing it must
        // clear run_state again.
        TestViewer.login().close();
        TestApp.waitFor(() -> !GlobalParameter.run_state);
    }
}
