/*
 * Shared listener base that forwards model results to view interfaces. Each success callback
 * passes its bean or event to the matching view field, covering privacy, login, pay and account
 * information. onFailure routes errors by request code. The view fields are protected and never
 * assigned here, so a subclass must set the view that a callback targets before that callback
 * fires.
 */
package com.plugin.sdk.base;

import android.content.Context;

import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.UserBean;
import com.plugin.sdk.model.OnAccountInformationDetailListener;
import com.plugin.sdk.model.OnDataLogDetailListener;
import com.plugin.sdk.model.OnLoginDetailListener;
import com.plugin.sdk.model.OnPayDetailListener;
import com.plugin.sdk.model.OnPrivacyUrlDetailListener;
import com.plugin.sdk.view.AccountInformationView;
import com.plugin.sdk.view.LoginView;
import com.plugin.sdk.view.PayView;
import com.plugin.sdk.view.PrivacyUrlView;

public class BasePresenterImpl implements OnDataLogDetailListener,
        OnPrivacyUrlDetailListener,
        OnAccountInformationDetailListener,
        OnLoginDetailListener,
        OnPayDetailListener {

    protected Context context;
    protected LoginView loginView;
    protected PayView payView;
    protected AccountInformationView accountInformationView;
    protected PrivacyUrlView privacyUrlView;

    @Override
    public void onSuccessPrivacyUrl(PackageDetailBean privacyUrl) {
        privacyUrlView.addPrivacyUrl(privacyUrl);
    }

    @Override
    public void onSuccessChannelLogin(UserBean userBean) {
        loginView.addChannelLogin(userBean);
    }

    @Override
    public void onSuccessPhoneNumberOperatorLogin(UserBean userBean) {
        // Operator phone-number login results go to the login view's token-login method, not its
        // channel-login one.
        loginView.addTokenLogin(userBean);
    }

    @Override
    public void onSuccessChannelCreateOrder(PayBean createOrderBean) {
        payView.addChannelCreateOrder(createOrderBean);
    }

    @Override
    public void onSuccessChannelOrderNotify(PayBean orderNotifyBean) {
        payView.addChannelOrderNotify(orderNotifyBean);
    }

    @Override
    public void onSuccessChangePhone(UserBean userBean) {
        accountInformationView.addChangePhone(userBean);
    }

    @Override
    public void onSuccessAccountCancellation() {
        accountInformationView.addAccountCancellation();
    }

    @Override
    public void onFailure(int requestCode, int code, String message) {
        // Only request code 2007, sent to the login view, and 3006, sent to the account view,
        // reach a view. Any other request code is dropped here, and the server code argument is
        // never used.
        switch (requestCode) {

            case 2007:
                loginView.onFailure(message);
                break;

            case 3006:
                accountInformationView.onFailure(message);
                break;
        }
    }

}
