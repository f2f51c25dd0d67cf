/*
 * Creates pay orders and checks their results. getPayOrder stores the params, requests an order
 * and opens the pay dialog for the returned PayBean. getPayResult is called per poll for an order.
 * It relies on processStatus, a flag map shared by every instance, so a paid order reaches
 * GravityEngineUtils.payEvent at most once. payEvent receives the params field of the same
 * instance, so that value comes from an earlier getPayOrder on it.
 */
package com.fenmevel.core.present;

import android.app.Activity;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.fragment.YLPayDialogFragment;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.network.callback.DefaultCallback;
import com.fenmevel.core.network.callback.RequestCallback;
import com.fenmevel.core.utils.GravityEngineUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.PayTimerTask;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 请求支付流程 Present
 */
public class PayPresent {

    //存放订单是否已通知的状态
    public final static ConcurrentHashMap<String, AtomicBoolean> processStatus = new ConcurrentHashMap<>();

    private Activity    activity;
    /**
     * Set only by getPayOrder and read later by getPayResult's callback.
     */
    private YLPayParams params;

    public PayPresent(Activity activity) {
        this.activity = activity;
    }

    /**
     * 获得支付订单
     *
     * @param payParams
     */
    public void getPayOrder(YLPayParams payParams) {
        this.params = payParams;

        YLManager.getInstance().showProgress(this.activity);
        SDKConnectorImpl.getInstance().getPayOrder(payParams, new DefaultCallback<BaseBean<PayBean>>() {

            @Override
            public void onResult(String reqFlag, BaseBean<PayBean> baseBean) {
                YLManager.getInstance().dismissProgress();
            }

            @Override
            protected void onSuccess(BaseBean<PayBean> t) {
                super.onSuccess(t);
                // onSuccess runs only for code 200, and the result is then dereferenced with no
                // null check.
                LogUtil.d("paybean:"+t.getResult().getOut_trade_no());
                new YLPayDialogFragment.Builder()
                        .setPayBean(t.getResult())
                        .build()
                        .show(activity);
            }
        });
    }

    public void getPayResult(final String payOrder,final PayTimerTask payTimerTask) {
        // putIfAbsent keeps an existing flag, so repeated polls of one order share a single
        // AtomicBoolean.
        processStatus.putIfAbsent(payOrder,new AtomicBoolean(false));
        SDKConnectorImpl.getInstance().getPayResult(payOrder, new RequestCallback<BaseBean<PayResultBean>>() {
            @Override
            public void onRequestFinished(String reqFlag, BaseBean<PayResultBean> baseBean) {
                if(baseBean!=null&&baseBean.getCode()==200){
                    AtomicBoolean notified = processStatus.get(payOrder);
                    // Only the first reply with code 200 wins the false-to-true switch; every
                    // later one logs and returns. The flag is claimed before the status is read.
                    // So a reply whose status is 0 or less also marks the order, and later polls
                    // for it stop here.
                    if(notified==null||!notified.compareAndSet(false,true)){
                        LogUtil.d("订单：《"+payOrder+"》 该订单已通知");
                        return;
                    }
                    PayResultBean bean = baseBean.getResult();
                    // A status above 0 counts as paid. The order id is put on the bean before it
                    // is passed on with the timer task.
                    if (bean.getStatus() > 0) {
                        LogUtil.d("订单：《"+payOrder+"》 支付成功");
                        bean.setOrder(payOrder);
                        GravityEngineUtils.getInstance().payEvent(bean,params,payTimerTask);
                        return;
                    }
                }else{
                    LogUtil.d("订单：《"+payOrder+"》 请求失败");
                }
            }
        });
    }
}
