/*
 * On create, builds a FrameLayout, lets the subclass fill it, sets it as the content, then
 * stretches the window to match the parent both ways. The back key goes through onBack, which
 * cancels the dialog unless a subclass overrides it.
 */
package com.mivaria.operate.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dialog over the whole screen; subclasses fill its content.
 */
public abstract class FullscreenDialog extends Dialog {

    public FullscreenDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(getContext());
        onCreateContent(content);
        setContentView(content);
        initWindow();
    }

    public abstract void onCreateContent(FrameLayout frameLayout);

    public void initWindow() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The default cancel() also fires any cancel listener set on the dialog.
     */
    public void onBack() {
        cancel();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }
}
