package com.fenmevel.core.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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

import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.PayTimerTask;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.util.Timer;

/**
 * 官方支付页面：在 WebView 中打开订单的支付地址（PayBean.getQzfUrl）。
 * 显示时保存订单号（登录后 LoginCallback.reportedOrder 会再次查询），并开始每 10 秒查询一次支付结果；
 * 支付成功由 PayTimerTask → PayPresent.getPayResult 通知游戏。
 * 关闭页面时停止查询，并通知游戏 onPayResult(-152)。
 */
public class YLPayDialogFragment extends DialogFragment {

    private static final String TAG = "YLPayDialogFragment";

    private PayBean payBean;
    private Timer timer;

    public static class Builder {
        private PayBean payBean;

        public Builder setPayBean(PayBean payBean) {
            this.payBean = payBean;
            return this;
        }

        public YLPayDialogFragment build() {
            YLPayDialogFragment fragment = new YLPayDialogFragment();
            fragment.payBean = payBean;
            return fragment;
        }
    }

    public YLPayDialogFragment() {
    }

    public void show(Activity activity) {
        String orderNo = payBean.getOut_trade_no();
        YLSharePreferences.addPayOrder(activity, orderNo);
        // 立即查询一次，之后每 10000 ms 一次；支付成功后由 PayTimerTask 自己停止
        timer = new Timer();
        timer.schedule(new PayTimerTask(timer, orderNo), 0L, 10000L);
        show(activity.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView(getActivity()));
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private View createContentView(final Context context) {
        int padding = Utils.dip2px(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setPadding(padding, padding, padding, padding);
        TextView tvTitle = new TextView(context);
        tvTitle.setText("支付");
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);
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
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    LogUtil.w("can not open pay url: " + uri);
                }
                return true;
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        webView.loadUrl(payBean.getQzfUrl());
        return root;
    }

    /**
     * 关闭按钮和返回键都走这里：停止本订单的查询，通知游戏支付页已关闭
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        timer.cancel();
        if (YLManager.getInstance().sdkCallBack != null) {
            YLManager.getInstance().sdkCallBack.onPayResult(-152);
        }
    }
}
