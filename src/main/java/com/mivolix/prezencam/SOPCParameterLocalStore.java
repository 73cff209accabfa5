/*
 * Saves the app's settings in a private SharedPreferences file and reads them back, with one
 * setter and getter pair per setting. Each setter opens its own editor, writes a single key and
 * commits synchronously, so the call blocks until the value is written. When a key has never been
 * stored, each getter falls back to the value the matching GlobalParameter field holds at that
 * moment, so the in-memory default decides first-run behaviour. Strings, booleans and ints are
 * stored natively, while the motion region grid is flattened into a semicolon-separated string.
 */
package com.mivolix.prezencam;

import android.content.Context;
import android.content.SharedPreferences;

public class SOPCParameterLocalStore {
    /**
     * Name of the preferences file; every instance built with this name reads and writes the same
     * stored values.
     */
    public static final String SP_NAME = "parameterDetails";
    /**
     * Package-private handle, opened once in the constructor and used by every accessor.
     */
    SharedPreferences parameterLocalDatabase;
    private static final String TAG = "LocalStore";

    public SOPCParameterLocalStore(Context context) {
        // MODE_PRIVATE lets only this app read and write the file; a null context throws
        // NullPointerException here.
        parameterLocalDatabase = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void setWifiPasscode(String wifi_passcode) {
        // A fresh editor per call makes each setter its own independent write.
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putString("wifiPasscode",wifi_passcode);
        // commit writes synchronously on the calling thread, so the new value is saved by the time
        // the setter returns.
        spEditor.commit();
    }

    public String getWifiPasscode() {
        // Before any setWifiPasscode call this returns whatever GlobalParameter.wifi_passcode
        // holds right now, not a fixed constant.
        return parameterLocalDatabase.getString("wifiPasscode",GlobalParameter.wifi_passcode);
    }

    public void setGmailAddress(String gmail_address) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putString("gmailAddress",gmail_address);
        spEditor.commit();
    }

    public String getGmailAddress() {
        return parameterLocalDatabase.getString("gmailAddress",GlobalParameter.gmail_address);
    }

