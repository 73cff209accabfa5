/*
 * Supplies a new ConfigCameraFragment as the one fragment SingleFragmentActivity displays here.
 */
package com.mivolix.prezencam;

import androidx.fragment.app.Fragment;

public class ConfigCameraActivity extends SingleFragmentActivity{
    @Override
    protected Fragment createFragment() {
        return new ConfigCameraFragment();
    }

}
