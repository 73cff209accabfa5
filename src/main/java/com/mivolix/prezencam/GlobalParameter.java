/*
 * Holds the app's shared state as public static fields read and written from anywhere in the
 * process, with no locking except in enableCameraImageSize. Three enums give fixed integer ids to
 * the recording modes, the message kinds the TCP server sends and the commands it receives; the
 * two message enums map an incoming id back to a constant with getName. Camera picture sizes are
 * collected one at a time into parallel label, width and height arrays by enableCameraImageSize.
 * init puts most flags, counters and settings back to their defaults, including emptying that size
 * list.
 */
package com.mivolix.prezencam;

import android.graphics.Bitmap;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Holds only static members, so every caller shares one copy of each value for the life of the
 * process.
 */
public class GlobalParameter {
    /****************************************************************************
     * Recording Type
     ****************************************************************************/
    public enum RecordingType {
        /**
         * Ids 0, 1 and 2 follow declaration order, so each id equals the constant's ordinal and
         * also the index into recording_type_labels.
         */
        PHOTO_AND_VIDEO(0),
        PHOTO_ONLY(1),
        VIDEO_ONLY(2);

        /**
         * Fixed numeric code for the constant, kept apart from ordinal() so the code stays stable
         * if constants are reordered.
         */
        private final int id;

        RecordingType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
    /****************************************************************************
     * TCP Server Part - Server Message Type
     ****************************************************************************/
    public enum ServerMessageType {
        /**
         * Ids run 0 to 4 in declaration order; getName relies on these values, not on position.
         */
        SOPC_DEVICE_NAME(0),
        SOPC_INFO(1),
        SOPC_CTL_VTD(2),
        SOPC_CLIPBOARD(3),
        SOPC_FILE_TO_PC(4);

        private final int id;

        ServerMessageType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Scans the constants from last to first and returns the first whose id equals x; e.g.
         * getName(3) gives SOPC_CLIPBOARD. An id that matches nothing, such as 9, falls through
         * and gives cmds[0], SOPC_DEVICE_NAME, so unknown codes are never reported as null.
         */
        public static ServerMessageType getName(int x) {
            ServerMessageType[] cmds = ServerMessageType.values();
            for (int i = (cmds.length - 1); i >= 0; i--) {
                if (cmds[i].getId() == x) {
                    return cmds[i];
                }
            }
            // Fallback for an unmatched id: the first declared constant.
            return cmds[0];
        }
    }
    /****************************************************************************
     * TCP Server Part - Command Type
     ****************************************************************************/
    public enum CommandOperationType {
        /**
         * Ids 0 to 34 run without gaps in declaration order, then the constants from
         * WIFI_DEVICE_NAME on jump to 192, so the id is not the ordinal for those.
         */
        RESET(0),
        NOP(1),
        NAV_HOME(2),
        NAV_BACK(3),
        NAV_RECENT(4),
        MOUSE_LEFT_SINGLE(5),
        MOUSE_RIGHT_SINGLE(6),
        MOUSE_DOUBLE(7),
        SWIPE_UP(8),
        SWIPE_DOWN(9),
        FAST_SWIPE_UP(10),
        FAST_SWIPE_DOWN(11),
        SWIPE_LEFT(12),
        SWIPE_RIGHT(13),
        FAST_SWIPE_LEFT(14),
        FAST_SWIPE_RIGHT(15),
        ZOOM_IN(16),
        ZOOM_OUT(17),
        TEXT(18),
        RECEIVE(19),
        COPY(20),
        PASTE(21),
        NAV_VOL_DOWN(22),
        NAV_VOL_UP(23),
        MOUSE_PRESS_RELEASE(24),
        SLOW_PRESS_RELEASE(25),
        SERVER_SCALE(26),
        SERVER_SCREENSHOT(27),
        PAGE_DOWN(28),
        PAGE_UP(29),
        HD_TRIAL(30),
        CAMERA_ROTATE(31),
        CAMERA_LED_TOGGLE(32),
        CAMERA_CONTINUOUS_FOCUS(33),
        CAMERA_FOCUS_AND_LOCK(34),
        /**
         * From here the ids are 192 to 198; getName compares against these values, so an incoming
         * 192 maps here even though this is the 35th constant.
         */
        WIFI_DEVICE_NAME(192),
        WIFI_PASSCODE(193),
        FILE_TO_PC_REQUEST(194),
        FILE_TO_PHONE(195),
        CANCEL_FILE_TO_PC(196),
        CANCEL_FILE_TO_PHONE(197),
        CLIPBOARD_DATA_TO_PC_REQUEST(198);

