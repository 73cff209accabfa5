/*
 * Supplies a new FileChooseFragment as the one fragment SingleFragmentActivity displays here.
 */
package com.mivolix.prezencam;

import androidx.fragment.app.Fragment;

public class FileChooseActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new FileChooseFragment();
    }
}
