/*
 * Polls the payment result of one order on a Timer. Each run first looks up the order in
 * PayPresent.processStatus. If the order is marked as notified, the run stops the task and its
 * Timer together. Otherwise it starts a new PayPresent query for the current activity and passes
 * itself, so the query path can call stop.
 */
package com.fenmevel.core.utils;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.present.PayPresent;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 轮询一个订单的支付结果（调用方按 10000 ms 周期调度）。任务持有自己的 Timer：
 * 支付成功由 GravityEngineUtils.payEvent 调 stop() 结束轮询；PayPresent 已把该订单标记为
 * “已通知”（例如查到未支付的结果）后，再次运行时也自行结束，不会让 Timer 线程一直运行。
 */
public class PayTimerTask extends TimerTask {

    private final Timer timer;
    private final String outTradeNo;

    public PayTimerTask(Timer timer, String outTradeNo) {
        this.timer = timer;
        this.outTradeNo = outTradeNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    @Override
    public void run() {
        // A missing entry means the order has not been notified yet, so the query goes ahead.
        AtomicBoolean notified = PayPresent.processStatus.get(outTradeNo);
        if (notified != null && notified.get()) {
            LogUtil.d("订单：《" + outTradeNo + "》 已通知，停止查询");
            stop();
            return;
        }
        LogUtil.d("查询订单：《" + outTradeNo + "》");
        new PayPresent(YLManager.getInstance().getActivity()).getPayResult(outTradeNo, this);
    }

    /**
     * 取消本任务并结束它的 Timer 线程。
     */
    public void stop() {
        cancel();
        if (timer != null) {
            timer.cancel();
        }
    }
}
