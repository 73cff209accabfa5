/*
 * Tests the single-file chooser against the app's FileListProvider and a TestViewer socket. root
 * finds the provider's root folder, row lays out the RecyclerView and returns the visible row with
 * a given name text, and path and names read the folder shown and the provider's current listing.
 * The send test walks the send button through its three outcomes: no viewer connected, no file
 * selected, and a selected file received byte for byte. The browsing test builds a small folder
 * tree, cycles the sort menu items and checks order and size labels, then moves down, up and to
 * the root.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileChooseTest {
    /**
     * Main screen started by a test and stopped in tearDown; it stays null in tests that never
     * start it, which TestApp.stop accepts.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        TestApp.stop(main);
    }

    /**
     * Moves the shared provider to its root as a side effect, then returns the folder that root
     * stands for.
     */
    static File root(Activity activity) {
        FileListProvider provider = FileListProvider.get(activity);
        provider.moveToRoot();
        return new File(provider.getParentFileNode().getFilePath());
    }

    /** The row whose name text is the given one, as the screen shows it now. */
    static View row(Activity activity, String name) {
        // Runs pending main-looper work so the adapter holds the newest list before the views are
        // laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.file_chooser_recyclerView);
        // Robolectric gives the RecyclerView no size of its own, and without a layout it binds no
        // children; the 10000-pixel height lets every row of these small folders be bound at once.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Callers pass the text exactly as shown, for example "+ browse" for a folder and "-
            // photo.jpg" for a file in this screen.
            if (((TextView) child.findViewById(R.id.file_node_name_textView)).getText().toString().equals(name))
                return child;
        }
        // No match returns null, so a caller's performClick then fails with a
        // NullPointerException.
        return null;
    }

    private static String path(Activity activity) {
        return ((TextView) activity.findViewById(R.id.parent_path_textView)).getText().toString();
    }

    /**
     * Reads the provider's list rather than the views, so rows off screen still count and the
     * order is the provider's own.
     */
    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (FileNode node : FileListProvider.get(activity).getFileList())
            names.add(node.getFileName());
        return names;
    }

    @Test
    public void selectedFileIsSentWholeOnceTheViewerIsLoggedIn() throws Exception {
        main = TestApp.startMain();
        // Written into the root as MainActivity's provider sees it, before the chooser opens, so
        // the chooser lists it.
        byte[] bytes = TestViewer.write(new File(root(main.get()), "photo.jpg"), 100000);
        Activity activity = Robolectric.buildActivity(FileChooseActivity.class).setup().get();
        activity.findViewById(R.id.goRootButton).performClick();

        // No viewer has logged in yet, so sending is refused with a notice to connect.
        activity.findViewById(R.id.sendToPCButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("To use this function, please connect"));

        try (TestViewer viewer = TestViewer.login()) {
            activity.findViewById(R.id.sendToPCButton).performClick();
            // Logged in now, but no row is selected.
            assertEquals("Please select a file before click SEND button", ShadowToast.getTextOfLatestToast());

            row(activity, "- photo.jpg").performClick();
            activity.findViewById(R.id.sendToPCButton).performClick();
            // The viewer reads the header and exactly the announced number of bytes, so any short
            // or extra data fails here or in the next read.
            assertArrayEquals(bytes, viewer.file("photo.jpg"));
            // Waits for the app to clear its sending flag so the transfer has ended before the
            // viewer closes and the activity is torn down.
            TestApp.waitFor(() -> !GlobalParameter.request_send_file_to_pc);
        }
    }

    @Test
    public void browsingAndSorting() throws Exception {
        Activity activity = Robolectric.buildActivity(FileChooseActivity.class).setup().get();
        File root = root(activity);
        File folder = new File(root, "browse");
        new File(folder, "dirA").mkdirs();
        new File(folder, "dirB").mkdirs();
        TestViewer.write(new File(folder, "a.bin"), 1024);
        TestViewer.write(new File(folder, "b.txt"), 2048);
        TestViewer.write(new File(folder, "C.dat"), 1572864);
        FileListProvider provider = FileListProvider.get(activity);
        // Fixes a known sort state before listing, so the menu clicks below always start from the
        // same type and order.
        provider.sort_type = 1;
        provider.sort_order = 1;
        activity.findViewById(R.id.goRootButton).performClick();
        row(activity, "+ browse").performClick();
        assertEquals(folder.getAbsolutePath(), path(activity));

        shadowOf(activity).clickMenuItem(R.id.menu_item_file_sort_name);
        // The first name click lists folders first, then files by name ignoring case, so C.dat
        // comes last though it starts upper case.
        assertEquals(List.of("dirA", "dirB", "a.bin", "b.txt", "C.dat"), names(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_item_file_sort_name);
        // A second click on the same item reverses the whole list, folders included.
        assertEquals(List.of("C.dat", "b.txt", "a.bin", "dirB", "dirA"), names(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_item_file_sort_size);
        assertEquals(2, provider.sort_type);
        // Switching to size keeps the list descending: 1.50 MB, 2.00 KB, 1024 Byte, then the two
        // folders.
        assertEquals(List.of("C.dat", "b.txt", "a.bin", "dirB", "dirA"), names(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_item_file_sort_size);
        assertEquals(List.of("dirA", "dirB", "a.bin", "b.txt", "C.dat"), names(activity));
        shadowOf(activity).clickMenuItem(R.id.menu_item_file_sort_date);
        assertEquals(1, provider.sort_type);
        assertEquals(1, provider.sort_order);

        List<String> sizes = new ArrayList<>();
        for (FileNode node : provider.getFileList())
            sizes.add(node.getFileSize());
        // 1024 bytes stay in bytes, 2048 shows as 2.00 KB, 1572864 (1.5 × 1048576) shows as 1.50
        // MB, and folders get an empty size.
        assertTrue(sizes.containsAll(List.of("1024 Byte", "2.00 KB", "1.50 MB", "")));

        row(activity, "+ dirA").performClick();
        assertEquals(new File(folder, "dirA").getAbsolutePath(), path(activity));
        // Moving up from dirA returns to browse, where the dirA row is shown again.
        activity.findViewById(R.id.moveUpButton).performClick();
        assertEquals(folder.getAbsolutePath(), path(activity));
        assertNotNull(row(activity, "+ dirA"));
        activity.findViewById(R.id.goRootButton).performClick();
        assertEquals(root.getAbsolutePath(), path(activity));
        // Moving up at the root leaves the screen at the root.
        activity.findViewById(R.id.moveUpButton).performClick();
        assertEquals(root.getAbsolutePath(), path(activity));
        assertFalse(names(activity).contains("dirA"));
    }
}
