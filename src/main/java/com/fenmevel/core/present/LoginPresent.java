/*
 * Starts login, registration, third-party login and real-name requests through SDKConnectorImpl.
 * It wraps most of them in LoginCallback, so they share its success and failure flow. The methods
 * that show progress cast mContext to Activity, so the presenter must be built with an Activity.
 * Results reach the UI through mActionContainer. setActionContainer must be called before
 * register, accountLogin, phoneLogin or realName get a response, because those callbacks
 * dereference the container.
 */
package com.fenmevel.core.present;

import android.app.Activity;
import android.content.Context;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.YLUserExtraData;
import com.fenmevel.core.base.IActionContainer;
import com.fenmevel.core.dialog.YJLoginDialog;
import com.fenmevel.core.impl.SDKLoginCredentialsImpl;
import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.network.callback.DefaultCallback;
import com.fenmevel.core.network.callback.LoginCallback;
import com.fenmevel.core.utils.StringUtils;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.YLSharePreferences;

public class LoginPresent {

    private Context                mContext;
    private IActionContainer       mActionContainer;

    public LoginPresent(Context context) {
        this.mContext = context;
    }

    /**
     * No progress dialog is shown here, yet LoginCallback.onResult still calls dismissProgress.
     */
    public void autoLogin(String account, String password, final YLAPI.SDKCallBack callBack) {
        SDKConnectorImpl.getInstance().autoLogin(mContext, account, password, new LoginCallback<BaseBean<UserBean>>() {
            @Override
            protected void onFailed(BaseBean t) {
                super.onFailed(t);
                // A failed auto-login reopens the login dialog with the saved name and password,
                // and it cannot be closed. With no saved account, nothing beyond the failure toast
                // and callBackFail happens.
                AccountInfo accountInfo = YLSharePreferences.getAccount(YLManager.getInstance().getActivity());
                if(accountInfo!=null){
                    YJLoginDialog loginDialog = YJLoginDialog.getInstance(YLManager.getInstance().getActivity());
                    loginDialog.setShowCloseButton(false);
                    loginDialog.setAccountText(accountInfo.getName());
                    loginDialog.setPasswordText(accountInfo.getPassword());
                    loginDialog.show();
                }
            }

            @Override
            public void onSuccess(BaseBean bean) {
                super.onSuccess(bean);
            }
        });
    }

    public void register(final String account, final String password) {
        YLManager.getInstance().showProgress((Activity) mContext);
        SDKConnectorImpl.getInstance().registerByAccount(mContext, account, password, new LoginCallback<BaseBean<UserBean>>() {
            @Override
            protected void onSuccess(BaseBean bean) {
                super.onSuccess(bean);
                // The container is notified with action 0 and the user, and the typed credentials
                // are then stored as the current account.
                if (bean != null) {
                    UserBean user = (UserBean) bean.getResult();
                    mActionContainer.notifyDataChanged(0, user);
                    SDKLoginCredentialsImpl.getInstance(mContext).setCurrentAccount(account, password);
                }
            }
        });
    }

    public void accountLogin(final String account, final String password) {
        YLManager.getInstance().showProgress((Activity) mContext);
        SDKConnectorImpl.getInstance().login(mContext, account, password, new LoginCallback<BaseBean<UserBean>>() {
            @Override
            protected void onSuccess(BaseBean bean) {
                super.onSuccess(bean);
                if (bean != null) {
                    UserBean user = (UserBean) bean.getResult();
                    // Same flow as register: action 0, then the credentials are saved.
                    mActionContainer.notifyDataChanged(0, user);
                    SDKLoginCredentialsImpl.getInstance(mContext).setCurrentAccount(account, password);
                }
            }
        });
    }

    public void phoneLogin(String phone, String verify) {
        YLManager.getInstance().showProgress((Activity) mContext);
        SDKConnectorImpl.getInstance().loginAndRegWithPhone(phone, verify, new LoginCallback<BaseBean<UserBean>>() {
            @Override
            protected void onSuccess(BaseBean bean) {
                super.onSuccess(bean);
                if (bean != null) {
                    UserBean user = (UserBean) bean.getResult();
                    // Phone login reports action 218 and stores no credentials, as there is no
                    // password.
                    mActionContainer.notifyDataChanged(218, user);
                }
            }
        });
    }

    public void setActionContainer(IActionContainer actionContainer) {
        this.mActionContainer = actionContainer;
    }

    public void wechatLogin(String code) {
        YLManager.getInstance().showProgress((Activity) mContext);
        // WeChat and Douyin logins add nothing to the base LoginCallback flow, because their
        // onSuccess only calls super.
        SDKConnectorImpl.getInstance().loginWithWeChat(code, new LoginCallback<BaseBean<UserBean>>() {
            @Override
            protected void onSuccess(BaseBean bean) {
                super.onSuccess(bean);
            }
        });
    }

    public void douyinLogin(String code) {
        YLManager.getInstance().showProgress((Activity) mContext);
        SDKConnectorImpl.getInstance().loginWithDouyin(code, new LoginCallback<BaseBean<UserBean>>() {
            @Override
            protected void onSuccess(BaseBean bean) {
                super.onSuccess(bean);
            }
        });
    }

    public void submitData(YLUserExtraData extraData) {
        SDKConnectorImpl.getInstance().submitData(extraData);
    }

    public void realName(final String realName, final String idCard, final UserBean userBean) {
        YLManager.getInstance().showProgress((Activity) mContext);
        // userBean is dereferenced here for uid and token, so it must be non-null. A plain
        // DefaultCallback is used, so this call gets none of the login chain.
        SDKConnectorImpl.getInstance().realNameVerify(realName, idCard, userBean.getUid(), userBean.getToken(), new DefaultCallback<BaseBean<?>>() {
            @Override
            protected void onSuccess(BaseBean t) {
                super.onSuccess(t);
                if (t.getCode() == 12000) {
                    ToastUtils.toastShow(mContext, t.getMsg());
                }else{
                    // On success, the auth record holds only the masked name and masked ID card.
                    // The user is marked as verified before callBackSuccess is sent.
                    UserBean.Auth auth = new UserBean.Auth();
                    auth.setRealname(StringUtils.maskName(realName));
                    auth.setCard(StringUtils.maskIdCard(idCard));
                    userBean.setAuth(auth);
                    userBean.setIsauth(1);
                    YLManager.getInstance().callBackSuccess(userBean);
                    mActionContainer.notifyDataChanged(0, t);
                }
            }
            @Override
            protected void onFailed(BaseBean<?> t) {
                super.onFailed(t);
                // Both branches notify the container with action 0, so the receiver must tell
                // success from failure by the bean's code.
                YLManager.getInstance().callBackFail(t);
                mActionContainer.notifyDataChanged(0, t);
            }


            @Override
            public void onResult(String reqFlag, BaseBean<?> baseBean) {
                // This replaces the empty default, so progress is hidden for null, success and
                // failure alike.
                YLManager.getInstance().dismissProgress();
            }
        });
    }
}
