package com.mivaria.operate.component;

import android.app.Fragment;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.support.app.AbsActivity;

/**
 * Hosts the SDK's fragments; a MediatorFragment gets the SDK context first.
 */
public class OperateActivity extends AbsActivity {

    @Override
    protected void onFragmentCreated(Fragment fragment) {
        // Only a MediatorFragment receives this activity and the SDK options.
        if (fragment instanceof MediatorFragment) {
            ((MediatorFragment) fragment).initContext(this, TheeOperate.getOptions());
        }
    }
}
