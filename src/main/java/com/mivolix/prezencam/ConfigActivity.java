/*
 * Supplies a new ConfigFragment as the one fragment SingleFragmentActivity displays here.
 */
package com.mivolix.prezencam;

import androidx.fragment.app.Fragment;

public class ConfigActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new ConfigFragment();
    }
}
