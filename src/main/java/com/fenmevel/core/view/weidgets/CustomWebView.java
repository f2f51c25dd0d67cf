/*
 * Sets up a WebView for a JavaScript page that can close its host. The constructor enables scripts
 * and DOM storage. A bridge object exposed as AndroidInterface forwards close() to the listener
 * set through setICloseListener. Until a listener is set, close() from the page does nothing.
 */
package com.fenmevel.core.view.weidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmevel.core.listener.ICloseListener;

/**
 * 客服页面用的 WebView。页面通过 window.AndroidInterface.close() 请求关闭，
 * 该调用在 JS 线程上转给 ICloseListener。
 */
public class CustomWebView extends WebView {

    private ICloseListener mCloseListener;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内跳转留在本 WebView 中，不打开外部浏览器
        setWebViewClient(new WebViewClient());
        // From API 17 on, only methods marked @JavascriptInterface can be called from the page, so
        // close is the only entry it can reach.
        addJavascriptInterface(new JsBridge(), "AndroidInterface");
    }

    public void setICloseListener(ICloseListener listener) {
        this.mCloseListener = listener;
    }

    private class JsBridge {
        @JavascriptInterface
        public void close() {
            if (mCloseListener != null) {
                mCloseListener.close();
            }
        }
    }
}