        private final int id;

        CommandOperationType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Same search as ServerMessageType.getName: getName(195) gives FILE_TO_PHONE, while an
         * unknown code such as 100 falls back to cmds[0], which is RESET.
         */
        public static CommandOperationType getName(int x) {
            CommandOperationType[] cmds = CommandOperationType.values();
            for (int i = (cmds.length - 1); i >= 0; i--) {
                if (cmds[i].getId() == x) {
                    return cmds[i];
                }
            }
            // Any unrecognised command code is treated as RESET, the first constant.
            return cmds[0];
        }
    }
    /****************************************************************************
     * TCP Server Part - Command Queue Parameter
     ****************************************************************************/
    public static final int NUM_OF_COMMAND = 8;
    /**
     * Count of command credits; init sets it back to 0.
     */
    public static int cmd_credit;

    /****************************************************************************
     * Image/Cell Manager Parameter
     ****************************************************************************/
    public static final int NUM_OF_CELL = 20;
    /**
     * Cell size as a power of two: 2^17, so CELL_SIZE below is 131072.
     */
    public static final int CELL_SIZE_POWER_OF_2 = 17;
    /**
     * Shift rather than a literal keeps CELL_SIZE tied to CELL_SIZE_POWER_OF_2; changing the power
     * to 16 gives 65536.
     */
    public static final int CELL_SIZE = 1 << CELL_SIZE_POWER_OF_2;
    /**
     * Counter of produced images; init resets it to 0.
     */
    public static int IMAGES_PRODUCED;
    public static final int NUM_OF_BUFFER = 8;

    /**
     * Raw camera picture bytes, paired with camera_image_data_valid, which tells whether the array
     * currently holds usable data.
     */
    public static byte[] camera_image_data = null;
    public static boolean camera_image_data_valid = false;

    /**
     * Size of the latest decoded picture; ImageProcessThread sets both from bitmap_cropped after
     * any lite-version scaling.
     */
    public static int image_width, image_height;

    /**
     * Latest decoded camera picture, replaced by ImageProcessThread on its own thread with each
     * processed JPEG.
     */
    public static Bitmap bitmap_cropped;

    /****************************************************************************
     * Screen Resolution Parameter
     ****************************************************************************/
    public static int screen_width, screen_height;

    /****************************************************************************
     * TCP Server
     ****************************************************************************/
    public static final int TCP_SERVER_PORT = 6178;

    /*****************************************************************************
     *   TCP Server State and File Sending from Phone to PC
     ***************************************************************************/
    public static ServerSocket tcpServer = null;
    /**
     * Neither the server socket nor this client socket is touched by init, so they survive a reset
     * of the other settings.
     */
    public static Socket tcpSocket = null;
    /**
     * The TCP login and error flags in this group all start false and init sets them back to
     * false.
     */
    public static boolean stopped_to_save_battery;
    public static boolean use_wifi_mode = true;
    public static boolean tcp_login_pass;
    public static boolean tcp_login_done;
    public static boolean tcp_restarted;
    /**
     * Passcode default; init restores this same value.
     */
    public static String  wifi_passcode = "a1b2c3d4";
    public static boolean tcp_read_error;
    /**
     * Starts true here and in init, while the viewer-side flag below starts false.
     */
    public static boolean server_support_image_is_video = true;
    public static boolean viewer_support_image_is_video;
    public static int      mOrientation;

    /**
     * Name of the file for the phone-to-PC transfer, set together with request_send_file_to_pc;
     * init clears the request and both cancel flags but leaves the name.
     */
    public static String file_name_to_be_sent;
    public static boolean request_send_file_to_pc;
    public static boolean want_to_cancel_file_to_pc;
    public static boolean want_to_cancel_file_to_pc_for_send_request;

    /**
     * Clipboard request flag, clipboard_text and got_clipboard_data_for_screenService are all
     * reset by init, the text to an empty string.
     */
    public static boolean request_send_clipboard_data_to_pc;
    public static String clipboard_text;
    public static boolean got_clipboard_data_for_screenService;

