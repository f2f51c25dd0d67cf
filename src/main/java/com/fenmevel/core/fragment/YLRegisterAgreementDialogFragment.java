/*
 * Builds a full-screen dialog from code alone: a title bar with a close label above a WebView.
 * title and url are read once, when onCreateDialog calls createContentView, so the setters must
 * run before the dialog is created, and later calls do not change a dialog already showing. The
 * close label cancels the dialog rather than dismissing it, so subclasses get the same onCancel as
 * with the back key.
 */
package com.fenmevel.core.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.Utils;

/**
 * 用户协议 / 隐私政策页面：标题加一个加载 url 的 WebView（支付页面 YLPayDialogFragment 也用它）。
 * url 可能为 null（协议地址还没取到），这时只显示标题和空白页面。
 */
public class YLRegisterAgreementDialogFragment extends DialogFragment {

    private static final String TAG = "YLRegisterAgreementDialogFragment";

    private String title = "协议详情";
    private String url;

    public YLRegisterAgreementDialogFragment() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Activity activity) {
        show(activity.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the window title turned off, so the only header is the title bar
        // built below.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView(getActivity()));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after the dialog exists, so the window fills the screen in both directions instead
        // of keeping the dialog's default size.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private View createContentView(final Context context) {
        // 12dp converted to pixels for this device and used on all four sides of the title bar.
        int padding = Utils.dip2px(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(padding, padding, padding, padding);
        TextView tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);
        // Zero width with weight 1 gives the title all the space the close label does not use,
        // which pushes the label to the right edge.
        titleBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView tvClose = new TextView(context);
        tvClose.setText("关闭");
        tvClose.setTextColor(Color.GRAY);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel 会走 onCancel，与返回键关闭一致
                getDialog().cancel();
            }
        });
        titleBar.addView(tvClose);
        root.addView(titleBar);

        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            /**
             * http(s) 页面留在 WebView 中；其他协议（如支付应用的跳转）交给系统打开
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // false lets the WebView load http and https pages itself. Any other scheme, or a
                // URI with no scheme, falls through to the system.
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                try {
                    // If no app handles the URI, the exception is only logged. true is still
                    // returned, so the WebView never tries to load that URI itself.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    LogUtil.w("can not open url: " + uri);
                }
                return true;
            }
        });
        // Zero height with weight 1 gives the WebView all the height left under the title bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // With a null or empty url nothing is loaded, and the page stays blank under the title.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return root;
    }
}
