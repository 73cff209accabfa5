/*
 * Shows and edits the WiFi settings: the device's current WiFi IPv4 address (read-only), a
 * passcode, one of six battery-saving modes and two checkboxes. Every field starts from the static
 * values in GlobalParameter when the view is built. Pressing OK first checks the passcode. If the
 * passcode had to be corrected, the fixed text is shown with an orange label and nothing is saved,
 * so the user must press OK again. A valid press copies every value into GlobalParameter and into
 * SOPCParameterLocalStore, then returns to the parent activity, which the Up button also does.
 */
package com.mivolix.prezencam;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ConfigFragment extends Fragment {

    private static final String TAG = "EkiEki ConfigFragment";

    /**
     * Label turned orange when the entered passcode had to be corrected.
     */
    private TextView mWifiPasscodeLabel;
    private EditText mWifiIPAddressField;
    private EditText mWifiPasscodeField;
    private RadioGroup mWifiBatterySavingRadioGroup;

    private RadioButton mWifiBatterySavingRadioButton_auto;
    private RadioButton mWifiBatterySavingRadioButton_1min;
    private RadioButton mWifiBatterySavingRadioButton_10min;
    private RadioButton mWifiBatterySavingRadioButton_80per;
    private RadioButton mWifiBatterySavingRadioButton_50per;
    private RadioButton mWifiBatterySavingRadioButton_20per;

    private CheckBox mServerSupportImageIsVideoCheckBox;
    private CheckBox mAutoDetectAppOrientationCheckBox;

    private Button mOKButton;

    /**
     * Persistent store written on OK alongside the in-memory GlobalParameter copies, so both hold
     * the same values after a valid save.
     */
    SOPCParameterLocalStore mSOPCParameterLocalStore;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setTitle(" PrezenCam WiFi Setting");

        // Created once per fragment instance with the hosting activity as its context; every
        // setter in the OK handler goes through it.
        mSOPCParameterLocalStore = new SOPCParameterLocalStore(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_config, container, false);

        mWifiPasscodeLabel = view.findViewById(R.id.wifi_passcode_textView);

        // Falls back to a placeholder text if the address bytes cannot be turned into an
        // InetAddress.
        String ip_address_str;
        try {
            ip_address_str = getLocalIpAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            ip_address_str = "x.x.x.x";
        }
        mWifiIPAddressField = view.findViewById(R.id.wifi_ip_address_editText);
        // Not focusable, so the address is only shown and never edited; OK never reads it back.
        mWifiIPAddressField.setFocusable(false);
        mWifiIPAddressField.setText(ip_address_str);
        mWifiPasscodeField = view.findViewById(R.id.wifi_passcode_editText);

        // Starts from the in-memory passcode; an edited value is taken in only when OK is pressed.
        mWifiPasscodeField.setText(GlobalParameter.wifi_passcode);
        mWifiPasscodeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mWifiBatterySavingRadioButton_auto     = view.findViewById(R.id.wifi_power_auto_radioButton);
        mWifiBatterySavingRadioButton_1min     = view.findViewById(R.id.wifi_power_1min_radioButton);
        mWifiBatterySavingRadioButton_10min    = view.findViewById(R.id.wifi_power_10min_radioButton);
        mWifiBatterySavingRadioButton_80per    = view.findViewById(R.id.wifi_power_80per_radioButton);
        mWifiBatterySavingRadioButton_50per    = view.findViewById(R.id.wifi_power_50per_radioButton);
        mWifiBatterySavingRadioButton_20per    = view.findViewById(R.id.wifi_power_20per_radioButton);

        // Mode codes 0 to 5 map in order to the _auto, _1min, _10min, _80per, _50per and _20per
        // buttons; any other stored value leaves every button unchecked.
        switch (GlobalParameter.wifi_battery_saving_mode){
            case 0:
                mWifiBatterySavingRadioButton_auto.setChecked(true);
                break;
            case 1:
                mWifiBatterySavingRadioButton_1min.setChecked(true);
                break;
            case 2:
                mWifiBatterySavingRadioButton_10min.setChecked(true);
                break;
            case 3:
                mWifiBatterySavingRadioButton_80per.setChecked(true);
                break;
            case 4:
                mWifiBatterySavingRadioButton_50per.setChecked(true);
                break;
            case 5:
                mWifiBatterySavingRadioButton_20per.setChecked(true);
                break;
        }

        mAutoDetectAppOrientationCheckBox = view.findViewById(R.id.auto_detect_app_orientation_checkBox);
        mAutoDetectAppOrientationCheckBox.setChecked(GlobalParameter.auto_detect_app_orientation);

        mServerSupportImageIsVideoCheckBox = view.findViewById(R.id.enable_higher_video_frame_rate_checkBox);
        mServerSupportImageIsVideoCheckBox.setChecked(GlobalParameter.server_support_image_is_video);

        mOKButton = view.findViewById(R.id.setting_ok_button);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast keeps only the low 32 bits of the current time in milliseconds; its hex
                // text, written twice, supplies characters for padding short passcodes.
                int epochTime = (int) System.currentTimeMillis();
                String defaultPin = Integer.toHexString(epochTime) + Integer.toHexString(epochTime);

                String passcode_str = mWifiPasscodeField.getText().toString();
                int passcode_len = passcode_str.length();
                boolean pin_error = false;
                // Three corrections: empty input gets a fixed default, fewer than 8 characters are
                // padded to 8, and more than 32 are cut to the first 31. Any correction sets
                // pin_error, which blocks saving on this press.
                if(passcode_str.isEmpty()){                 // if passcode is empty
                    passcode_str = "a1b2c3d4";
                    pin_error = true;
                }
                else if(passcode_len < 8){                  // if passcode is too short, pad it
                    // Appends the defaultPin characters at the indices the passcode lacks.
                    // Example: "abc" with defaultPin "5f3a1c2b5f3a1c2b" takes indices 3 to 7,
                    // "a1c2b", giving "abca1c2b".
                    for (int i=passcode_len; i<8; i++){
                        passcode_str += defaultPin.substring(i, i+1);
                    }
                    pin_error = true;
                }
                else if (passcode_len > 32){                  // if passcode is too long
                    passcode_str = passcode_str.substring(0,31);
                    pin_error = true;
                }

                // Nothing is stored on this path; the corrected text now passes every check, so a
                // second OK press saves it.
                if(pin_error){    // show the corrected passcode and highlight its label
                    mWifiPasscodeField.setText(passcode_str);
                    mWifiPasscodeLabel.setTextColor(getResources().getColor(R.color.sop_orange));
                }
                else{
                    GlobalParameter.wifi_passcode = passcode_str;
                    mSOPCParameterLocalStore.setWifiPasscode(passcode_str);

                    // If no button is checked, the mode keeps its previous value and that value is
                    // stored again.
                    if(mWifiBatterySavingRadioButton_auto.isChecked()){
                        GlobalParameter.wifi_battery_saving_mode = 0;
                    }
                    else if (mWifiBatterySavingRadioButton_1min.isChecked()){
                        GlobalParameter.wifi_battery_saving_mode = 1;
                    }
                    else if (mWifiBatterySavingRadioButton_10min.isChecked()){
                        GlobalParameter.wifi_battery_saving_mode = 2;
                    }
                    else if (mWifiBatterySavingRadioButton_80per.isChecked()){
                        GlobalParameter.wifi_battery_saving_mode = 3;
                    }
                    else if (mWifiBatterySavingRadioButton_50per.isChecked()){
                        GlobalParameter.wifi_battery_saving_mode = 4;
                    }
                    else if (mWifiBatterySavingRadioButton_20per.isChecked()){
                        GlobalParameter.wifi_battery_saving_mode = 5;
                    }
                    mSOPCParameterLocalStore.setWifiBatterySavingMode(GlobalParameter.wifi_battery_saving_mode);

                    GlobalParameter.auto_detect_app_orientation = mAutoDetectAppOrientationCheckBox.isChecked();
                    mSOPCParameterLocalStore.setAutoDetectAppOrientation(GlobalParameter.auto_detect_app_orientation);

                    GlobalParameter.server_support_image_is_video = mServerSupportImageIsVideoCheckBox.isChecked();
                    mSOPCParameterLocalStore.setServerSupportImageIsVideo(GlobalParameter.server_support_image_is_video);

                    // FLAG_ACTIVITY_CLEAR_TOP closes activities above the parent when it is
                    // already in the task, rather than starting another copy of it.
                    Intent intent = NavUtils.getParentActivityIntent(getActivity());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(getActivity(), intent);
                }
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Same return path as a successful OK, but nothing is saved, so unconfirmed edits are
            // dropped.
            case android.R.id.home:      // Up button
                Intent intent = NavUtils.getParentActivityIntent(getActivity());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(getActivity(), intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private String getLocalIpAddress() throws UnknownHostException {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
        byte[] ip_address_byte_array = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ipAddress).array();
        return InetAddress.getByAddress(ip_address_byte_array).getHostAddress();
    }
}
