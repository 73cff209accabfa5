/*
 * Activity that fills the single-fragment container with a new MainFragment.
 */
package com.mivolix.prezencam;

import androidx.fragment.app.Fragment;

public class MainActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new MainFragment();
    }
}
