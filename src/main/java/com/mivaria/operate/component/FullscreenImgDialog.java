/*
 * Shows one image full screen in a dialog backed by a WebView, with pinch zoom and tap-to-close.
 * The image is placed in generated HTML that centers it on black and scales it down to fit. The
 * page is loaded against baseUrl, so a relative image URL resolves against it. The notch setting
 * is switched on after the window is set up and off again in dismiss. Both back and a single tap
 * go through dismiss, so that reset runs either way.
 */
package com.mivaria.operate.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mivaria.operate.component.notch.NotchScreenCompat;

public class FullscreenImgDialog extends FullscreenDialog {

    /**
     * Base URL for the loaded page; imageUrl is resolved against it when it is relative.
     */
    public final String baseUrl;
    public final String imageUrl;

    public FullscreenImgDialog(Context context, String baseUrl, String imageUrl) {
        super(context);
        this.baseUrl = baseUrl;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onCreateContent(FrameLayout frameLayout) {
        setCancelable(true);
        // Tells a tap from a drag by how far the finger moved between ACTION_DOWN and ACTION_UP.
        final WebView webView = new WebView(frameLayout.getContext()) {
            // Position of the last ACTION_DOWN, in view pixels.
            float downX;
            float downY;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float moveX = Math.abs(event.getX() - downX);
                        float moveY = Math.abs(event.getY() - downY);
                        // Example: down at (100,100) and up at (105,108) gives moves of 5 and 8,
                        // both under 10, so the dialog closes. Up at (100,130) gives a move of 30,
                        // so the event falls through as a pan.
                        if (moveX < 10 && moveY < 10) {
                            dismiss();
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                // Drags and all other events reach the WebView so pinch zoom and panning keep
                // working.
                return super.onTouchEvent(event);
            }
        };

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        // Wide viewport with overview mode starts the page zoomed out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        String html = buildHtml(imageUrl);
        // Loaded as data with a base URL rather than from a file, so the HTML needs no storage.
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);

        frameLayout.addView(webView);
    }

    @Override
    public void initWindow() {
        super.initWindow();
        // Runs after the base window setup so the notch handling applies to the configured window.
        NotchScreenCompat.setNotchEnabled(true);
        NotchScreenCompat.applyTo(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reverses the true set in initWindow once the dialog is gone.
        NotchScreenCompat.setNotchEnabled(false);
    }

    @Override
    public void onBack() {
        // Back goes through dismiss so the notch setting is reset here too.
        dismiss();
    }

    /**
     * Flex centering with max 100% and object-fit contain shrinks a large image while keeping its
     * aspect ratio. The viewport allows up to 10x user zoom. htmlEncode escapes quotes and
     * ampersands so the URL stays inside the src attribute value.
     */
    public final String buildHtml(String url) {
        return "<!DOCTYPE html>\n" +
                "<html lang=\"en\">\n" +
                "\n" +
                "<head>\n" +
                "    <meta charset=\"UTF-8\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=10.0, user-scalable=yes\">\n" +
                "    <title>fullscreen img</title>\n" +
                "    <style type=\"text/css\">\n" +
                "        html {\n" +
                "            height: 100%;\n" +
                "        }\n" +
                "\n" +
                "        body {\n" +
                "            height: 100%;\n" +
                "            margin: 0;\n" +
                "            background-color: black;\n" +
                "        }\n" +
                "\n" +
                "        .container {\n" +
                "            height: 100%;\n" +
                "            display: flex;\n" +
                "            align-items: center;\n" +
                "            justify-content: center;\n" +
                "            overflow: hidden;\n" +
                "        }\n" +
                "\n" +
                "        .image {\n" +
                "            max-height: 100%;\n" +
                "            max-width: 100%;\n" +
                "            width: auto;\n" +
                "            height: auto;\n" +
                "            object-fit: contain;\n" +
                "        }\n" +
                "    </style>\n" +
                "</head>\n" +
                "\n" +
                "<body>\n" +
                "    <div class=\"container\">\n" +
                "        <img class=\"image\" src=\"" + (url == null ? null : TextUtils.htmlEncode(url)) + "\" />\n" +
                "    </div>\n" +
                "</body>\n" +
                "\n" +
                "</html>";
    }
}
