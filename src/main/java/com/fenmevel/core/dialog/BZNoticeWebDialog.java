/*
 * Shows a notice dialog whose body is a WebView that loads the notice's web address in place of
 * the base body view. The nested builder overrides the base builder's factory hook, so each dialog
 * that builder produces is this web variant.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmevel.core.model.PackageDetailBean;

/**
 * 网页样式的公告弹窗：正文为notice_weburl页面，其余(标题、确认、当天不再弹出)同BZNoticeDialog。
 */
public class BZNoticeWebDialog extends BZNoticeDialog {

    public interface OnConfirmListener extends BZNoticeDialog.OnConfirmListener {
    }

    public static class Builder extends BZNoticeDialog.Builder {

        public Builder(Activity activity) {
            super(activity);
        }

        /**
         * Factory hook of the base builder; this override is what makes the builder produce the
         * web variant instead of the base dialog.
         */
        @Override
        protected BZNoticeDialog create(Activity activity, PackageDetailBean.Notice notice, Runnable onConfirm) {
            return new BZNoticeWebDialog(activity, notice, onConfirm);
        }
    }

    protected BZNoticeWebDialog(Activity activity, PackageDetailBean.Notice notice, Runnable onConfirm) {
        super(activity, notice, onConfirm);
    }

    @Override
    protected View createBodyView(Context context) {
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are switched on so that pages relying on scripts or
        // localStorage can render inside the dialog.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内跳转留在弹窗里
        webView.setWebViewClient(new WebViewClient());
        // A null notice or an empty address leaves the WebView blank and loads nothing.
        String url = mNotice == null ? null : mNotice.getNotice_weburl();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
