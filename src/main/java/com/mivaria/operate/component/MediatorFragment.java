/*
 * Base for fragments that show no UI of their own: layout id 0, a null view and an empty initView.
 * Subclasses therefore act only through lifecycle and result callbacks. It also provides
 * initContext, which configures the shared AlContext, and a getter for the provider singleton.
 */
package com.mivaria.operate.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.app.AbsFragment;

public abstract class MediatorFragment extends AbsFragment {

    public void initContext(Activity activity, TheeOptions options) {
        // Uses the application context, not the activity, so the stored options do not hold the
        // activity.
        AlContext.Options builder = new AlContext.Options(activity.getApplicationContext());
        // With null options the app id is null; the build type, authority, theme and animation
        // resources are fixed here.
        builder.appId(options == null ? null : options.getGameId())
                .sdkProgramName(OperateProvider.sdkProgramName)
                .sdkDisplayName(Res.getString(Res.string("thee_ope_init_prompt_sdk_name")))
                .sdkVersion(OperateProvider.getSdkVersion())
                .sdkBuildType("release")
                .authority("operate")
                .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .startInAnim(Res.anim("thee_ope_support_slide_in_right"))
                .startOutAnim(Res.anim("thee_ope_support_slide_out_left"))
                .finishInAnim(Res.anim("thee_ope_support_slide_in_left"))
                .finishOutAnim(Res.anim("thee_ope_support_slide_out_right"))
                .dialogAnim(Res.style("thee.Anim.Slide"))
                .uploadCrash(true);
        AlContext.init(builder);
    }

    public final OperateProvider getOperateProvider() {
        return OperateProvider.getInstance();
    }

    @Override
    public void initView() {

    }
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null view means the host activity shows only its own window, here a translucent theme
        // when started through CloudActionCaller.
        return null;
    }
}
