/*
 * Shows one order's payment page in the inherited full-screen WebView dialog and polls that order
 * while the page is open. The Builder copies the PayBean in and takes the title and page address
 * from it, so build must come before show. show saves the order number and starts the timer.
 * onCancel stops the timer and reports -152 to the game callback.
 */
package com.fenmevel.core.fragment;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.utils.PayTimerTask;
import com.fenmevel.core.utils.YLSharePreferences;

import java.util.Timer;

/**
 * 官方支付页面：在 WebView 中打开订单的支付地址（PayBean.getQzfUrl）。
 * 显示时保存订单号（登录后 LoginCallback.reportedOrder 会再次查询），并开始每 10 秒查询一次支付结果；
 * 支付成功由 PayTimerTask → PayPresent.getPayResult 通知游戏。
 * 关闭页面时停止查询，并通知游戏 onPayResult(-152)。
 */
public class YLPayDialogFragment extends YLRegisterAgreementDialogFragment {

    private static final String TAG = "YLPayDialogFragment";

    private PayBean payBean;
    /**
     * Created only in show(Activity), and onCancel relies on it being set, so the page must be
     * opened through that method and not the inherited show(FragmentManager, String).
     */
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
            fragment.setTitle("支付");
            // setPayBean must be called before build, since the pay URL is read from the bean
            // here.
            fragment.setUrl(payBean.getQzfUrl());
            return fragment;
        }
    }

    public YLPayDialogFragment() {
    }

    @Override
    public void show(Activity activity) {
        String orderNo = payBean.getOut_trade_no();
        YLSharePreferences.addPayOrder(activity, orderNo);
        // 立即查询一次，之后每 10000 ms 一次；支付成功后由 PayTimerTask 自己停止
        timer = new Timer();
        timer.schedule(new PayTimerTask(timer, orderNo), 0L, 10000L);
        show(activity.getFragmentManager(), TAG);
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
