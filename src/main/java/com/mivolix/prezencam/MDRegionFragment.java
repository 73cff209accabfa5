/*
 * Shows the camera preview under a grid of tappable cells for choosing the motion detection
 * region. onCreateView builds a 16-row border table and a 16-row clickable table with 16 columns
 * in landscape or 8 in portrait; rows 6 to 13 map to rows 0 to 7 of
 * GlobalParameter.motion_detection_region. Each tap flips one cell, recolours it and saves the
 * whole grid through SOPCParameterLocalStore, which onCreate creates before the view exists.
 * CameraOperation is created with the root view and follows the fragment's onResume and onPause;
 * the OK button returns to the parent activity.
 */
package com.mivolix.prezencam;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MDRegionFragment  extends Fragment {
    private static final String TAG = "Zanto MDRegionFragment";

    /**
     * Made in onCreateView; onResume and onPause forward to it, so the view must exist before the
     * fragment resumes.
     */
    CameraOperation mCameraOperation;

    /**
     * Storage for the region grid, written after every cell toggle.
     */
    SOPCParameterLocalStore mSOPCParameterLocalStore;

    private TextureView mTextureView;
    private Button mOKButton;
    private TableLayout mTableLayout;
    private TableLayout mCellBorderTableLayout;
    /**
     * Clickable cells indexed [row][column], 16 rows by 16 or 8 columns.
     */
    private TextView mTextView[][];
    /**
     * Cells of the border table, same shape as mTextView.
     */
    private TextView mCellBorderTextView[][];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // SharedPreference
        mSOPCParameterLocalStore = new SOPCParameterLocalStore(getActivity());
    }

    /**
     * No item is handled here, so every selection goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The sizes below feed only the log lines.
        View rootView = inflater.inflate(R.layout.fragment_md_region, container, false);
        Point real = getRealScreenSize(getContext());
        Point usable = getAppUsableScreenSize(getContext());
        // Difference between real and usable size; status bar height is not considered
        Point navBarSize = getNavigationBarSize(getContext());
        Log.d(TAG, "realWidth: " + real.x + " Height: " + real.y);
        Log.d(TAG, "appUsableWidth: " + usable.x + " Height: " + usable.y);
        Log.d(TAG, "navBarHeight from getNavigationBarSize: " + navBarSize.y);

        // Immersive full screen, hide status and navigation bars
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                                     | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                                     | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                                     | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                                     | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                                     | View.SYSTEM_UI_FLAG_FULLSCREEN);

        mTextureView = rootView.findViewById(R.id.textureView);
        mTableLayout = rootView.findViewById(R.id.main_tableLayout);
        mCellBorderTableLayout = rootView.findViewById(R.id.cell_border_tableLayout);
        // Orientation picks the column count and margins; the 16 rows are the same in both.
        int orientation = this.getResources().getConfiguration().orientation;

        int num_of_cell_x, num_of_cell_y;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            num_of_cell_x = 16;
        } else {
            num_of_cell_x = 8;
        }
        num_of_cell_y = 16;
        Log.d(TAG, "Number cell x: " + num_of_cell_x + " y: " + num_of_cell_y);

        mTextView = new TextView[num_of_cell_y][num_of_cell_x];
        mCellBorderTextView = new TextView[num_of_cell_y][num_of_cell_x];

        // Final copy so the click listener below can use the column count.
        final int num_of_cell_per_line = num_of_cell_x;
        // Finds the clicked cell by comparing the view against every cell, 16 x 16 or 16 x 8
        // checks per tap.
        View.OnClickListener cellClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows outside 6 to 13 can be tapped but change nothing.
                for (int j = 0; j < 16; j++) {
                    for (int i = 0; i < num_of_cell_per_line; i++) {
                        if (view  == mTextView[j][i]) {
                            Log.d(TAG, "mTextView j: " + j + " i: " + i + " was clicked");
                            // Only rows 6..13 belong to the motion detection region
                            if (j >= 6 && j <= 13) {
                                // Toggle the motion detection region cell
                                if (GlobalParameter.motion_detection_region[j-6][i] == true) {
                                    // Region row is the table row minus 6, so table row 6 is
                                    // region row 0 and row 13 is region row 7.
                                    GlobalParameter.motion_detection_region[j-6][i] = false;
                                    mTextView[j][i].setBackgroundResource(R.color.piano_text_background_trans);
                                } else {
                                    // Selected cells show the white transparent colour, cleared
                                    // ones the piano background colour, matching the colours set
                                    // when the table is built.
                                    GlobalParameter.motion_detection_region[j-6][i] = true;
                                    mTextView[j][i].setBackgroundResource(0);
                                    mTextView[j][i].setBackgroundResource(R.color.sop_white_trans);
                                }
                                // The whole grid is saved on each toggle, so the stored copy
                                // matches the on-screen cells after every tap.
                                mSOPCParameterLocalStore.setMotionDetectionRegion(GlobalParameter.motion_detection_region);
                            }
                        }
                    }
                }
            }
        };

        // Border table first: every cell gets margins 8 smaller on each side than the matching
        // clickable cell, 24 against 32 and 8 against 16 in landscape, so it ends up wider and
        // taller.
        for (int j = 0; j < 16; j++) {
            //add a row to the table
            TableRow row = new TableRow(getContext());
            for (int i = 0; i < num_of_cell_x; i++) {
                mCellBorderTextView[j][i] = new TextView(getContext());
                TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                // Equal weights with zero width split the row width evenly among the cells.
                tableRowParams.weight = 1.0f / 16;
                tableRowParams.width = 0; // soft wrap, let weight * sumofallweight to decide
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // left right margin determine the width of a text button
                    tableRowParams.leftMargin = 24;
                    tableRowParams.rightMargin = 24;
                    tableRowParams.topMargin = 8;
                    tableRowParams.bottomMargin = 8;
                } else {
                    tableRowParams.leftMargin = 32;
                    tableRowParams.rightMargin = 32;
                    tableRowParams.topMargin = 16;
                    tableRowParams.bottomMargin = 16;
                }
                // Border cells get a background only in rows 6 to 13, done in the loop below.
                mCellBorderTextView[j][i].setLayoutParams(tableRowParams);
                row.addView(mCellBorderTextView[j][i]);
            }
            // Equal row weights with zero height split the table height evenly across all 16 rows.
            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            tableParams.weight = 1.0f / 16;
            tableParams.height = 0; // softwrap, let weight * sumofallweight to decide
            row.setLayoutParams(tableParams);
            mCellBorderTableLayout.addView(row);
        }
        // Clickable table; every cell gets the listener, but only rows 6 to 13 get a background
        // from the stored grid.
        for (int j = 0; j < 16; j++) {
            //add a row to the table
            TableRow row = new TableRow(getContext());
            for (int i = 0; i < num_of_cell_x; i++) {
                mTextView[j][i] = new TextView(getContext());
                TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                tableRowParams.weight = 1.0f / 16;
                tableRowParams.width = 0; // soft wrap, let weight * sumofallweight to decide
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // left right margin determine the width of a text button
                    tableRowParams.leftMargin = 32;
                    tableRowParams.rightMargin = 32;
                    tableRowParams.topMargin = 16;
                    tableRowParams.bottomMargin = 16;
                } else {
                    tableRowParams.leftMargin = 40;
                    tableRowParams.rightMargin = 40;
                    tableRowParams.topMargin = 24;
                    tableRowParams.bottomMargin = 24;
                }
                mTextView[j][i].setLayoutParams(tableRowParams);
                mTextView[j][i].setOnClickListener(cellClickListener);

                // Region rows also colour the matching border cell, which outlines the selectable
                // area.
                if (j >= 6 && j <= 13) {
                    mCellBorderTextView[j][i].setBackgroundResource(R.color.piano_text_background_trans);
                    // Reads the region grid, so it must already be allocated with at least 8 rows
                    // and num_of_cell_x columns.
                    if (GlobalParameter.motion_detection_region[j-6][i] == true) {
                        mTextView[j][i].setBackgroundResource(R.color.sop_white_trans);
                    } else {
                        mTextView[j][i].setBackgroundResource(R.color.piano_text_background_trans);
                    }
                }
                row.addView(mTextView[j][i]);
            }
            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            tableParams.weight = 1.0f / 16;
            tableParams.height = 0; // softwrap, let weight * sumofallweight to decide
            row.setLayoutParams(tableParams);
            mTableLayout.addView(row);
        }

        /*************************
         * Camera API: create view and set listener for user taking picture
         *************************/
        Log.d(TAG, "call new CameraOperation()");
        // Given the root view, which holds the TextureView used for the preview.
        mCameraOperation = new CameraOperation(getContext(), rootView);

        mOKButton = rootView.findViewById(R.id.motion_detection_region_ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the top returns to an existing parent activity instead of stacking a
                // new copy.
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());

                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(getActivity(), upIntent);
            }
        });
        return rootView;
    }

    /**
     * Formats the Wi-Fi address as dotted text; the int holds the first octet in its low byte,
     * hence the little-endian buffer.
     */
    private String getLocalIpAddress() throws UnknownHostException {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        // E.g. 0x0100A8C0 becomes bytes C0 A8 00 01, which is 192.168.0.1.
        final byte[] bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ip).array();
        final InetAddress inetAddress = InetAddress.getByAddress(bytes);

        return inetAddress.getHostAddress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the camera starts and stops along with the fragment.
        mCameraOperation.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCameraOperation.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Deletes every file and folder below fileOrDirectory; the top itself is removed only if
     * delete_it is true, so false empties a directory but keeps it.
     */
    private void deleteRecursive(File fileOrDirectory, boolean delete_it) {
        if (fileOrDirectory.isDirectory()) {
            //delete children files
            for (File child : fileOrDirectory.listFiles()) {
                // Children are always deleted, and they go first since a directory must be empty
                // before its own delete can succeed.
                deleteRecursive(child, true);
            }
        }
        if (delete_it) {
            fileOrDirectory.delete();
        }
    }

    /******************************************************
     * Purpose:
     *  Check if the given accessibility service of this package is enabled
     *******************************************************/
    public boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        // The setting is a list of enabled services, each entered as package/class.
        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A null setting means no services are enabled, giving false; otherwise a substring match
        // on this package's "package/ClassName".
        return enabledServicesSetting != null
                && enabledServicesSetting.contains(context.getPackageName() + "/" + accessibilityService.getName());
    }

    /******************************************************
     * Purpose:
     *  Check if permission is granted to execute a task.
     *******************************************************/
    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context or null array skips the checks, and so does an empty list, each ending in
        // true.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission not granted.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gets the size of the navigation bar.
     *
     * @param ctx the context
     * @return the {@link Point} containing the navigation bar size, or (0, 0) if none.
     */
    public static Point getNavigationBarSize(Context ctx) {
        // Compares the window size without system bars to the full display size; the returned y is
        // the bar thickness and x the usable length along the bar. E.g. real 1080x2340 and usable
        // 1080x2214 give (1080, 126).
        Point usableSize = getAppUsableScreenSize(ctx);
        Point realSize = getRealScreenSize(ctx);

        // difference on x axis means navigation bar on landscape mode
        if (usableSize.x < realSize.x)
            return new Point(usableSize.y, realSize.x - usableSize.x);
            // difference on y axis means navigation bar on portrait mode
        else if (usableSize.y < realSize.y)
            return new Point(usableSize.x, realSize.y - usableSize.y);

        // no navigation bar
        return new Point();
    }

    /**
     * Display.getSize gives the size available to the app, which leaves out system decorations
     * such as the navigation bar.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Display.getRealSize gives the whole display, bars included.
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    private void on_stop_clicked() {
    }

    void show_steps_to_use_tips_text() {
    }

    private void showAboutMessage() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    void start_operation_after_permission() {
    }
}