    public static boolean enable_hd_trial;

    /**
     * Both run-state flags start false and performing_stop is cleared by init.
     */
    public static boolean performing_stop;
    public static boolean main_fragment_is_running;

    /**
     * Battery saving mode as an integer; init sets 0.
     */
    public static int wifi_battery_saving_mode;

    /*****************************************************************************
     *   AutoDetectApplicationOrientation Parameter
     ***************************************************************************/
    public static long app_orientation_fixed_time_m2;
    /**
     * Pair of long values for orientation auto-detection, both zeroed by init.
     */
    public static long app_orientation_fixed_time_m1;

    /*****************************************************************************
     *   Options
     ***************************************************************************/
    public static boolean run_state;
    /**
     * Starts true and init sets it true again; while true, ImageProcessThread scales pictures down
     * to lite_max_width by lite_max_height.
     */
    public static boolean is_lite_version = true;
    public static boolean file_init_done;
    public static int     screen_activity_count;
    public static boolean image_scaled;
    /**
     * User scale setting, default 4 here and in init.
     */
    public static int     image_user_scale = 4;
    public static boolean enable_cmd_file_poll_timer;
    /**
     * Largest picture width and height kept in the lite version; a 1920x1080 picture is scaled to
     * 720x405, since 720/1920 = 0.375 is the smaller of the two ratios.
     */
    public static int lite_max_width = 720;
    public static int lite_max_height = 576;
    /**
     * HD limits start at 0 and init sets them back to 0.
     */
    public static int hd_max_width;
    public static int hd_max_height;
    /**
     * Viewer connection values, web access, server and email settings below all have defaults that
     * init writes again.
     */
    public static boolean auto_detect_app_orientation = true;

    // WiFi Param
    public static String viewer_ip_address = "x.x.x.x";
    public static String viewer_device_name = "xxxxxx";
    public static String viewer_passcode = "xxxxxx";

    public static boolean enable_web_access = true;
    public static boolean enable_screenonpc_server = true;

    public static boolean enable_email_notification;
    public static String gmail_address = "xxx@gmail.com";
    public static String gmail_password = "";
    public static String email_address = "xxx@xxx.xxx";
    public static boolean email_ignore_car = true;
    public static boolean email_attach_picture = true;
    // The mail server GMailSender sends through; a run or a test points them elsewhere.
    public static String smtp_host = "smtp.gmail.com";
    /**
     * Port used together with smtp_host; init leaves both host and port as they are.
     */
    public static int smtp_port = 587;

    /*****************************************************************************
     *   Motion Detection Parameter
     ***************************************************************************/
    public static volatile int motion_detection_picture_num = 1;
    /**
     * Picture number is volatile, so its writes are seen by other threads; the video number and
     * the two request flags are plain fields. init sets both numbers to 1 and both requests to
     * false.
     */
    public static int motion_detection_video_num = 1;
    public static boolean motion_detection_picture_request;
    public static boolean motion_detection_video_request;
    /**
     * Motion detection grid, [row][column]; never allocated here and not touched by init.
     * MDRegionFragment reads and toggles rows 0 to 7 and up to 16 columns, so it must be set to at
     * least that size before that screen is opened.
     */
    public static boolean motion_detection_region[][];

    /*****************************************************************************
     *   CameraOperation Parameter
     ***************************************************************************/
    public static volatile int video_recorder_period_count_total;
    /**
     * Both recorder counters are volatile so writes on one thread are visible to reads on others;
     * init does not reset them.
     */
    public static volatile int video_recorder_period_count_from_last_request;
    // Index matches RecordingType: 0=PHOTO_AND_VIDEO, 1=PHOTO_ONLY, 2=VIDEO_ONLY
    public static final String[] recording_type_labels =
            {
                    "Picture and Video",
                    "Picture Only",
                    "Video Only"
            };
    /**
     * Default 1 selects the "Picture Only" entry; init restores 1.
     */
    public static int recording_type_index = 1;
    /**
     * Size and limit indexes all start at 100 and init sets them back to 100.
     */
    public static int picture_size_index = 100;
    public static int min_picture_size_index = 100;

