/*
 * Shows and edits the camera recording settings: recording type, picture size, picture and video
 * count limits, and five ignore checkboxes. Each value lives in a static GlobalParameter field and
 * is written to SOPCParameterLocalStore on every change. onCreate first creates the public picture
 * and video folders, then resets stored indices that are out of range, using a storage-based
 * default for the count limits. onCreateView wires the controls and shows free storage plus what
 * the motion detection folders already hold. It also reads the first camera not facing front and
 * the display size, which chooseImageSize needs before it can label the picture size. The picture
 * count label recomputes its space estimate whenever picture size or count changes.
 */
package com.mivolix.prezencam;

import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ConfigCameraFragment extends Fragment
{
    /**
     * Receives every changed index or flag right after the matching GlobalParameter field is set,
     * so the two stay in step; onCreate also passes it to select_default_picture_video_limit.
     */
    SOPCParameterLocalStore mSOPCParameterLocalStore;

    private static final String TAG = "EkiEki ConfigCameraFragment";
    /**
     * Scratch value shared by all click handlers: each handler computes the new index here, then
     * copies it into GlobalParameter and the store, so it carries nothing from one click to the
     * next.
     */
    private int selected_index;

    private Button mRecordingTypeButton;

    private TextView mPictureSizeIndexTextView;
    private Button mPictureSizeIndexMinusButton;
    private Button mPictureSizeIndexPlusButton;

    private TextView mPictureNumberLimitTextView;
    private Button mPictureNumberLimitMinusButton;
    private Button mPictureNumberLimitPlusButton;

    private TextView mVideoNumberLimitTextView;
    private Button mVideoNumberLimitMinusButton;
    private Button mVideoNumberLimitPlusButton;

    private CheckBox motionIgnore75CheckBox;
    private CheckBox pictureIgnore50CheckBox;
    private CheckBox pictureIgnoreVehicleCheckBox;
    private CheckBox videoIgnore50CheckBox;
    private CheckBox videoIgnoreVehicleCheckBox;

    private Button mOKButton;

    TextView mAvailableStorageSpace;
    private TextView mAvailableStorageSpaceTextView;

    long available_storage_space;

    /**
     * Stream configuration of the first camera not facing front, set by the camera loop in
     * onCreateView; chooseImageSize reads its JPEG output sizes from it.
     */
    StreamConfigurationMap cameraConfigurationMap;

    private static SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Display width and height in sensor terms: they equal the real display size, swapped when the
     * sensor-to-display rotation is 90 or 270 degrees, and are passed to the size search in
     * chooseImageSize.
     */
    int rotatedWidth;
    int rotatedHeight;

    /**
     * Motion detection subfolders created in onCreate; their contents are added to the usable
     * space both when free storage is shown and when default count limits are picked.
     */
    File mMotionDetectionPictureFolder;
    File mMotionDetectionVideoFolder;
    private File mVideoFolder;
    private File mImageFolder;

    static
    {
        ORIENTATIONS.append( Surface.ROTATION_0, 90 );
        ORIENTATIONS.append( Surface.ROTATION_90, 0 );
        ORIENTATIONS.append( Surface.ROTATION_180, 270 );
        ORIENTATIONS.append( Surface.ROTATION_270, 180 );
    }


    public ConfigCameraFragment() {}

    /**
     * Runs before onCreateView in the fragment lifecycle, so the folders and corrected indices it
     * sets are in place when the views are filled.
     */
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The folders must exist before the limit check below, because
        // select_default_picture_video_limit measures their contents.
        createVideoFolder();
        createImageFolder();

        mSOPCParameterLocalStore = new SOPCParameterLocalStore( getActivity() );

        // Check the picture/video taking limit
        if ( GlobalParameter.picture_number_limit_index > 10 ||
                GlobalParameter.video_number_limit_index > 10 ||
                ( GlobalParameter.is_lite_version &&
                        ( GlobalParameter.picture_number_limit_index > 2 ||
                                GlobalParameter.video_number_limit_index > 2 ) ) )
        {
            // Any count index above 10, or above 2 for the lite version, triggers a full
            // reselection from free space rather than a plain clamp; for example, a lite picture
            // index of 3 is rescanned and then held to 1.
            select_default_picture_video_limit( getContext(), mSOPCParameterLocalStore, mMotionDetectionPictureFolder, mMotionDetectionVideoFolder );
        }
        // Lite version allows picture size index 0 or 1; otherwise an index above 3 falls back to
        // 2, the case in which chooseImageSize keeps its starting target.
        if ( GlobalParameter.is_lite_version )
        {
            if ( GlobalParameter.picture_size_index > 1 )
            {
                GlobalParameter.picture_size_index = 1;
                mSOPCParameterLocalStore.setPictureSizeIndex( 1 );
            }
        } 
        else if ( GlobalParameter.picture_size_index > 3 )
        {
            GlobalParameter.picture_size_index = 2;
            mSOPCParameterLocalStore.setPictureSizeIndex( 2 );
        }
    }

    /**
     * Builds the settings screen; each handler below updates GlobalParameter first, persists it,
     * then refreshes only the labels that depend on that value.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View rootView = inflater.inflate( R.layout.fragment_camera_config, container, false );

        this.mRecordingTypeButton = rootView.findViewById( R.id.recording_type_button );
        this.mRecordingTypeButton.setText( GlobalParameter.recording_type_labels[ GlobalParameter.recording_type_index ] );
        this.mRecordingTypeButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Cycles the recording type from 0 to 1 to 2 and back to 0; the labels array is
                // indexed by the same value.
                if ( GlobalParameter.recording_type_index == 2 )
                    selected_index = 0;
                else
                    selected_index = GlobalParameter.recording_type_index + 1;
                GlobalParameter.recording_type_index = selected_index;
                mSOPCParameterLocalStore.setRecordingTypeIndex( selected_index );
                mRecordingTypeButton.setText( GlobalParameter.recording_type_labels[ selected_index ] );
            }
        } );


        this.mAvailableStorageSpaceTextView = rootView.findViewById( R.id.available_storage_space_textView );

        // Free space is the usable bytes on the app's external files volume plus what the two
        // motion detection folders hold, divided by 10^9 with integer truncation, so 12.7e9 bytes
        // shows as 12GB.
        File f = new File( getContext().getExternalFilesDir( null ).toString() );
        long available_storage_space = f.getUsableSpace();
        available_storage_space += getFileSize(mMotionDetectionPictureFolder);
        available_storage_space += getFileSize(mMotionDetectionVideoFolder);
        available_storage_space /= 1000000000;

        this.mAvailableStorageSpaceTextView.setText ( Long.toString( available_storage_space ) + "GB" );


        Display display = ((WindowManager) getContext().getSystemService( Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point displaySize = new Point();
        display.getRealSize( displaySize );

        Log.d(TAG,"display w: " + displaySize.x + " h: " + displaySize.y );

        CameraManager cameraManager = (CameraManager) getContext().getSystemService( Context.CAMERA_SERVICE);
        try
        {
            // Only the first camera that does not face front is used: its stream map and the
            // rotated display size are stored, then the loop breaks.
            for ( String cameraId : cameraManager.getCameraIdList() )
            {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics( cameraId );

                // Skip front facing cameras
                if ( cameraCharacteristics.get( CameraCharacteristics.LENS_FACING ) == CameraCharacteristics.LENS_FACING_FRONT )
                    continue;

                cameraConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP );

                // Find out if you need to swap dimension to get the preview size relative to the sensor
                // coordinate
                int displayRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                // Rotation between the camera sensor and the current display; a result of 90 or
                // 270 means width and height are swapped for the size comparison.
                int mSensorOrientation = CameraOperation.sensorToDeviceRotation( cameraCharacteristics, displayRotation );
                boolean swappedDimensions = false;
                switch ( mSensorOrientation )
                {
                    case 90:
                    case 270:
                        swappedDimensions = true;
                        break;
                    case 0:
                    case 180:
                        break;
                }

                // find out the size of the phone in width and height according to the orientation
                rotatedWidth = displaySize.x;
                rotatedHeight = displaySize.y;

                // Example: a 1080x2340 display with a 90 degree result gives rotatedWidth 2340 and
                // rotatedHeight 1080.
                if ( swappedDimensions )
                {
                    rotatedWidth  = displaySize.y;
                    rotatedHeight = displaySize.x;
                }

                break;
            }
        } catch ( CameraAccessException e )
        {
            e.printStackTrace();
        }

        this.mPictureSizeIndexTextView = rootView.findViewById( R.id.picture_size_textView );
        // Must come after the camera loop, since chooseImageSize reads cameraConfigurationMap and
        // the rotated dimensions set there.
        Size picture_size = chooseImageSize();
        String picture_size_label = Integer.toString( picture_size.getWidth() ) + "x" + Integer.toString( picture_size.getHeight() );
        this.mPictureSizeIndexTextView.setText( picture_size_label );

        this.mPictureSizeIndexMinusButton = rootView.findViewById( R.id.picture_size_minus_button );
        this.mPictureSizeIndexMinusButton.setTextSize( 16 );
        this.mPictureSizeIndexMinusButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Decrement with a floor of 0, so repeated presses at the smallest size change
                // nothing.
                if ( GlobalParameter.picture_size_index == 0 )
                    selected_index = 0;
                else
                    selected_index = GlobalParameter.picture_size_index - 1;

                GlobalParameter.picture_size_index = selected_index;
                mSOPCParameterLocalStore.setPictureSizeIndex( selected_index );

                Size picture_size = chooseImageSize();
                String picture_size_label = Integer.toString( picture_size.getWidth() ) + "x" + Integer.toString( picture_size.getHeight() );

                mPictureSizeIndexTextView.setText( picture_size_label );

                // Picture size feeds the space estimate in getPictureLimitLabel, so the count
                // label is refreshed along with the size label.
                mPictureNumberLimitTextView.setText( getPictureLimitLabel() );
            }
        } );

        this.mPictureSizeIndexPlusButton = rootView.findViewById( R.id.picture_size_plus_button );
        this.mPictureSizeIndexPlusButton.setTextSize( 16 );
        this.mPictureSizeIndexPlusButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Lite version stops at index 1: the index is forced to 1, the resulting size is
                // shown in a toast, and control falls through to the shared save and relabel
                // below.
                if ( GlobalParameter.is_lite_version && GlobalParameter.picture_size_index >= 1 )
                {
                    selected_index = 1;
                    // Set before the call so chooseImageSize computes the capped size that the
                    // toast reports.
                    GlobalParameter.picture_size_index = selected_index;

                    Size picture_size = chooseImageSize();
                    String picture_size_label = Integer.toString( picture_size.getWidth() ) + "x" + Integer.toString( picture_size.getHeight() );

                    Toast toast = Toast.makeText( getContext(), picture_size_label + " is maximum for Lite Version. Please upgrade to HD version to increase Picture Size", Toast.LENGTH_LONG );
                    toast.show();
                }
                else
                {
                    // Full version stops at index 3, the largest case in chooseImageSize.
                    if (GlobalParameter.picture_size_index == 3 )
                        selected_index = 3;
                    else
                        selected_index = GlobalParameter.picture_size_index + 1;
                }

                GlobalParameter.picture_size_index = selected_index;
                mSOPCParameterLocalStore.setPictureSizeIndex( selected_index );

                Size picture_size = chooseImageSize();
                String picture_size_label = Integer.toString( picture_size.getWidth() ) + "x" + Integer.toString( picture_size.getHeight() );

                mPictureSizeIndexTextView.setText( picture_size_label );


                mPictureNumberLimitTextView.setText( getPictureLimitLabel() );
            }
        } );


        // Assigned after the size buttons' listeners are created but before any click can run
        // them, so those listeners can already use this view.
        this.mPictureNumberLimitTextView = rootView.findViewById( R.id.picture_number_limit_textView );
        this.mPictureNumberLimitTextView.setText( getPictureLimitLabel() );

        this.mPictureNumberLimitMinusButton = rootView.findViewById( R.id.picture_number_limit_minus_button );
        this.mPictureNumberLimitMinusButton.setTextSize( 16 );
        this.mPictureNumberLimitMinusButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Decrement with a floor of 0; the label is rebuilt because both the count and its
                // space estimate change.
                if ( GlobalParameter.picture_number_limit_index == 0 )
                    selected_index = 0;
                else
                    selected_index = GlobalParameter.picture_number_limit_index - 1;

                GlobalParameter.picture_number_limit_index = selected_index;
                mSOPCParameterLocalStore.setPictureNumberLimitIndex( selected_index );

                mPictureNumberLimitTextView.setText( getPictureLimitLabel() );
            }
        } );

        this.mPictureNumberLimitPlusButton = rootView.findViewById( R.id.picture_number_limit_plus_button );
        this.mPictureNumberLimitPlusButton.setTextSize( 16 );
        this.mPictureNumberLimitPlusButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Lite version caps the count index at 1 with a toast; the full version caps at
                // the last index of picture_number_limit_values.
                if ( GlobalParameter.is_lite_version && GlobalParameter.picture_number_limit_index >= 1 )
                {
                    selected_index = 1;
                    Toast toast = Toast.makeText( getContext(), "500 is maximum for Lite Version. Please upgrade to HD version to increase Picture Number limit", Toast.LENGTH_LONG );
                    toast.show();
                }
                else
                {
                    if ( GlobalParameter.picture_number_limit_index == ( GlobalParameter.picture_number_limit_values.length - 1 ) )
                        selected_index = GlobalParameter.picture_number_limit_values.length - 1;
                    else
                        selected_index = GlobalParameter.picture_number_limit_index + 1;
                }

                GlobalParameter.picture_number_limit_index = selected_index;
                mSOPCParameterLocalStore.setPictureNumberLimitIndex( selected_index );

                mPictureNumberLimitTextView.setText( getPictureLimitLabel() );
            }
        } );

        this.mVideoNumberLimitTextView = rootView.findViewById( R.id.video_number_limit_textView );
        // Video limits show the label array entry directly, with no space estimate, unlike the
        // picture count.
        this.mVideoNumberLimitTextView.setText( GlobalParameter.video_number_limit_labels[ GlobalParameter.video_number_limit_index ] );

        this.mVideoNumberLimitMinusButton = rootView.findViewById( R.id.video_number_limit_minus_button );
        this.mVideoNumberLimitMinusButton.setTextSize( 16 );
        this.mVideoNumberLimitMinusButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                if ( GlobalParameter.video_number_limit_index == 0 )
                    selected_index = 0;
                else
                    selected_index = GlobalParameter.video_number_limit_index - 1;

                GlobalParameter.video_number_limit_index = selected_index;
                mSOPCParameterLocalStore.setVideoNumberLimitIndex( selected_index );

                mVideoNumberLimitTextView.setText( GlobalParameter.video_number_limit_labels[ selected_index ] );
            }
        } );

        this.mVideoNumberLimitPlusButton = rootView.findViewById( R.id.video_number_limit_plus_button );
        this.mVideoNumberLimitPlusButton.setTextSize( 16 );
        this.mVideoNumberLimitPlusButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                if ( GlobalParameter.is_lite_version && GlobalParameter.video_number_limit_index >= 1 )
                {
                    selected_index = 1;
                    Toast toast = Toast.makeText( getContext(), "100 is maximum for Lite Version. Please upgrade to HD version to increase the Video Number Limit.", Toast.LENGTH_LONG );
                    toast.show();
                }
                else
                {
                    // The upper bound comes from the labels array length, and the same index
                    // selects from video_number_limit_values in
                    // select_default_picture_video_limit, so both arrays are indexed alike.
                    if ( GlobalParameter.video_number_limit_index == ( GlobalParameter.video_number_limit_labels.length - 1 ) )
                        selected_index = GlobalParameter.video_number_limit_labels.length - 1;
                    else
                        selected_index = GlobalParameter.video_number_limit_index + 1;
                }

                GlobalParameter.video_number_limit_index = selected_index;
                mSOPCParameterLocalStore.setVideoNumberLimitIndex( selected_index );

                mVideoNumberLimitTextView.setText( GlobalParameter.video_number_limit_labels[ selected_index ] );
            }
        } );

        this.motionIgnore75CheckBox = rootView.findViewById( R.id.motion_detection_ignore_75ft_checkBox );
        this.motionIgnore75CheckBox.setChecked( GlobalParameter.motion_ignore_75 );
        this.motionIgnore75CheckBox.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Flip the stored flag, then set the box to match it so the view and
                // GlobalParameter agree, and persist; the four checkboxes below follow the same
                // three steps.
                if ( GlobalParameter.motion_ignore_75 )
                    GlobalParameter.motion_ignore_75 = false;
                else
                    GlobalParameter.motion_ignore_75 = true;

                motionIgnore75CheckBox.setChecked( GlobalParameter.motion_ignore_75 );
                mSOPCParameterLocalStore.setMotionIgnore75( GlobalParameter.motion_ignore_75 );
            }
        } );

        this.pictureIgnore50CheckBox = rootView.findViewById( R.id.picture_taking_ignore_50ft_checkBox );
        this.pictureIgnore50CheckBox.setChecked( GlobalParameter.picture_ignore_50 );
        this.pictureIgnore50CheckBox.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                if ( GlobalParameter.picture_ignore_50 )
                    GlobalParameter.picture_ignore_50 = false;
                else
                    GlobalParameter.picture_ignore_50 = true;

                pictureIgnore50CheckBox.setChecked( GlobalParameter.picture_ignore_50 );
                mSOPCParameterLocalStore.setPictureIgnore50( GlobalParameter.picture_ignore_50 );
            }
        } );

        this.pictureIgnoreVehicleCheckBox = rootView.findViewById( R.id.picture_taking_ignore_vehicle_checkBox );
        this.pictureIgnoreVehicleCheckBox.setChecked( GlobalParameter.picture_ignore_vehicle );
        this.pictureIgnoreVehicleCheckBox.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                if ( GlobalParameter.picture_ignore_vehicle )
                    GlobalParameter.picture_ignore_vehicle = false;
                else
                    GlobalParameter.picture_ignore_vehicle = true;

                pictureIgnoreVehicleCheckBox.setChecked( GlobalParameter.picture_ignore_vehicle );
                mSOPCParameterLocalStore.setPictureIgnoreVehicle( GlobalParameter.picture_ignore_vehicle );
            }
        } );

        this.videoIgnore50CheckBox = rootView.findViewById( R.id.video_taking_ignore_50ft_checkBox );
        this.videoIgnore50CheckBox.setChecked( GlobalParameter.video_ignore_50 );
        this.videoIgnore50CheckBox.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                if ( GlobalParameter.video_ignore_50 )
                    GlobalParameter.video_ignore_50 = false;
                else
                    GlobalParameter.video_ignore_50 = true;

                videoIgnore50CheckBox.setChecked( GlobalParameter.video_ignore_50 );
                mSOPCParameterLocalStore.setVideoIgnore50( GlobalParameter.video_ignore_50 );
            }
        } );

        this.videoIgnoreVehicleCheckBox = rootView.findViewById( R.id.video_taking_ignore_vehicle_checkBox );
        this.videoIgnoreVehicleCheckBox.setChecked( GlobalParameter.video_ignore_vehicle );
        this.videoIgnoreVehicleCheckBox.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                if ( GlobalParameter.video_ignore_vehicle )
                    GlobalParameter.video_ignore_vehicle = false;
                else
                    GlobalParameter.video_ignore_vehicle = true;

                videoIgnoreVehicleCheckBox.setChecked( GlobalParameter.video_ignore_vehicle );
                mSOPCParameterLocalStore.setVideoIgnoreVehicle( GlobalParameter.video_ignore_vehicle );
            }
        } );


        this.mOKButton = rootView.findViewById ( R.id.camera_setting_ok_button );
        this.mOKButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                // Returns to the parent activity; FLAG_ACTIVITY_CLEAR_TOP brings an existing
                // parent instance forward and removes the activities above it instead of stacking
                // a new copy. No save is needed here because each control already persisted its
                // change.
                Intent upIntent = NavUtils.getParentActivityIntent( getActivity() );
                upIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                NavUtils.navigateUpTo( getActivity(), upIntent );
            }
        } );

        return rootView;
    }

    /**
     * The action bar's home item takes the same up-navigation path as the OK button; any other
     * item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent( getActivity() );
                upIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                NavUtils.navigateUpTo( getActivity(), upIntent );

                return true;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Creates the public Movies subfolder and its MotionDetection child when absent, leaving
     * existing folders as they are; the child is kept for size counting.
     */
    private void createVideoFolder()
    {
        File movieFile = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MOVIES );
        mVideoFolder = new File( movieFile, "HomuCam" );
        if ( !mVideoFolder.exists() )
        {
            mVideoFolder.mkdirs();
        }

        mMotionDetectionVideoFolder = new File( mVideoFolder, "MotionDetection" );
        if ( !mMotionDetectionVideoFolder.exists() )
        {
            mMotionDetectionVideoFolder.mkdirs();
        }
    }

    /**
     * Same as createVideoFolder, under the public Pictures directory; the MotionDetection child is
     * kept for size counting.
     */
    private void createImageFolder()
    {
        File imageFile = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
        mImageFolder = new File( imageFile, "HomuCam" );
        if ( !mImageFolder.exists() )
        {
            mImageFolder.mkdirs();
        }

        mMotionDetectionPictureFolder = new File( mImageFolder, "MotionDetection" );
        if ( !mMotionDetectionPictureFolder.exists() )
        {
            mMotionDetectionPictureFolder.mkdirs();
        }
    }

    /**
     * Returns a plain file's length, or for a directory the sum of length() over every entry
     * beneath it, found with a queue instead of recursion; null or missing input gives 0.
     */
    public static long getFileSize( File file )
    {
        long size = 0;
        if (file != null && file.exists()) {
            if (!file.isDirectory()) {
                return file.length();
            }

            List<File> dirlist = new LinkedList<File>();

            dirlist.add(file);
            while (!dirlist.isEmpty()) {
                // Entries come off the front and subdirectories go on the back, so the walk goes
                // level by level; an entry that no longer exists when reached is skipped.
                File dirFile = dirlist.remove(0);
                if (!dirFile.exists())
                    continue;

                File[] files = dirFile.listFiles();
                // listFiles returns null for a directory it cannot read; such directories and
                // empty ones add nothing.
                if (files != null && files.length != 0) {
                    for (File dir : files) {
                        // Directory entries add their own length before their contents are queued,
                        // while the starting directory's own length is never added.
                        size += dir.length();
                        if (dir.isDirectory()) {
                            dirlist.add(dir);
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * Picks the largest picture and video count limits whose estimated size fits in half of the
     * free space, where free space is usable megabytes plus the motion detection folders'
     * contents. Static, so it needs only the passed context, store and folders.
     */
    public static void select_default_picture_video_limit( Context context, SOPCParameterLocalStore mSOPCParameterLocalStore, File mMotionDetectionPictureFolder, File mMotionDetectionVideoFolder )
    {
        // consists of:
        // Available storage space
        // Space occupied by prior pictures
        // Space occupied by videos
        long available_storage_space;

        File f = new File( context.getExternalFilesDir( null ).toString() );
        available_storage_space = f.getUsableSpace();
        available_storage_space += getFileSize(mMotionDetectionPictureFolder);
        available_storage_space += getFileSize(mMotionDetectionVideoFolder);
        // Bytes to megabytes, truncated: 3,999,999,999 bytes becomes 3999.
        available_storage_space /= 1000000;

        // Get the max limit for picture taking
        for ( int i = GlobalParameter.picture_number_limit_values.length - 1; i >= 0; i-- )
        {
            if ( (GlobalParameter.picture_number_limit_values[ i ] * 15L / 10L)  <= ( available_storage_space / 2 ) )
            {
                GlobalParameter.picture_number_limit_index = i;
                mSOPCParameterLocalStore.setPictureNumberLimitIndex( i );
                break;
            }
        }

        // Same scan for videos at a cost of 3.5 MB each; the loop runs over the labels array's
        // length but reads the values array.
        for ( int i = GlobalParameter.video_number_limit_labels.length - 1; i >= 0; i-- )
        {
            if ( (GlobalParameter.video_number_limit_values[ i ] * 35L / 10L)  <= ( available_storage_space / 2 ) )
            {
                GlobalParameter.video_number_limit_index = i;
                mSOPCParameterLocalStore.setVideoNumberLimitIndex( i );
                break;
            }
        }

        // After the scans, the lite version is held to index 1 for both limits, even when a higher
        // limit would fit.
        if ( GlobalParameter.is_lite_version )
        {
            if ( GlobalParameter.picture_number_limit_index > 1 )
            {
                GlobalParameter.picture_number_limit_index = 1;
                mSOPCParameterLocalStore.setPictureNumberLimitIndex( 1 );
            }

            if ( GlobalParameter.video_number_limit_index > 1 )
            {
                GlobalParameter.video_number_limit_index = 1;
                mSOPCParameterLocalStore.setVideoNumberLimitIndex( 1 );
            }
        }
    }

    /**
     * Maps picture_size_index to a target size and returns the JPEG output size that
     * CameraOperation.chooseOptimalSizeWithTarget selects for it. Index 2 and any index without a
     * case keep 1300x2400.
     */
    private Size chooseImageSize()
    {
        Size target_size         = new Size( 1300, 2400 );
        Size target_portrait_size= new Size( target_size.getHeight(), target_size.getWidth() );

        switch ( GlobalParameter.picture_size_index )
        {
            case 0:
                target_size = new Size( 620, 1100 );
                target_portrait_size= new Size( target_size.getHeight(), target_size.getWidth() );
                break;
            case 1:
                target_size = new Size( 980, 1820 );
                target_portrait_size= new Size( target_size.getHeight(), target_size.getWidth() );
                break;
            case 2:
                break;
            case 3:
                target_size = new Size( 2060, 3740 );
                target_portrait_size= new Size( target_size.getHeight(), target_size.getWidth() );
                break;
        }
        // The target's width and height are passed swapped, so index 0 (620x1100) is sent as 1100
        // by 620. The method reads cameraConfigurationMap and the rotated display size, so it may
        // run only after the camera loop in onCreateView.
        return CameraOperation.chooseOptimalSizeWithTarget( cameraConfigurationMap.getOutputSizes( ImageFormat.JPEG ), rotatedWidth, rotatedHeight, target_portrait_size.getWidth(), target_portrait_size.getHeight() );
    }

    /**
     * Builds a label such as "1000 (~2GB)" from the chosen picture count and an approximate total
     * size.
     */
    private String getPictureLimitLabel()
    {
        String picture_limit_label = Integer.toString( GlobalParameter.picture_number_limit_values[ GlobalParameter.picture_number_limit_index ] );

        // Get estimated space
        int number_of_pictures = GlobalParameter.picture_number_limit_values[ GlobalParameter.picture_number_limit_index ];
        // Cost per picture doubles with each size index: 0.5 MB at index 0, 1 at 1, 2 at 2, 4 at
        // 3. For 1000 pictures at index 2, 1000*4/2 = 2000 MB.
        int estimated_space = (number_of_pictures * ( 1<<GlobalParameter.picture_size_index ))/2; // in MB
        String estimated_size = "";

        // Up to 300 MB shows 0.3 and 301 to 500 shows 0.5. Larger values round to the nearest
        // whole GB by adding 500 before dividing: 2000 becomes 2500/1000 = 2, and 2600 becomes 3.
        if ( estimated_space > 300)
        {
            if ( estimated_space > 500 )
            {
                estimated_space += 500;
                estimated_size = Integer.toString( estimated_space / 1000 );
            }
            else
                estimated_size = "0.5";
        }
        else
            estimated_size = "0.3";

        picture_limit_label += " (~" + estimated_size + "GB)";
        return picture_limit_label;
    }
}
