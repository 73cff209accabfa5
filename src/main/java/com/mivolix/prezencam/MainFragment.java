/*
 * The main screen: the camera preview, the settings loaded at start, a menu to the other screens,
 * and the web and PC viewer servers, which run while the screen exists.
 */
package com.mivolix.prezencam;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.Arrays;

/**
 * The camera runs only between onResume and onPause, while the web and PC viewer servers live from
 * onCreate to onDestroy.
 */
public class MainFragment extends Fragment {
    private static final String TAG = "MainFragment";

    /**
     * Made in onCreateView, because it needs the inflated TextureView; onResume and onPause rely
     * on that having happened first.
     */
    CameraOperation mCameraOperation;
    MyHTTPD mMyHTTPD;
    TcpServer mTcpServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // savedInstanceState is null only when the fragment is freshly created. That is when
        // GlobalParameter is reset and filled from the store; a recreated fragment keeps the
        // values GlobalParameter already holds.
        if (savedInstanceState == null) {
            GlobalParameter.init();
            loadParameters(new SOPCParameterLocalStore(getActivity()));
        }

        // The request does not block. openCamera checks the permission again and opens nothing
        // while it is missing.
        if (!MDRegionFragment.hasPermissions(getContext(), Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }

        // The server flags read here come from loadParameters just above, or on recreation from
        // the values already held, so loading must come first.
        if (GlobalParameter.enable_web_access) {
            try {
                mMyHTTPD = new MyHTTPD();
                // If start throws, the error is only logged and the screen goes on without the web
                // server.
                mMyHTTPD.start();
            } catch (IOException e) {
                Log.e(TAG, "web server not started", e);
            }
        }
        if (GlobalParameter.enable_screenonpc_server) {
            mTcpServer = new TcpServer();
            // TcpServer is a Thread, so start runs its accept loop away from the main thread.
            mTcpServer.start();
        }
    }

    /**
     * Copies each stored setting into its GlobalParameter field; onCreate calls it only on a fresh
     * creation.
     */
    private static void loadParameters(SOPCParameterLocalStore store) {
        GlobalParameter.wifi_passcode = store.getWifiPasscode();
        GlobalParameter.gmail_address = store.getGmailAddress();
        GlobalParameter.gmail_password = store.getGmailPassword();
        GlobalParameter.email_address = store.getEmailAddress();
        GlobalParameter.enable_web_access = store.getEnableWebAccess();
        GlobalParameter.enable_screenonpc_server = store.getEnableScreenOnPCServer();
        GlobalParameter.enable_email_notification = store.getEnableEmailNotification();
        GlobalParameter.email_ignore_car = store.getEmailIgnoreCar();
        GlobalParameter.email_attach_picture = store.getEmailAttachPicture();
        GlobalParameter.use_wifi_mode = store.getUseWifiMode();
        GlobalParameter.wifi_battery_saving_mode = store.getWifiBatterySavingMode();
        GlobalParameter.auto_detect_app_orientation = store.getAutoDetectAppOrientation();
        GlobalParameter.server_support_image_is_video = store.getServerSupportImageIsVideo();
        GlobalParameter.motion_detection_picture_num = store.getMotionDetectionPictureNum();
        GlobalParameter.motion_detection_video_num = store.getMotionDetectionVideoNum();
        GlobalParameter.recording_type_index = store.getRecordingTypeIndex();
        GlobalParameter.picture_size_index = store.getPictureSizeIndex();
        GlobalParameter.picture_number_limit_index = store.getPictureNumberLimitIndex();
        GlobalParameter.video_number_limit_index = store.getVideoNumberLimitIndex();
        GlobalParameter.motion_ignore_75 = store.getMotionIgnore75();
        GlobalParameter.motion_ignore_vehicle = store.getMotionIgnoreVehicle();
        GlobalParameter.picture_ignore_50 = store.getPictureIgnore50();
        GlobalParameter.picture_ignore_vehicle = store.getPictureIgnoreVehicle();
        GlobalParameter.video_ignore_50 = store.getVideoIgnore50();
        GlobalParameter.video_ignore_vehicle = store.getVideoIgnoreVehicle();
        // All cells on until the saved region is read into the array
        GlobalParameter.motion_detection_region = new boolean[8][16];
        for (boolean[] row : GlobalParameter.motion_detection_region)
            Arrays.fill(row, true);
        GlobalParameter.motion_detection_region = store.getMotionDetectionRegion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mCameraOperation = new CameraOperation(getContext(), view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is true exactly between this screen's onResume and onPause.
        GlobalParameter.main_fragment_is_running = true;
        mCameraOperation.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalParameter.main_fragment_is_running = false;
        mCameraOperation.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each server field is null when its flag was off at creation, hence the checks.
        // stopServer closes the viewer socket and the listening socket, so a blocked accept
        // returns.
        if (mMyHTTPD != null)
            mMyHTTPD.stop();
        if (mTcpServer != null)
            mTcpServer.stopServer();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_option_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each matched item id picks the activity class to start; the item is then reported
        // handled by returning true.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.menu_item_wifi_setting:
                screen = ConfigActivity.class;
                break;
            case R.id.menu_item_camera_setting:
                screen = ConfigCameraActivity.class;
                break;
            case R.id.menu_item_md_region:
                screen = MDRegionActivity.class;
                break;
            case R.id.menu_item_send_file:
                screen = FileChooseActivity.class;
                break;
            case R.id.menu_item_send_files:
                screen = FileMultiChooseActivity.class;
                break;
            default:
                // Unknown ids go to the superclass, so other menu handlers still see them.
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(getActivity(), screen));
        return true;
    }
}