    public void setGmailPassword(String gmail_password) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putString("gmailPassword",gmail_password);
        spEditor.commit();
    }

    public String getGmailPassword() {
        return parameterLocalDatabase.getString("gmailPassword",GlobalParameter.gmail_password);
    }

    /**
     * Stored under emailAddress, apart from the gmailAddress key that SendEmailAsyncTask uses as
     * the sending account.
     */
    public void setEmailAddress(String email_address) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putString("emailAddress",email_address);
        spEditor.commit();
    }

    public String getEmailAddress() {
        return parameterLocalDatabase.getString("emailAddress",GlobalParameter.email_address);
    }

    public void setEnableWebAccess(boolean enable_web_access) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        // Booleans go in with putBoolean; SharedPreferences throws ClassCastException if the same
        // key is later read with a getter of another type.
        spEditor.putBoolean("enableWebAccess",enable_web_access);
        spEditor.commit();
    }

    public boolean getEnableWebAccess() {
        return parameterLocalDatabase.getBoolean("enableWebAccess",GlobalParameter.enable_web_access);
    }

    public void setEnableScreenOnPCServer(boolean enable_screenonpc_server) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("enableScreenOnPCServer",enable_screenonpc_server);
        spEditor.commit();
    }

    public boolean getEnableScreenOnPCServer() {
        return parameterLocalDatabase.getBoolean("enableScreenOnPCServer",GlobalParameter.enable_screenonpc_server);
    }

    public void setEnableEmailNotification(boolean enable_email_notification) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("enableEmailNotification",enable_email_notification);
        spEditor.commit();
    }

    public boolean getEnableEmailNotification() {
        return parameterLocalDatabase.getBoolean("enableEmailNotification",GlobalParameter.enable_email_notification);
    }

    public void setEmailIgnoreCar(boolean email_ignore_car) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("emailIgnoreCar",email_ignore_car);
        spEditor.commit();
    }

    public boolean getEmailIgnoreCar() {
        return parameterLocalDatabase.getBoolean("emailIgnoreCar",GlobalParameter.email_ignore_car);
    }

    public void setEmailAttachPicture(boolean email_attach_picture) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("emailAttachPicture",email_attach_picture);
        spEditor.commit();
    }

    public boolean getEmailAttachPicture() {
        return parameterLocalDatabase.getBoolean("emailAttachPicture",GlobalParameter.email_attach_picture);
    }

    public void setUseWifiMode(boolean use_wifi_mode) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("useWifiMode",use_wifi_mode);
        spEditor.commit();
    }

    public boolean getUseWifiMode() {
        return parameterLocalDatabase.getBoolean("useWifiMode",GlobalParameter.use_wifi_mode);
    }

    /**
     * Stored as a raw int with no range check; the getter returns exactly what was put.
     */
    public void setWifiBatterySavingMode(int wifi_battery_saving_mode) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putInt("wifiBatterySavingMode",wifi_battery_saving_mode);
        spEditor.commit();
    }

    public int getWifiBatterySavingMode() {
        return parameterLocalDatabase.getInt("wifiBatterySavingMode",GlobalParameter.wifi_battery_saving_mode);
    }

    public void setAutoDetectAppOrientation(boolean auto_detect_app_orientation) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("autoDetectAppOrientation",auto_detect_app_orientation);
        spEditor.commit();
    }

    public boolean getAutoDetectAppOrientation() {
        return parameterLocalDatabase.getBoolean("autoDetectAppOrientation",GlobalParameter.auto_detect_app_orientation);
    }

    public void setServerSupportImageIsVideo(boolean server_support_image_is_video) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("serverSupportImageIsVideo",server_support_image_is_video);
        spEditor.commit();
    }

    public boolean getServerSupportImageIsVideo() {
        return parameterLocalDatabase.getBoolean("serverSupportImageIsVideo",GlobalParameter.server_support_image_is_video);
    }

    /**
     * Picture and video counts use separate keys, so setting one leaves the other unchanged.
     */
    public void setMotionDetectionPictureNum(int motion_detection_picture_num) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putInt("motionDetectionPictureNum",motion_detection_picture_num);
        spEditor.commit();
    }

    public int getMotionDetectionPictureNum() {
        return parameterLocalDatabase.getInt("motionDetectionPictureNum",GlobalParameter.motion_detection_picture_num);
    }

    public void setMotionDetectionVideoNum(int motion_detection_video_num) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putInt("motionDetectionVideoNum",motion_detection_video_num);
        spEditor.commit();
    }

    public int getMotionDetectionVideoNum() {
        return parameterLocalDatabase.getInt("motionDetectionVideoNum",GlobalParameter.motion_detection_video_num);
    }

    /**
     * Only the index is saved, not the value it selects, so its meaning depends on the list the
     * caller indexes.
     */
    public void setRecordingTypeIndex(int recording_type_index) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putInt("recordingTypeIndex",recording_type_index);
        spEditor.commit();
    }

    public int getRecordingTypeIndex() {
        return parameterLocalDatabase.getInt("recordingTypeIndex",GlobalParameter.recording_type_index);
    }

    public void setPictureSizeIndex(int picture_size_index) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        // This key starts with an upper-case P, unlike the others. Keys are case-sensitive, so
        // this setter and getPictureSizeIndex must keep exactly this spelling to see each other's
        // value.
        spEditor.putInt("PictureSizeIndex",picture_size_index);
        spEditor.commit();
    }

    public int getPictureSizeIndex() {
        return parameterLocalDatabase.getInt("PictureSizeIndex", GlobalParameter.picture_size_index);
    }

    public void setPictureNumberLimitIndex(int picture_number_limit_index) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putInt("pictureNumberLimitIndex",picture_number_limit_index);
        spEditor.commit();
    }

    public int getPictureNumberLimitIndex() {
        return parameterLocalDatabase.getInt("pictureNumberLimitIndex",GlobalParameter.picture_number_limit_index);
    }

    public void setVideoNumberLimitIndex(int video_number_limit_index) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putInt("videoNumberLimitIndex",video_number_limit_index);
        spEditor.commit();
    }

    public int getVideoNumberLimitIndex() {
        return parameterLocalDatabase.getInt("videoNumberLimitIndex",GlobalParameter.video_number_limit_index);
    }

    public void setMotionIgnore75(boolean motion_ignore75Percent) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("motionIgnore75",motion_ignore75Percent);
        spEditor.commit();
    }

    public boolean getMotionIgnore75() {
        return parameterLocalDatabase.getBoolean("motionIgnore75",GlobalParameter.motion_ignore_75);
    }

    public void setMotionIgnoreVehicle(boolean motion_ignore_vehicle) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("motionIgnoreVehicle",motion_ignore_vehicle);
        spEditor.commit();
    }

    public boolean getMotionIgnoreVehicle() {
        return parameterLocalDatabase.getBoolean("motionIgnoreVehicle",GlobalParameter.motion_ignore_vehicle);
    }

    public void setPictureIgnore50(boolean picture_ignore_50) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("pictureIgnore50",picture_ignore_50);
        spEditor.commit();
    }

    public boolean getPictureIgnore50() {
        return parameterLocalDatabase.getBoolean("pictureIgnore50",GlobalParameter.picture_ignore_50);
    }

    public void setPictureIgnoreVehicle(boolean picture_ignore_vehicle) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("pictureIgnoreVehicle",picture_ignore_vehicle);
        spEditor.commit();
    }

    public boolean getPictureIgnoreVehicle() {
        return parameterLocalDatabase.getBoolean("pictureIgnoreVehicle",GlobalParameter.picture_ignore_vehicle);
    }

    public void setVideoIgnore50(boolean video_ignore_50) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("videoIgnore50",video_ignore_50);
        spEditor.commit();
    }

    public boolean getVideoIgnore50() {
        return parameterLocalDatabase.getBoolean("videoIgnore50",GlobalParameter.video_ignore_50);
    }

    public void setVideoIgnoreVehicle(boolean video_ignore_vehicle) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        spEditor.putBoolean("videoIgnoreVehicle",video_ignore_vehicle);
        spEditor.commit();
    }

    public boolean getVideoIgnoreVehicle() {
        return parameterLocalDatabase.getBoolean("videoIgnoreVehicle",GlobalParameter.video_ignore_vehicle);
    }

    /**
     * Flattens an 8-by-16 grid row by row into 128 tokens, 1 for true and 0 for false, each
     * followed by a semicolon. For example, a grid whose only true cell is row 0, column 1 is
     * stored as a string that starts 0;1;0;.
     */
    public void setMotionDetectionRegion(boolean[][] motion_detection_region) {
        SharedPreferences.Editor spEditor = parameterLocalDatabase.edit();
        StringBuilder sb= new StringBuilder();
        // The bounds are fixed, so the argument needs at least 8 rows of 16 cells; otherwise an
        // ArrayIndexOutOfBoundsException is thrown before anything is committed.
        for (int i=0;i<8;i++)
            for (int j=0;j<16;j++) {
                if (motion_detection_region[i][j])
                    sb.append(1).append(";");
                else sb.append(0).append(";");
            }
        // The whole grid is stored as one string, so a single commit replaces it.
        spEditor.putString("motionDetectionRegion",sb.toString());
        spEditor.commit();
    }

    public boolean[][] getMotionDetectionRegion() {
        // Encodes the current global grid the same way, to serve as the fallback string when
        // nothing has been stored yet.
        StringBuilder sb= new StringBuilder();
        for (int i=0;i<8;i++)
            for (int j=0;j<16;j++) {
                if (GlobalParameter.motion_detection_region[i][j])
                    sb.append(1).append(";");
                else sb.append(0).append(";");
            }
        // String.split drops the trailing empty token after the last semicolon, which leaves
        // exactly 128 entries for a value written by the setter.
        String[] split = parameterLocalDatabase.getString("motionDetectionRegion",sb.toString()).split(";");
        // No copy is made: results are written into GlobalParameter.motion_detection_region
        // itself, so this call also updates the global grid, and the caller receives that same
        // array.
        boolean ret[][] = GlobalParameter.motion_detection_region;
        for (int i=0;i<8;i++)
            for (int j=0;j<16;j++) {
                // Row-major index: row 2, column 3 reads token 2*16+3 = 35. Any token other than
                // "1" becomes false.
                if (split[i*16+j].equals("1"))
                    ret[i][j] = true;
                else ret[i][j] = false;
            }
        return ret;
    }
}
