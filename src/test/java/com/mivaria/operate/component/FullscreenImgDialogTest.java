/*
 * Shows FullscreenImgDialog over a plain activity and checks four things: the window extends into
 * short-edge display cutouts, the image URL is HTML-escaped inside the WebView page, a tap on the
 * page closes the dialog, and Back closes a second dialog.
 */
package com.mivaria.operate.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullscreenImgDialogTest {

    @Test
    public void showsTheEscapedImageAndClosesOnTapOrBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FullscreenImgDialog dialog = new FullscreenImgDialog(activity, "http://127.0.0.1/", "http://127.0.0.1/a.png?x=1&y=\"2\"");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                dialog.getWindow().getAttributes().layoutInDisplayCutoutMode);
        // The dialog's layout sits under android.R.id.content, and the WebView is the first child
        // of that layout.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) content.getChildAt(0);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // & must turn into &amp; and each " into &quot;, so the URL cannot break out of the src
        // attribute.
        assertTrue(html, html.contains("src=\"http://127.0.0.1/a.png?x=1&amp;y=&quot;2&quot;\""));
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Moving 3px by 2px over 5ms still counts as a tap, and a tap closes the dialog.
        web.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 53, 52, 0));
        assertFalse(dialog.isShowing());

        FullscreenImgDialog second = new FullscreenImgDialog(activity, "http://127.0.0.1/", "b.png");
        second.show();
        second.onBackPressed();
        assertFalse(second.isShowing());
    }
}
