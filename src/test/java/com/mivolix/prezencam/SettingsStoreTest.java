/*
 * Writes a string, a boolean, an int and the motion region through one SOPCParameterLocalStore,
 * then reads each back through a new store on the same context.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void eachKindOfValueIsReadBackByANewStore() {
        Context context = RuntimeEnvironment.getApplication();
        boolean[][] region = new boolean[8][16];
        // Cells at different corners and rows are set, so swapped rows or columns would show.
        region[0][0] = true;
        region[7][15] = true;
        region[6][1] = true;
        SOPCParameterLocalStore writer = new SOPCParameterLocalStore(context);
        writer.setGmailAddress("cam@example.com");
        writer.setEnableWebAccess(false);
        writer.setVideoNumberLimitIndex(7);
        writer.setMotionDetectionRegion(region);

        // The global region is set all on before reading, so a reader that handed back the global
        // array instead of the saved one would fail.
        GlobalParameter.motion_detection_region = new boolean[8][16];
        for (boolean[] row : GlobalParameter.motion_detection_region)
            Arrays.fill(row, true);
        SOPCParameterLocalStore reader = new SOPCParameterLocalStore(context);
        assertEquals("cam@example.com", reader.getGmailAddress());
        assertFalse(reader.getEnableWebAccess());
        assertEquals(7, reader.getVideoNumberLimitIndex());
        boolean[][] read = reader.getMotionDetectionRegion();
        for (int i = 0; i < 8; i++)
            assertArrayEquals(region[i], read[i]);
    }
}