    /**
     * Nine picture count limits with no label array; chosen by picture_number_limit_index.
     */
    public static final int[] picture_number_limit_values = {100, 500, 1000, 2000, 4000, 8000, 12000, 16000, 20000};
    public static int picture_number_limit_index = 100;

    /**
     * Pairs with video_number_limit_values index by index: both have ten entries, so entry 1 is
     * labelled "100 (~0.4GB)" and has the value 100.
     */
    public static final String[] video_number_limit_labels =
            {
                    "20 (~0.1GB)",
                    "100 (~0.4GB)",
                    "200 (~0.7GB)",
                    "400 (~1.5GB)",
                    "800 (~3GB)",
                    "1600 (~6GB)",
                    "2400 (~8GB)",
                    "3200 (~12GB)",
                    "4000 (~15GB)",
                    "4800 (~17GB)"
            };
    /**
     * Keep this array the same length and order as video_number_limit_labels.
     */
    public static final int[] video_number_limit_values = {20, 100, 200, 400, 800, 1600, 2400, 3200, 4000, 4800};
    public static int video_number_limit_index = 100;

    /**
     * The six ignore options all default to false and init sets each back to false.
     */
    public static boolean motion_ignore_75 = false;
    public static boolean motion_ignore_vehicle = false;
    public static boolean picture_ignore_50 = false;
    public static boolean picture_ignore_vehicle = false;
    public static boolean video_ignore_50 = false;
    public static boolean video_ignore_vehicle = false;

    // Take Picture
    public static boolean camera_rotate_request = false;
    /**
     * Rotation angle, LED state and the camera request flags all start false or 0, and init clears
     * them again.
     */
    public static int camera_rotate_degree = 0;
    public static boolean camera_led_request = false;
    public static boolean camera_led_on = false;
    public static boolean camera_continuous_focus_request = false;
    public static boolean camera_focus_and_lock_request = false;

    /**
     * 32 slots filled from index 0 by enableCameraImageSize; entries at and beyond
     * camera_image_size_number are unused.
     */
    public static final String[] camera_image_size_labels =
            {
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null",
                    "null"
            };

    /**
     * Width of each listed picture size, index-matched with the label and height arrays.
     */
    public static int[] camera_image_size_widths =
            {
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0
            };

    /**
     * Height of each listed picture size, index-matched with the label and width arrays.
     */
    public static int[] camera_image_size_heights =
            {
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0
            };
    /**
     * Number of filled size slots and the index the next enableCameraImageSize call writes; init
     * resets it to 0 but leaves the old array contents, which later calls overwrite.
     */
    public static int camera_image_size_number = 0;
    /**
     * Adds one picture size at slot camera_image_size_number and advances that count; static
     * synchronized, so concurrent calls lock the class and do not share a slot. The arrays hold 32
     * sizes, so at most 32 calls may come between resets, and height must be nonzero since each
     * test divides by it.
     */
    public static synchronized void enableCameraImageSize(int width, int height) {
        // At most one aspect-ratio tag is added; when several tests pass, the if-else chain below
        // picks 16:9, then 4:3, then 3:2, then 1:1.
        boolean is_16x9 = false;
        boolean is_4x3 = false;
        boolean is_3x2 = false;
        boolean is_1x1 = false;
        int compare;
        // Ratio relative to 16:9, times 100 in integer maths: 1920x1080 gives 1728000/17280 = 100,
        // and 640x480 gives 576000/7680 = 75.
        compare = (width * 900) / (height * 16); // use an extra rounding digit for comparison
        // Strict bounds accept 91 to 109, a tolerance of about 9 percent around the exact ratio.
        if ((compare > 90) && (compare < 110)) {
            is_16x9 = true;
        }
        // Ratio relative to 4:3, times 100: 640x480 gives 192000/1920 = 100, so 640x480 is tagged
        // 4:3.
        compare = (width * 300) / (height * 4); // use an extra rounding digit for comparison
        if ((compare > 90) && (compare < 110)) {
            is_4x3 = true;
        }
        // Ratio relative to 3:2, times 100: 720x480 gives 144000/1440 = 100, while its 16:9 and
        // 4:3 values are 84 and 112, so it is tagged 3:2.
        compare = (width * 200) / (height * 3); // use an extra rounding digit for comparison
        if ((compare > 90) && (compare < 110)) {
            is_3x2 = true;
        }
        // Plain width/height times 100: 1000x1000 gives 100, so a square size is tagged 1:1.
        compare = (width * 100) / (height); // use an extra rounding digit for comparison
        if ((compare > 90) && (compare < 110)) {
            is_1x1 = true;
        }
        // Label starts as "widthxheight", e.g. "1920x1080", and gets a ratio suffix only if a test
        // passed.
        camera_image_size_labels[camera_image_size_number] = (width + "x" + height);
        camera_image_size_widths[camera_image_size_number] = width;
        camera_image_size_heights[camera_image_size_number] = height;
        if (is_16x9) {
            camera_image_size_labels[camera_image_size_number] += " (16:9)";
        } else if (is_4x3) {
            camera_image_size_labels[camera_image_size_number] += " (4:3)";
        } else if (is_3x2) {
            camera_image_size_labels[camera_image_size_number] += " (3:2)";
        } else if (is_1x1) {
            camera_image_size_labels[camera_image_size_number] += " (1:1)";
        }
        // Advanced last, so the three arrays are all written at the same index before it moves on.
        camera_image_size_number++;
    }

