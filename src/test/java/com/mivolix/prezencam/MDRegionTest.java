/*
 * Checks that clicking a cell in the motion-detection table flips that cell in GlobalParameter and
 * saves the region, that a second click flips it back, and that a click in a row above the region
 * sets every cell on.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MDRegionTest {

    @Test
    public void touchInRegionRowsTogglesTheCellAndSavesIt() {
        CameraStandIn.install();
        // Starts from an 8 by 16 region with every cell on, so any off cell comes from the click.
        GlobalParameter.motion_detection_region = new boolean[8][16];
        for (boolean[] row : GlobalParameter.motion_detection_region)
            Arrays.fill(row, true);
        Activity activity = Robolectric.buildActivity(MDRegionActivity.class).setup().get();
        TableLayout table = activity.findViewById(R.id.main_tableLayout);
        String saved = "motionDetectionRegion";

        // Table row 7 is region row 1, so the region rows start six table rows down.
        cell(table, 7, 3).performClick();
        assertFalse(GlobalParameter.motion_detection_region[1][3]);
        // The saved string lists cells row by row split by ';', so cell [1][3] is entry 16 + 3 =
        // 19, and "0" marks it off.
        assertTrue(activity.getSharedPreferences(SOPCParameterLocalStore.SP_NAME, Context.MODE_PRIVATE)
                .getString(saved, "").split(";")[16 + 3].equals("0"));

        cell(table, 7, 3).performClick();
        assertTrue(GlobalParameter.motion_detection_region[1][3]);

        // Table row 2 lies above the region rows; clicking there turns every cell on.
        cell(table, 2, 3).performClick();
        for (boolean[] row : GlobalParameter.motion_detection_region)
            for (boolean on : row)
                assertTrue(on);
    }

    private static View cell(TableLayout table, int row, int column) {
        return ((TableRow) table.getChildAt(row)).getChildAt(column);
    }
}
