/*
 * Supplies a new MDRegionFragment as this activity's fragment.
 */
package com.mivolix.prezencam;

import androidx.fragment.app.Fragment;

public class MDRegionActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new MDRegionFragment();
    }
}
