package com.synomex;

import android.os.Bundle;

import com.synomex.fragments.FilesFragment;
import com.pakguardresident.R;

/**
 * The downloaded files: hosts FilesFragment.
 */
public class FileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserCommunicationActivity.setupScreen(this, R.layout.downloaded_files_activity, getString(R.string.file_tab));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_container, FilesFragment.newInstance(1, null, false), FilesFragment.TAG).commit();
    }
}
