/*
 * Presenter for channel mode. Each load method stores the view in an inherited field and sends the
 * request through a new RequestModel (1 for SDK calls, 2 for payment calls). It then parses the
 * reply's result text with Gson into the bean that the inherited success handler receives. The
 * constants tag each RequestCallBack with the request it belongs to.
 */
package com.plugin.sdk.persenter;

import com.fenmevel.core.YLPayParams;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.UserBean;
import com.google.gson.Gson;
import com.plugin.sdk.base.BasePresenterImpl;
import com.plugin.sdk.callback.RequestCallBack;
import com.plugin.sdk.model.RequestModel;
import com.plugin.sdk.view.AccountInformationView;
import com.plugin.sdk.view.LoginView;
import com.plugin.sdk.view.PayView;

/**
 * 渠道模式下的服务器请求。失败按请求码分发：2007 登录，3006 注销；下单与通知的失败不分发。
 */
public class PresenterImpl extends BasePresenterImpl {

    private static final int CHANNEL_LOGIN = 2007;
    private static final int ACCOUNT_CANCELLATION = 3006;
    private static final int CHANNEL_CREATE_ORDER = 4001;
    private static final int CHANNEL_ORDER_NOTIFY = 4002;

    private final Gson gson = new Gson();

    public void loadChannelLogin(String channelId, String channelName, String channelUserData, LoginView view) {
        // Stored before sending, so a second call made before the reply arrives replaces the view
        // that will receive it.
        loginView = view;
        new RequestModel(1).channelLogin(channelId, channelName, channelUserData, new RequestCallBack(CHANNEL_LOGIN, this,
                result -> onSuccessChannelLogin(gson.fromJson(result, UserBean.class))));
    }

    public void loadChannelCreateOrder(YLPayParams payParams, String channelId, PayView view) {
        payView = view;
        new RequestModel(2).channelCreateOrder(payParams, channelId, new RequestCallBack(CHANNEL_CREATE_ORDER, this,
                result -> onSuccessChannelCreateOrder(gson.fromJson(result, PayBean.class))));
    }

    public void loadChannelOrderNotify(String channelId, String channelName, String orderNo, PayBean payBean, PayView view) {
        payView = view;
        // The out_trade_no from the order created earlier identifies the payment to the notify
        // request.
        new RequestModel(2).channelOrderNotify(channelId, channelName, orderNo, payBean.getOut_trade_no(),
                new RequestCallBack(CHANNEL_ORDER_NOTIFY, this,
                        result -> onSuccessChannelOrderNotify(gson.fromJson(result, PayBean.class))));
    }

    public void loadAccountCancellation(AccountInformationView view) {
        accountInformationView = view;
        // Cancellation needs no parsing: the reply text is ignored and only success is signalled.
        new RequestModel(1).accountCancellation(new RequestCallBack(ACCOUNT_CANCELLATION, this,
                result -> onSuccessAccountCancellation()));
    }
}