    /**
     * Restores defaults for the run, connection, email, motion, recording and camera settings and
     * empties the picture size list. Sockets, picture data, screen sizes, the motion detection
     * region, the recorder counters and the SMTP settings are left as they are.
     */
    public static void init() {
        run_state = false;
        performing_stop = false;
        is_lite_version = true;
        enable_hd_trial = false;
        file_init_done = false;
        screen_activity_count = 0;
        // The image counter and user scale go back to 0 and 4, matching their field initialisers.
        IMAGES_PRODUCED = 0;
        image_scaled = false;
        image_user_scale = 4;

        enable_cmd_file_poll_timer = false;

        // Command credit starts over at zero.
        cmd_credit = 0;

        lite_max_width = 720;
        lite_max_height = 576;
        hd_max_width = 0;
        hd_max_height = 0;

        stopped_to_save_battery = false;

        use_wifi_mode = true;
        tcp_login_pass = false;
        tcp_login_done = false;
        tcp_restarted = false;
        tcp_read_error = false;
        wifi_passcode = "a1b2c3d4";
        wifi_battery_saving_mode = 0;

        auto_detect_app_orientation = true;

        server_support_image_is_video = true;
        viewer_support_image_is_video = false;

        viewer_ip_address = "x.x.x.x";
        viewer_device_name = "xxxxxx";
        viewer_passcode = "xxxxxx";

        enable_web_access = true;
        enable_screenonpc_server = true;

        enable_email_notification = false;
        gmail_address = "xxx@gmail.com";
        gmail_password = "";
        email_address = "xxx@xxx.xxx";
        email_ignore_car = true;
        email_attach_picture = true;

        app_orientation_fixed_time_m2 = 0;
        app_orientation_fixed_time_m1 = 0;

        request_send_file_to_pc = false;
        want_to_cancel_file_to_pc = false;
        want_to_cancel_file_to_pc_for_send_request = false;

        request_send_clipboard_data_to_pc = false;
        got_clipboard_data_for_screenService = false;
        clipboard_text = "";

        main_fragment_is_running = false;

        motion_detection_picture_num = 1;
        motion_detection_video_num = 1;
        motion_detection_picture_request = false;
        motion_detection_video_request = false;

        // Recording type and the size and limit indexes go back to their field defaults, 1 and
        // 100.
        recording_type_index = 1;

        picture_size_index = 100;
        min_picture_size_index = 100;

        picture_number_limit_index = 100;
        video_number_limit_index = 100;

        motion_ignore_75 = false;
        motion_ignore_vehicle = false;

        picture_ignore_50 = false;
        picture_ignore_vehicle = false;

        video_ignore_50 = false;
        video_ignore_vehicle = false;

        // Take Picture
        camera_rotate_request = false;
        camera_rotate_degree = 0;
        camera_led_request = false;
        camera_led_on = false;
        camera_continuous_focus_request = false;
        camera_focus_and_lock_request = false;

        // Empties the picture size list so the next enableCameraImageSize call writes slot 0
        // again.
        camera_image_size_number = 0;
    }
}
