/*
 * Hosts a FileMultiChooseFragment as the single fragment of its screen.
 */
package com.mivolix.prezencam;

import androidx.fragment.app.Fragment;

public class FileMultiChooseActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new FileMultiChooseFragment();
    }

}
