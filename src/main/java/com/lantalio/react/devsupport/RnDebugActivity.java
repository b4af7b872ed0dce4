/*
 * Shows the debug layout and places one RnDebugFragment in its container.
 */
package com.lantalio.react.devsupport;

import android.os.Bundle;

import com.lantalio.react.base.QRNBaseActivity;
import com.lantalio.react.qrnlib.R;

/**
 * The debug launcher, opened by the /debug deep link: it hosts RnDebugFragment.
 */
public class RnDebugActivity extends QRNBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_rn_main);
        // The fragment is added only on a fresh start. After recreation the framework restores it,
        // and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.main_fm_container, RnDebugFragment.newInstance())
                    .commit();
        }
    }
}
