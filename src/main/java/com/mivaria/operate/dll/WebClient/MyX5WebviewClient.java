package com.mivaria.operate.dll.WebClient;

import android.util.Log;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebViewClient;
import com.mivaria.operate.dll.WebEnginePreHook;
import com.mivaria.operate.support.AlLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class MyX5WebviewClient extends WebViewClient implements MyWebViewClientInterface {
    /**
     * Static so changeSpeed can reach the last view that made an intercepted request, even from
     * another instance.
     */
    public static com.tencent.smtt.sdk.WebView sWebView;
    public String changeWord;
    public String replaceWord;

    /*cc info*/
    public String ccFileName;
    /**
     * Together with ccFileName, the cc fields are filled from the cc entry of WebEngineConf by
     * shouldInterceptRequest whenever any one of the three is null. ccFileName is then used as a
     * regex against the lower-cased URL.
     */
    public String ccChangeWord;
    public String ccReplaceWord;

    /*laya info*/
    public String layaFileName;
    /**
     * The laya fields are reloaded only when all three are null. Like the cc one, layaFileName is
     * matched as a regex against the lower-cased URL.
     */
    public String layaChangeWord;
    public String layaReplaceWord;

    /*cocos info*/
    public String cocosFileName;
    /**
     * Unlike the other engines, cocosFileName is matched as a plain substring of the original URL,
     * not as a regex.
     */
    public String cocosChangeWord;
    public String cocosReplaceWord;

    /**
     * Egret scripts get speedUpWord appended to the end. They use no change or replace words, so
     * egretFileName is the only egret field.
     */
    public String egretFileName;

    /**
     * Set by the rewrite callback after a rewrite. The next request seen by shouldInterceptRequest
     * clears it and calls changeSpeed, so the stored speed reaches the page after the rewritten
     * script has been served.
     */
    public boolean speedPending = false;

    public String fileName;


    public boolean defaultLoaded = false;//是否已经 设置一次默认的信息

    /**
     * A second pattern that gets the same replacement string as changeWord. When it is null, the
     * second pass is skipped.
     */
    public String secondaryChangeWord;

    /**
     * Read once when the client is built. It is appended to egret scripts, appended whole when
     * both words are "#add_speed_word", and otherwise fills the "#SpeedUpWord" placeholder in
     * replaceWord.
     */
    public String speedUpWord;

    public boolean needReplace = false;//是否要替换 对应命中的 js 文件
    public boolean isDefault = false;//是否采取默认的if else 形式

    public MyX5WebviewClient() {
        // Later changes to the configured speed-up word do not reach an existing instance.
        speedUpWord = WebEngineConf.getInstance().getSpeedUpWord();
    }


    /**
     * 指定网络请求 等待替换的js 批量内容
     */
    public static InputStream doHttp(WebResourceRequest request, OnSetStr onSetStr) throws Exception {
        // Replays the intercepted request outside the WebView with the same method and headers.
        // Only a 200 reply yields a stream, so a reply such as 304 disconnects and returns null,
        // and the caller then lets the WebView load the resource itself.
        URL localURL = new URL(request.getUrl().toString());
        HttpURLConnection httpURLConnection = (HttpURLConnection) localURL.openConnection();
        httpURLConnection.setRequestMethod(request.getMethod());
        httpURLConnection.setConnectTimeout(15000);
        httpURLConnection.setReadTimeout(60000);
        for (String key : request.getRequestHeaders().keySet()) {
            httpURLConnection.setRequestProperty(key, request.getRequestHeaders().get(key));
        }
        httpURLConnection.connect();
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return setInputStream(httpURLConnection.getInputStream(), onSetStr);
        } else {
            httpURLConnection.disconnect();
            return null;
        }
    }

    /**
     * Reads the whole body into memory, decodes it as UTF-8, passes the text through the callback
     * and re-encodes the result. Any exception along the way, including from the callback, makes
     * it return null.
     */
    public static InputStream setInputStream(InputStream inputStream, OnSetStr onSetStr) {
        ByteArrayInputStream bais = null;
        try {
            byte[] buffer = new byte[8192];
            int len;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            inputStream.close();
            String str = onSetStr.onSetStr(new String(baos.toByteArray(), StandardCharsets.UTF_8));
            bais = new ByteArrayInputStream(str.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bais;
    }

    /**
     * Filters out non-script requests, picks a rewrite rule, and returns a rewritten response. A
     * null return means the WebView handles the request normally.
     */
    public WebResourceResponse interruptJs(WebResourceRequest request) {
        String url = request.getUrl().toString();
        AlLog.v("[GT] WebHook: url =" + url);
        // The extension may appear anywhere in the URL, so "a.png?v=2" is skipped after
        // lower-casing.
        String ignoreFormatRegex = ".*[.](" + "jpg|png|json|mp3|mp4|css|webp|plist|atlas|tmx|ico|fnt" + ").*";
        if (url.toLowerCase().matches(ignoreFormatRegex)) {
            return null;
        }

        // Keeps only the first media type, so "text/html,application/xhtml+xml" becomes
        // "text/html". A request with no Accept header throws here, and shouldInterceptRequest's
        // catch then falls back to the default handling.
        String type = request.getRequestHeaders().get("Accept").replaceAll(",.*", "");
        if (type.toLowerCase().matches("image[/].*")) {
            return null;
        }
        if (type.toLowerCase().matches(".*[/]css")) {
            return null;
        }
        if (!type.toLowerCase().matches(".*[/](html|js|[*])")) {
            return null;
        }
        if (!isDefault) {
            // In non-default mode the configured words are loaded lazily on the first match and
            // then kept for later requests.
            if (url.contains(fileName) || type.toLowerCase().matches(fileName.replace("#mimeType=", ""))) {
                if (changeWord == null) {
                    changeWord = WebEngineConf.getInstance().getChangeword();
                }
                if (replaceWord == null) {
                    replaceWord = WebEngineConf.getInstance().getReplaceword();
                }
                needReplace = true;
            }
        } else {
            // The engines are checked in the order cc, laya, cocos, egret, and the first match
            // wins.
            if (url.toLowerCase().matches(ccFileName)) {
                AlLog.v("[GT] isSetJs: contains type:cc  url= " + url);
                changeWord = ccChangeWord;
                // secondaryChangeWord is set in the cc and laya branches and cleared in the
                // cocos one.
                secondaryChangeWord = "t *= this.timeScale;";
                replaceWord = ccReplaceWord;
                needReplace = true;
            } else if (url.toLowerCase().matches(layaFileName)) {
                AlLog.v("[GT] isSetJs: contains type:laya  url= " + url);
                changeWord = layaChangeWord;
                secondaryChangeWord = "this._lastTimer) * this.scale";
                replaceWord = layaReplaceWord;
                needReplace = true;
            } else if (url.contains(cocosFileName)) {
                AlLog.v("[GT] isSetJs: contains type:cocos2d-js-min  url= " + url);
                changeWord = cocosChangeWord;
                secondaryChangeWord = null;
                replaceWord = cocosReplaceWord;
                needReplace = true;
            } else if (url.toLowerCase().matches(egretFileName)) {
                AlLog.v("[GT] isSetJs: contains type:egret  url= " + url);
                try {
                    // Egret is fetched directly rather than through doHttp. No request headers are
                    // copied and the status code is not checked.
                    URL localURL = new URL(request.getUrl().toString());
                    HttpURLConnection httpURLConnection = (HttpURLConnection) localURL.openConnection();
                    httpURLConnection.setRequestMethod(request.getMethod());
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine strips line endings, so each line is joined with a newline.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append('\n');
                    }
                    // An empty body is returned as it is, with nothing appended.
                    if (sb.length() > 0) {
                        sb.append(speedUpWord);
                    }
                    String content = sb.toString();
                    reader.close();
                    if (inputStream == null) {
                        AlLog.v("[GT] return null;");
                        return null;
                    }
                    Map<String, String> responseHeaders = new HashMap<>();
                    responseHeaders.put("Access-Control-Allow-Origin", "*");

                    // Unlike the replacement path below, the content type here comes from the
                    // server's reply.
                    WebResourceResponse webResourceResponse = new WebResourceResponse(httpURLConnection.getContentType(), "utf-8", new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
                    webResourceResponse.setResponseHeaders(responseHeaders);
                    if (webResourceResponse.getResponseHeaders() != null && fileName != null) {
                        AlLog.v(String.format("[GT] setResponseHeaders ok:ergert/type:" + httpURLConnection.getContentType() + ",encoding :") + httpURLConnection.getContentEncoding());
                    }
                    return webResourceResponse;
                } catch (Exception e) {
                    Log.e("wangming", "[GT] egret engine wrong error:" + e.getMessage());
                }
            }

        }

        // Shared by non-default matches and the cc, laya and cocos branches. If an egret fetch
        // fails, needReplace is false here, so the request falls through to return null.
        if (needReplace) {
            // Cleared first so the flag only covers this one request.
            needReplace = false;
            try {
                InputStream input = doHttp(request, new OnSetStr() {
                    @Override
                    public String onSetStr(String str) {
                        String finalSpeedUpString = str;
                        // Bodies of at most 30 characters after trimming are returned untouched,
                        // and speedPending stays unset.
                        if (str.trim().toUpperCase().length() <= 30) {
                            return str;
                        }
                        try {
                            if ("#add_speed_word".equals(changeWord) && "#add_speed_word".equals(replaceWord)) {
                                finalSpeedUpString = str + speedUpWord;
                            } else {
                                AlLog.e("[GT] speedupword:%s", speedUpWord);
                                if (speedUpWord == null) {
                                    speedUpWord = "";
                                }
                                // For example, replaceWord "a*#SpeedUpWord" with speedUpWord
                                // "gs()" gives "a*gs()".
                                String replaceStr = replaceWord.replace("#SpeedUpWord", speedUpWord);
                                AlLog.e("[GT] final replace word :%s", replaceStr);
                                // String.replace swaps every literal occurrence, not regex
                                // matches. If changeWord is absent, the text is unchanged but
                                // still counts as a success below.
                                finalSpeedUpString = str.replace(changeWord, replaceStr);

                                AlLog.e("[GT] str replace word :%s", replaceStr);
                                if (secondaryChangeWord != null) {
                                    finalSpeedUpString = finalSpeedUpString.replace(secondaryChangeWord, replaceStr);
                                }

                            }
                            AlLog.v("[GT] replace str successs");
                            // This is reached even when nothing matched, so changeSpeed will still
                            // run on the next request.
                            speedPending = true;
                        } catch (Exception e) {
                            AlLog.e("[GT] replace str error :%s", e.getMessage().toString());
                        }
                        AlLog.e("[GT] =====================replace str :%s", finalSpeedUpString);
                        return finalSpeedUpString;
                    }

                });
                if (input == null) {
                    AlLog.v("[GT] return null;");
                    return null;
                }
                Map<String, String> responseHeaders = new HashMap<>();
                responseHeaders.put("Access-Control-Allow-Origin", "*");

                // The content type is the first Accept entry of the request, not the type the
                // server returned.
                WebResourceResponse webResourceResponse = new WebResourceResponse(type, "utf-8", input);
                webResourceResponse.setResponseHeaders(responseHeaders);
                if (webResourceResponse.getResponseHeaders() != null && fileName != null && changeWord != null && replaceWord != null) {
                    AlLog.v(String.format("[GT] setResponseHeaders ok:%s,filename:%s,changeword:%s,replaceword:%s", webResourceResponse.getResponseHeaders(), fileName, changeWord, replaceWord));
                }
                return webResourceResponse;
            } catch (Exception e) {
                Log.e("wangming", "[GT] web engine wrong error:" + e.getMessage());
                return null;
            }
        }
        return null;
    }


    @Override
    public void changeSpeed(double speed) {
        // The speed is always stored in WebEngineConf. It is only pushed into the page when a view
        // has been seen and the configured replace word contains "jsgearJs", which marks the
        // injected script that defines changewebspeed.
        AlLog.v("[GT] change system web chrome:" + speed);
        WebEngineConf.getInstance().setCurrentSpeed(speed);
        if (sWebView != null && !Objects.equals(WebEngineConf.getInstance().getReplaceword(), "")) {
            if (WebEngineConf.getInstance().getReplaceword().contains("jsgearJs")) {
                // Posting runs loadUrl on the view's own thread rather than on the thread that
                // called changeSpeed.
                sWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The double is concatenated directly, so a speed of 2.0 gives
                        // "javascript:changewebspeed(2.0)".
                        sWebView.loadUrl("javascript:changewebspeed(" + speed + ")");
                    }
                });
            }
        }
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView webView, WebResourceRequest request) {
        // When speed-up is off, every request goes through the default handling without any
        // inspection.
        if (!WebEngineConf.getInstance().getIsWebSpeedUp()) {
            return super.shouldInterceptRequest(webView, request);
        }

        try {
            if (speedPending) {
                speedPending = false;
                changeSpeed(WebEngineConf.getInstance().getCurrentSpeed());
            }

            // isDefault is read from config once per instance, so a later config change does not
            // switch an existing client's mode.
            if (!defaultLoaded) {
                AlLog.v("[GT]  设置是否默认");
                isDefault = WebEngineConf.getInstance().getIs_default();
                defaultLoaded = true;
            }

            if (isDefault) {

                // cc info reloads when any one field is null, while laya and cocos below reload
                // only when all of their fields are null.
                if (ccFileName == null || ccChangeWord == null || ccReplaceWord == null) {
                    AlLog.v("[GT] 设置cc信息 1.3");
                    ccFileName = WebEngineConf.getInstance().getWebinfocc().getFile_name();
                    ccChangeWord = WebEngineConf.getInstance().getWebinfocc().getChange_word();
                    ccReplaceWord = WebEngineConf.getInstance().getWebinfocc().getReplace_word();
                }

                if (layaFileName == null && layaChangeWord == null && layaReplaceWord == null) {
                    AlLog.v("[GT] 设置laya信息 1.3");
                    layaFileName = WebEngineConf.getInstance().getWebinfolaya().getFile_name();
                    layaChangeWord = WebEngineConf.getInstance().getWebinfolaya().getChange_word();
                    layaReplaceWord = WebEngineConf.getInstance().getWebinfolaya().getReplace_word();
                }

                if (cocosFileName == null && cocosChangeWord == null && cocosReplaceWord == null) {
                    AlLog.v("[GT] 设置cocos信息 1.3");
                    cocosFileName = WebEngineConf.getInstance().getWebinfococos().getFile_name();
                    cocosChangeWord = WebEngineConf.getInstance().getWebinfococos().getChange_word();
                    cocosReplaceWord = WebEngineConf.getInstance().getWebinfococos().getReplace_word();
                }

                if (egretFileName == null) {
                    AlLog.v("[GT] 设置白鹭信息 1.3 ");
                    egretFileName = WebEngineConf.getInstance().getWebinfo_egret().getFile_name();
                }
            }
            // Registered again on each request, so the hook always points at the client that
            // handled the latest request.
            WebEnginePreHook.setMyWebViewClientInterface(this);

            if (fileName == null) {
                fileName = WebEngineConf.getInstance().getFilename();
            }
            // Updated on every request before interruptJs, which is what lets the static
            // changeSpeed path reach the current view.
            sWebView = webView;
            WebResourceResponse ret = interruptJs(request);
            if (ret == null) {
                return super.shouldInterceptRequest(webView, request);
            }
            return ret;
        } catch (Exception e) {
            return super.shouldInterceptRequest(webView, request);
        }
    }
}
