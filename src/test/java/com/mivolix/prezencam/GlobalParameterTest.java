/*
 * Checks two parts of GlobalParameter: the table of camera size labels filled by
 * enableCameraImageSize and emptied by init, and the id lookups of its CommandOperationType and
 * ServerMessageType enums.
 */
package com.mivolix.prezencam;

import static org.junit.Assert.assertEquals;

import com.mivolix.prezencam.GlobalParameter.CommandOperationType;
import com.mivolix.prezencam.GlobalParameter.ServerMessageType;

import org.junit.Test;

public class GlobalParameterTest {

    @Test
    public void sizeLabelsTakeTheFirstMatchingAspectAndInitRestartsTheTable() {
        GlobalParameter.init();
        GlobalParameter.enableCameraImageSize(1920, 1080);
        GlobalParameter.enableCameraImageSize(1440, 1080);
        GlobalParameter.enableCameraImageSize(1500, 1000);
        // 1000x1010 is labelled 1:1, so the aspect match allows a small difference; 1000x300
        // matches no listed aspect and gets no suffix.
        GlobalParameter.enableCameraImageSize(1000, 1010);
        GlobalParameter.enableCameraImageSize(1000, 300);
        assertEquals(5, GlobalParameter.camera_image_size_number);
        assertEquals("1920x1080 (16:9)", GlobalParameter.camera_image_size_labels[0]);
        assertEquals("1440x1080 (4:3)", GlobalParameter.camera_image_size_labels[1]);
        assertEquals("1500x1000 (3:2)", GlobalParameter.camera_image_size_labels[2]);
        assertEquals("1000x1010 (1:1)", GlobalParameter.camera_image_size_labels[3]);
        assertEquals("1000x300", GlobalParameter.camera_image_size_labels[4]);

        // init empties the table, so the next size lands at index 0 and the count restarts at 1.
        GlobalParameter.init();
        GlobalParameter.enableCameraImageSize(640, 480);
        assertEquals(1, GlobalParameter.camera_image_size_number);
        assertEquals("640x480 (4:3)", GlobalParameter.camera_image_size_labels[0]);
        assertEquals(480, GlobalParameter.camera_image_size_heights[0]);
    }

    @Test
    public void idLookupsFindIdsPastTheGapAndFallBackToTheFirstConstant() {
        assertEquals(CommandOperationType.WIFI_PASSCODE, CommandOperationType.getName(193));
        assertEquals(CommandOperationType.CLIPBOARD_DATA_TO_PC_REQUEST, CommandOperationType.getName(198));
        // getName gives back the first constant, RESET, for an id such as 100 that it does not
        // find.
        assertEquals(CommandOperationType.RESET, CommandOperationType.getName(100));
        assertEquals(ServerMessageType.SOPC_FILE_TO_PC, ServerMessageType.getName(4));
        assertEquals(ServerMessageType.SOPC_DEVICE_NAME, ServerMessageType.getName(193));
    }
}
