/*
 * Tests how MyX5WebviewClient intercepts requests for game engine scripts and rewrites them for
 * speed-up. setUp writes six small scripts to a temporary directory, resets WebEngineConf and
 * waits for its default configuration. It also builds a WebView that records loadUrl calls instead
 * of running them. get makes a WebResourceRequest through a dynamic Proxy and returns the
 * intercepted body, or null when the client leaves the request to default handling.
 */
package com.mivaria.operate.dll.WebClient;

import static org.junit.Assert.*;

import android.app.Activity;
import android.net.Uri;

import com.mivaria.operate.impl.OperateImplNative;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.weltania.android.Await;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class MyX5WebviewClientTest {
    /**
     * The padding pushes each script past thirty characters. The "short" script goes without it
     * and comes back unchanged.
     */
    static final String PAD = " /* padding past thirty characters */";
    final List<String> loaded = new ArrayList<>();
    Activity game;
    WebView web;

    @Before
    public void setUp() throws Exception {
        File served = Files.createTempDirectory("js").toFile();
        String[][] files = {{"cocos2d-js-min.js", "t *= this._scale; t *= this.timeScale;"}, {"laya.core.js", "this._lastTimer) * this.scale2"},
                {"cocos-min.js", "dt*this._timeScale"}, {"egret.min.js", "egret();//\n"}, {"game.js", "timeScale=1"}, {"cocos2d-js-short.js", "x=1"}};
        for (String[] f : files) Files.writeString(new File(served, f[0]).toPath(), f[1] + (f[0].contains("short") ? "" : PAD));
        // fill(null) resets the configuration, and the wait after the game starts ends once it is
        // back to defaults.
        WebEngineConf.getInstance().fill(null);
        game = Await.game(Activity.class, served);
        Await.until(() -> WebEngineConf.getInstance().getIs_default());
        web = new WebView(game) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        game.setContentView(web);
    }

    String get(MyX5WebviewClient client, String name, String accept) throws Exception {
        Map<String, String> headers = Map.of("Accept", accept);
        // The proxy answers getUrl with a path on the local server, getMethod with GET and
        // getRequestHeaders with the given Accept header. Every other method returns false.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse("http://127.0.0.1:18088/files/" + name)
                        : m.getName().equals("getMethod") ? "GET" : m.getName().equals("getRequestHeaders") ? headers : false);
        WebResourceResponse response = client.shouldInterceptRequest(web, request);
        return response == null ? null : new String(response.getData().readAllBytes());
    }

    @Test
    public void defaultEnginesAreServedWithTheSpeedupWords() throws Exception {
        // Both occurrences of the scale term are replaced in the same file.
        assertEquals("t *= this._scale * window.__speed; t *= this._scale * window.__speed;" + PAD, get(new MyX5WebviewClient(), "cocos2d-js-min.js", "*/*"));
        assertEquals("this._lastTimer) * window.__speed" + PAD, get(new MyX5WebviewClient(), "laya.core.js", "*/*"));
        // These engines get a speed variable declaration rather than a replacement. Cocos adds it
        // right after the matched word, and egret adds it on a new line at the end of the file.
        assertEquals("dt*this._timeScale;window.__speed=1;" + PAD, get(new MyX5WebviewClient(), "cocos-min.js", "*/*"));
        assertEquals("egret();//\n" + PAD + "\nwindow.__speed=1;", get(new MyX5WebviewClient(), "egret.min.js", "*/*"));
    }

    @Test
    public void namedFileGetsTheConfiguredWordsOrTheSpeedupText() throws Exception {
        WebEngineConf.getInstance().fill(new JSONObject("{\"filename\":\"game.js\",\"changeword\":\"timeScale=1\",\"replaceword\":\"timeScale=2\"}"));
        assertEquals("timeScale=2" + PAD, get(new MyX5WebviewClient(), "game.js", "*/*"));
        // When the words are "#add_speed_word", the file is kept as it is and the configured
        // speedUpWord is appended to it.
        WebEngineConf.getInstance().fill(new JSONObject("{\"speedUpWord\":\"S;\",\"filename\":\"game.js\",\"changeword\":\"#add_speed_word\",\"replaceword\":\"#add_speed_word\"}"));
        assertEquals("timeScale=1" + PAD + "S;", get(new MyX5WebviewClient(), "game.js", "*/*"));
    }

    @Test
    public void otherRequestsGoToTheDefaultHandling() throws Exception {
        MyX5WebviewClient client = new MyX5WebviewClient();
        // Image, CSS and JSON Accept headers, a .png name and a script that does not exist all
        // fall through to default handling, which returns null.
        for (String accept : new String[]{"image/webp,*/*", "text/css", "application/json"}) assertNull(get(client, "cocos2d-js-min.js", accept));
        assertNull(get(client, "cocos2d-js-min.png", "*/*"));
        assertNull(get(client, "cocos2d-js-missing.js", "*/*"));
        assertEquals("x=1", get(new MyX5WebviewClient(), "cocos2d-js-short.js", "*/*"));
        // Turning off web speed-up stops the interception, even for a script that would otherwise
        // be rewritten.
        WebEngineConf.getInstance().setIsWebSpeedUp(false);
        assertNull(get(client, "cocos2d-js-min.js", "*/*"));
    }

    @Test
    public void speedChangesRunInTheLastWebView() throws Exception {
        MyX5WebviewClient client = new MyX5WebviewClient();
        get(client, "cocos2d-js-min.js", "*/*");
        get(client, "none.png", "*/*");
        // The first intercepted script runs changewebspeed in the WebView once at the current
        // speed. The later .png request does not run it again.
        Await.until(() -> loaded.size() == 1);
        assertEquals("javascript:changewebspeed(2.0)", loaded.get(0));
        // A rate change coming from the native bridge reaches the same WebView the client last
        // served.
        new OperateImplNative(r -> { }).invoke("{\"name\":\"setSpeedupRate\",\"args\":{\"rate\":3}}");
        Await.until(() -> loaded.size() == 2);
        assertEquals("javascript:changewebspeed(3.0)", loaded.get(1));
    }
}
