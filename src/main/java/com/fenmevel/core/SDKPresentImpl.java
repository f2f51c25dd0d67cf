/*
 * Implements the presenter interface the game calls for init, login, logout, account switching,
 * payment, ads and activity lifecycle events. Most user-facing methods branch on
 * XJChannels.isXingJiaSDK(). In that mode the class runs its own activation request, login dialogs
 * and PayPresent orders. Otherwise it hands the work to the channel SDK through XJChannels and
 * turns the channel callbacks into PresenterImpl server calls. State is shared through the
 * YLManager singleton (user, package detail, channel id and name, SDK callback) and the two fields
 * here, so init must run before login, pay or exit can work.
 */
package com.fenmevel.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.fenmevel.core.base.IConnector;
import com.fenmevel.core.base.IPresenter;
import com.fenmevel.core.dialog.FloatingSidebarManager;
import com.fenmevel.core.dialog.YJCustomDialog;
import com.fenmevel.core.dialog.YJLoginByPhoneDialog;
import com.fenmevel.core.dialog.YJLoginDialog;
import com.fenmevel.core.dialog.YJRegisterByAccountDialog;
import com.fenmevel.core.dialog.YJRegisterByDouyin;
import com.fenmevel.core.dialog.YJRegisterByWechat;
import com.fenmevel.core.market.BaseChannle;
import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.BaseMedia;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.network.callback.DefaultCallback;
import com.fenmevel.core.network.callback.RequestCallback;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.present.PayPresent;
import com.fenmevel.core.utils.CrashReportUtils;
import com.fenmevel.core.utils.DevUtils;
import com.fenmevel.core.utils.GravityEngineUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.PayTimerTask;
import com.fenmevel.core.utils.PermissionHelper;
import com.fenmevel.core.utils.ThirdLoginUtils;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YJVersionUpdateService;
import com.fenmevel.core.utils.YLSharePreferences;
import com.plugin.sdk.ADParams;
import com.plugin.sdk.XJSDK;
import com.plugin.sdk.base.ReportData;
import com.plugin.sdk.bean.ADTypeParams;
import com.plugin.sdk.callback.ADCallback;
import com.plugin.sdk.callback.ADDataCallBack;
import com.plugin.sdk.callback.ExitCallBack;
import com.plugin.sdk.callback.InitCallback;
import com.plugin.sdk.callback.LoginCallBack;
import com.plugin.sdk.callback.PayStatusCallBack;
import com.plugin.sdk.persenter.PresenterImpl;
import com.plugin.sdk.plugins.XJChannels;
import com.plugin.sdk.utils.PhoneParameterUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;
import com.plugin.sdk.view.LoginView;
import com.plugin.sdk.view.PayView;

import java.util.HashMap;
import java.util.Timer;

public class SDKPresentImpl implements IPresenter {

    /**
     * Package detail from the activation response, set only by the private init(Activity,
     * PackageDetailBean). Until then the getters below return 0 or "", and login returns without
     * doing anything.
     */
    private PackageDetailBean mPackageDetailBean;

    /**
     * Game callback stored by the public init. exit, the private init and initOffical call it
     * without a null check, so init must run before those paths do.
     */
    private YLAPI.SDKCallBack mCallBack;

    @Override
    public <T> void addCustomData(String key, T value) {

    }

    @Override
    public Object call(String func, Object... args) {
        return null;
    }

    @Override
    public void cancelAccount(Activity activity) {
        // Account cancellation needs a logged-in user; without one the player gets a toast and no
        // request is sent.
        if (YLManager.getInstance().getUserBean() == null) {
            ToastUtils.toastShow(activity, "请先登录游戏");
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("确定注销？");
        dialog.setMessage("您确定注销该账号吗？\n注销后将不能使用，如需恢复账号联系客服");
        // The dialog can't be dismissed by back or an outside tap, so the player must pick one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SDKConnectorImpl.getInstance().cancleAccount(new DefaultCallback() {
                    @Override
                    public void onResult(String message, BaseBean bean) {
                        // The local logout runs whenever onResult fires; neither message nor bean
                        // is inspected before the account state is cleared.
                        SDKPresentImpl.this.logout(activity);
                    }
                });
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.create().show();

    }

    @Override
    public void clear(boolean clearPassword) {

    }

    @Override
    public void dispatchEvent(int eventid, Bundle bundle) {

    }

    @Override
    public void exit(Activity activity) {
        LogUtil.d("******exit******");

        // Only official mode shows its own confirm dialog. In channel mode the channel SDK handles
        // exit and its callback tells the game onExit.
        if (XJChannels.getInstance().isXingJiaSDK()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle("退出游戏");
            dialog.setMessage("确定退出游戏吗");
            dialog.setCancelable(false);
            dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both calls end the process, so on this path the game never receives onExit;
                    // only the channel branch below reports it.
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            });
            dialog.setNegativeButton("再玩一会", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.create().show();
        } else {
            XJChannels.getInstance().exitGame(new ExitCallBack() {
                @Override
                public void exit() {
                    // The channel decides when to exit and calls back here; mCallBack must already
                    // be set by init.
                    mCallBack.onExit();
                }
            });
        }


    }

    @Override
    public String getAgentId() {
        return null;
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public int getChannelId() {
        // Falls back to 0 until activation has stored the package detail; getGameId does the same.
        if (mPackageDetailBean != null) {
            return mPackageDetailBean.getChid();
        }
        return 0;
    }

    @Override
    public String getChannelKey() {
        return null;
    }

    @Override
    public <T> T getCustomData(String key, T defValue) {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public Bundle getExtra() {
        return null;
    }

    @Override
    public int getGameId() {
        if (mPackageDetailBean != null) {
            return mPackageDetailBean.getGameid();
        }
        return 0;
    }

    @Override
    public String getGameLoginUrl(String s) {
        return null;
    }

    @Override
    public String getGameVersion() {
        return null;
    }

    @Override
    public String getH5WebUrl() {
        return null;
    }

    @Override
    public int getLoginType() {
        return 0;
    }

    @Override
    public String getPrivacy() {
        // Returns an empty string rather than null before activation, so callers can use the value
        // without a null check; getProtocol follows the same rule.
        if (mPackageDetailBean != null) {
            return mPackageDetailBean.getPrivacy();
        }
        return "";
    }

    @Override
    public String getProtocol() {
        if (mPackageDetailBean != null) {
            return mPackageDetailBean.getProtocol();
        }
        return "";
    }

    @Override
    public String getRegTime() {
        return null;
    }

    @Override
    public String getRegisterAgreementUrl() {
        // Uses the same value as getProtocol, so the no-argument agreement URL is the protocol
        // link from the activation response.
        return getProtocol();
    }

    @Override
    public String getRegisterAgreementUrl(String s) {
        return null;
    }

    @Override
    public YLAPI.SDKCallBack getSDKCallBack() {
        return mCallBack;
    }

    @Override
    public String getSiteId() {
        return null;
    }

    @Override
    public YLToken getUserInfo() {
        // A fresh token is built on each call. With no user it carries only code 1; with a user it
        // carries code 0 plus uid, username and sign copied from the UserBean.
        UserBean user = YLManager.getInstance().getUserBean();
        YLToken token = new YLToken();
        if (user == null) {
            token.setCode(1);
            return token;
        }
        token.setCode(0);
        token.setUserID(user.getUid());
        token.setUsername(user.getUsername());
        token.setSign(user.getSign());

        return token;
    }

    @Override
    public void handleIntent(Activity activity) {

    }

    @Override
    public boolean hasPermission(String p) {
        return Utils.isHasPermission(Utils.getContext(), p);
    }

    @Override
    public void init(Activity activity, YLAPI.SDKCallBack callBack) {
        // Crash reporting and the plugin's shared preferences are set up before anything else,
        // because both init branches below may read preferences.
        CrashReportUtils.init(Utils.getContext());
        SharedPreferencesUtil.init(Utils.getContext());
        this.mCallBack = callBack;
        // The callback is stored here and also in YLManager, because the channel login and pay
        // callbacks read YLManager.sdkCallBack rather than this field.
        YLManager.getInstance().setSdkCallBack(mCallBack);
        YLManager.getInstance().setActivity(activity);

        // Both modes end in initOffical. Official mode calls it directly, while channel mode calls
        // it only after the channel SDK reports success.
        if (XJChannels.getInstance().isXingJiaSDK()) {
            initOffical(activity);
        } else {
            initChannelSDK(activity);
        }
    }

    @Override
    public void init_sdk(Activity activity, YLAPI.SDKCallBack callBack) {

    }

    @Override
    public boolean isLogged() {
        // Reads YLManager's userBean field directly, so the answer follows whatever the login
        // callbacks and clearAccount leave there.
        return YLManager.getInstance().userBean != null;
    }

    @Override
    public void loadAdWithType(ADParams params, ADCallback callback, ADDataCallBack dataCallBack) {
        XJSDK.getInstance().loadAdsWithType(params, callback, dataCallBack);
    }

    @Override
    public void login(Activity activity) {
        LogUtil.d("******login******");

        // Login returns silently if activation hasn't finished, for example when the game calls it
        // before onInitResult(0).
        if (mPackageDetailBean == null) {
            return;
        }
        if (XJChannels.getInstance().isXingJiaSDK()) {
            bzLogin(activity);
        } else {
            XJChannels.getInstance().login(activity, new LoginCallBack() {
                @Override
                public void loginData(String channelId, String channelName, String channelUserData) {
                    // The channel identity is saved first, because pay and
                    // channelOrderVerification later read the channel id and name back from
                    // YLManager.
                    YLManager.getInstance().setChannelId(channelId);
                    YLManager.getInstance().setChannelName(channelName);
                    YLManager.getInstance().setChannelUserData(channelUserData);
                    PresenterImpl presenter = new PresenterImpl();
                    // Exchanges the channel login data for a server UserBean. Once the user is
                    // stored, the game gets a code-0 token and the channel gets a "0" login
                    // report.
                    presenter.loadChannelLogin(channelId, channelName, channelUserData, new LoginView() {
                        @Override
                        public void addChannelLogin(UserBean userBean) {
                            YLManager.getInstance().setUserBean(userBean);
                            YLToken token = new YLToken();
                            token.setCode(0);
                            token.setUserID(userBean.getUid());
                            token.setUsername(userBean.getUsername());
                            token.setSign(userBean.getSign());
                            YLManager.getInstance().sdkCallBack.onLoginResult(token);
                            XJChannels.getInstance().reportLoginResult(activity, "0", "");
                        }
                    });
                }

                @Override
                public void verificationData(int orderType, String orderNo) {
                    // Called from the login callback, so no order bean exists yet; an empty
                    // PayBean is passed, and orderType 0 would poll with that bean's out_trade_no.
                    SDKPresentImpl.this.channelOrder(orderType, orderNo, new PayBean());
                }

                @Override
                public void onLogoutResult(int statusCode) {
                    // A channel-initiated logout clears YLManager and hides the floating view
                    // directly. Unlike clearAccount, it does not call the channel object's
                    // onLogout.
                    YLManager.getInstance().clear();
                    YLManager.getInstance().hideFloat();
                    if (mCallBack != null) {
                        mCallBack.onLogoutResult(statusCode);
                    }
                }

                @Override
                public void switchAccount() {
                    // Only tells the game about the switch, with status 10; no local state is
                    // cleared on this path.
                    YLManager.getInstance().sdkCallBack.onLogoutResult(10);
                }

            });
        }
    }

    @Override
    public void logout(Activity activity) {
        LogUtil.d("******logout******");

        // Official logout clears the account and always reports 0. Channel logout clears and
        // reports only when the channel answers 0, so any other status leaves the user logged in
        // locally.
        if (XJChannels.getInstance().isXingJiaSDK()) {
            clearAccount();
            if (mCallBack != null) {
                mCallBack.onLogoutResult(0);
            }
        } else {
            XJChannels.getInstance().logout(activity, new LoginCallBack() {
                @Override
                public void onLogoutResult(int statusCode) {
                    if (mCallBack != null && statusCode == 0) {
                        SDKPresentImpl.this.clearAccount();
                        mCallBack.onLogoutResult(0);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // The file pickers' results (customer service, sidebar) also go to YLManager, and every
        // result still reaches XJSDK.
        if (requestCode == YJCustomDialog.REQUEST_CODE_FILE_PICKER || requestCode == FloatingSidebarManager.FILE_CHOOSER_REQUEST_CODE) {
            YLManager.getInstance().setonActivityResult(activity, requestCode, resultCode, intent);
        }
        XJSDK.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        XJSDK.getInstance().onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Activity activity) {
        XJSDK.getInstance().onCreate(activity, null);
    }

    @Override
    public void onDestroy(Activity activity) {
        XJSDK.getInstance().onDestroy(activity);
    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        XJSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        // Forwards to XJSDK first, then to the channel object from ChannleFactory; onResume keeps
        // the same order.
        XJSDK.getInstance().onPause(activity);
        ChannleFactory.getInstance().CreateChannle().onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        ((BaseChannle) (ChannleFactory.getInstance().CreateChannle())).onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The same permission result goes to three receivers in turn: the channel object, then
        // YLManager, then the PermissionHelper for this activity.
        YLManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance(activity).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        XJSDK.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        XJSDK.getInstance().onResume(activity);
        ChannleFactory.getInstance().CreateChannle().onResume(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        XJSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onStart(Activity activity) {
        XJSDK.getInstance().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        XJSDK.getInstance().onStop(activity);
    }

    @Override
    public IConnector openConnection() {
        return null;
    }

    @Override
    public void pay(Activity activity, YLPayParams payParams) {

        // Without a logged-in user the order is dropped after a log line, and the game gets no pay
        // result.
        if (YLManager.getInstance().getUserBean() == null) {
            LogUtil.d("please login frist");
            return;
        }

        if (XJChannels.getInstance().isXingJiaSDK()) {
            if (YLManager.getInstance().getUserBean() == null) {
                ToastUtils.toastShow(activity, "请先登录游戏");
                return;
            }
            if (activity != null && payParams != null) {

                // PayPresent creates the official order and runs the rest of the payment flow; a
                // null activity or null params skips it silently.
                new PayPresent(activity).getPayOrder(payParams);

            }
        } else {
            PresenterImpl presenter = new PresenterImpl();
            // The channel order is first created on the server with the channel id saved at login.
            // Its PayBean is then handed to the channel SDK along with a status callback bound to
            // that bean.
            presenter.loadChannelCreateOrder(payParams, YLManager.getInstance().getChannelId(), new PayView() {
                @Override
                public void addChannelCreateOrder(PayBean payBean) {
                    XJChannels.getInstance().pay(payParams, payBean, SDKPresentImpl.this.sdkPayStatusCallBack(payBean));
                }
            });
        }

    }

    @Override
    public void requestPermission(Activity activity, String reason, PermissionHelper.PermissionGrantedCallback callback,
                                  PermissionHelper.PermissionDeniedCallback deniedCallback, String... permissions) {
        PermissionHelper.getInstance(activity).requestPermission(activity, reason, callback, deniedCallback, permissions);
    }

    @Override
    public void setAccount(String username, String password) {
    }

    @Override
    public void setDebug(boolean debug) {
        // Both loggers are toggled together, this package's and the plugin's, so debug output
        // stays consistent across the two.
        LogUtil.setDebug(debug);
        com.plugin.sdk.utils.LogUtil.setDebug(debug);
    }

    @Override
    public void setScreenOrientation(int orientation) {

    }

    @Override
    public void showRewardVideoAd(Activity activity, ADParams params, ADCallback callback, ADDataCallBack dataCallBack) {
        XJSDK.getInstance().showRewardVideoAd(params, callback, dataCallBack);
    }

    @Override
    public void submitExtendData(Activity activity, YLUserExtraData extraData) {

        // extraData is dereferenced before any check, so callers must pass a non-null value.
        LogUtil.d(extraData.toString());

        if (YLManager.getInstance().getUserBean() == null) {
            LogUtil.d("please login frist");
            return;
        }

        // Stored in YLManager and sent to the server through LoginPresent in both modes. Channel
        // mode also forwards it to the channel SDK.
        YLManager.getInstance().setYLUserExtraData(extraData);

        new LoginPresent(activity).submitData(extraData);

        if (!XJChannels.getInstance().isXingJiaSDK()) {
            XJChannels.getInstance().onSubmitData(activity, extraData);
        }
    }

    @Override
    public void switchAccount(Activity activity) {
        LogUtil.d("******switchAccount******");
        // In official mode switching is just a logout; the game is expected to log in again after
        // onLogoutResult(0).
        if (XJChannels.getInstance().isXingJiaSDK()) {
            logout(activity);
        } else {
            XJChannels.getInstance().switchAccountLogin(new LoginCallBack() {
                @Override
                public void onLogoutResult(int statusCode) {
                    // Unlike logout, any status code from the channel clears the account and is
                    // passed on unchanged.
                    if (mCallBack != null) {
                        SDKPresentImpl.this.clearAccount();
                        mCallBack.onLogoutResult(statusCode);
                    }
                }
            });
        }
    }

    private void init(Activity activity, PackageDetailBean packageDetailBean) {
        // The bean is stored before initMedia, because initMedia reads it back through
        // YLManager.packageDetailBean.
        mPackageDetailBean = packageDetailBean;
        YLManager.getInstance().setPackageDetailBean(packageDetailBean);
        initMedia(activity);
        /**
         * 初始化渠道统计sdk
         * */
        GravityEngineUtils.getInstance().channelInit(activity, packageDetailBean.getYinli());
        /**
         * 微信sdk初始化
         * */
        SharedPreferencesUtil.setAllowWechatLoginState(packageDetailBean.getAllow_wechat_login());
        // Each third-party login flag is saved first, then the matching login SDK is set up
        // through runOnUiThread only when the flag is 1.
        if (packageDetailBean.getAllow_wechat_login() == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ThirdLoginUtils.initWechat(activity, packageDetailBean.getWechatapp().getAppid());
                }
            });
        }
        /**
         * 抖音sdk初始化
         * */
        SharedPreferencesUtil.setAllowDouyinLoginState(packageDetailBean.getAllow_douyinweb_login());
        if (packageDetailBean.getAllow_douyinweb_login() == 1) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ThirdLoginUtils.initDouyin(activity, packageDetailBean.getDouYinWeb().getAppid());
                }
            });
        }
        // Init success is reported only after all of the setup above. If the code isn't already on
        // the UI thread, the posted login setups may run after the game sees onInitResult(0).
        this.mCallBack.onInitResult(0);
    }

    private void initAD(Activity activity, ADTypeParams params) {
        // Ad reporting events sent to this ReportData are ignored.
        XJSDK.getInstance().initAD(activity, new ReportData() {
            @Override
            public void report(String id, HashMap<String, String> map) {
            }
        }, params);
    }

    private void initChannelSDK(Activity activity) {
        // On failure nothing is called, so the game receives no onInitResult from this path.
        XJSDK.getInstance().initChannel(activity, true, null, new InitCallback() {
            @Override
            public void onSuccess() {
                SDKPresentImpl.this.initOffical(activity);
            }

            @Override
            public void onFailed() {

            }
        }, PhoneParameterUtils.getInstance().getStatisticsAppId(), PhoneParameterUtils.getInstance().getStatisticsAppName());
    }

    private void initMedia(Activity activity) {
        // Records the first-launch time once; a stored value of 0 means nothing was saved yet, so
        // later launches keep the original timestamp.
        long activation_time = YLSharePreferences.getLong(activity, "activation_time");
        LogUtil.d("activationTime:" + activation_time);
        if (activation_time == 0) {
            YLSharePreferences.save(activity, "activation_time", System.currentTimeMillis());
        }

        // The media config follows the CHANNLE_TYPE metadata with exact, case-sensitive matches.
        // For example, "GDT" selects getGdt(), while any unmatched value keeps the Official
        // instance. type is dereferenced, so the metadata must resolve to a non-null string.
        String type = Utils.getMeteData("CHANNLE_TYPE");
        BaseMedia baseMedia = new PackageDetailBean.Official();
        if (type.equals("toutiao")) {
            baseMedia = YLManager.getInstance().packageDetailBean.getJrtt();
        } else if (type.equals("GDT")) {
            baseMedia = YLManager.getInstance().packageDetailBean.getGdt();
        } else if (type.equals("baidu")) {
            baseMedia = YLManager.getInstance().packageDetailBean.getBaidu();
        } else if (type.equals("kuaishou")) {
            baseMedia = YLManager.getInstance().packageDetailBean.getKuaishou();
        } else if (type.equals("uc")) {
            baseMedia = YLManager.getInstance().packageDetailBean.getUc();
        }
        ChannleFactory.getInstance().CreateChannle().init(activity, baseMedia);
    }

    private void initOffical(Activity activity) {
        /**
         * 调用激活接口
         * */
        SDKConnectorImpl.getInstance().activateGame(activity, new RequestCallback<PackageDetailBean>() {
            @Override
            public void onRequestFinished(String code, PackageDetailBean packageDetailBean) {
                // A null activation response ends init with onInitResult(-6), and no further setup
                // runs.
                if (packageDetailBean != null) {
                    PackageDetailBean.ForceUpdate forceUpdate = packageDetailBean.getForce_update();
                    // When a force-update entry with a non-zero status is present, init continues
                    // only from the update callback, whatever result value it delivers. Otherwise
                    // it continues right away.
                    if (forceUpdate != null && forceUpdate.getStatus() != 0) {
                        // 强制更新
                        YJVersionUpdateService.getInstance().init(activity, new YJVersionUpdateService.OnCallbackListener() {
                            @Override
                            public void callback(int result) {
                                // Ad setup is started first on its own thread, so it runs
                                // alongside the private init and its onInitResult(0).
                                SDKPresentImpl.this.initXJAD(packageDetailBean, activity);
                                SDKPresentImpl.this.init(activity, packageDetailBean);
                            }
                        }).showUpdate(activity, packageDetailBean.getForce_update());
                    } else {
                        SDKPresentImpl.this.initXJAD(packageDetailBean, activity);
                        SDKPresentImpl.this.init(activity, packageDetailBean);
                    }
                } else {
                    SDKPresentImpl.this.mCallBack.onInitResult(-6);
                }
            }
        });
    }

    private void initXJAD(PackageDetailBean packageDetailBean, Activity activity) {
        // Builds the ad parameters on a worker thread. initAD is then called from that worker
        // thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ADTypeParams params = new ADTypeParams();
                // Each ad source config is optional; a missing one leaves its fields in
                // ADTypeParams unset.
                if (packageDetailBean.getYlh() != null) {

                    params.setAppId(packageDetailBean.getYlh().getAppid());
                    params.setAppKey(packageDetailBean.getYlh().getAppkey());
                    params.setRewardVideoId(packageDetailBean.getYlh().getReward_video_id());

                }

                if (packageDetailBean.getCsj() != null) {

                    params.setCsjAppId(packageDetailBean.getCsj().getAppid());
                    params.setCsjRewardVideoId(packageDetailBean.getCsj().getReward_video_id());
                }

                SDKPresentImpl.this.initAD(activity, params);

            }

        }).start();
    }

    private void bzLogin(Activity activity) {
        // The activity is stored again so that the dialogs and presenters started here can reach
        // the current activity through YLManager.
        YLManager.getInstance().setActivity(activity);

        if (YLManager.getInstance().getUserBean() != null) {
            ToastUtils.toastShow(activity, "当前已登录游戏，请先注销游戏");
            return;
        }

        if (YLManager.getInstance().packageDetailBean == null) {
            ToastUtils.toastShow(activity, "please init frist");
            return;
        }

        // Order of choice: saved user JSON means auto-login; saved account means a prefilled login
        // dialog; an emulator without allow_simulate means a plain login dialog; then fst_reg_type
        // picks a register dialog; anything else gets the phone dialog. For example, a null
        // fst_reg_type on a real device with nothing saved leads to the phone dialog.
        String userBeanJson = YLSharePreferences.getUserBean(activity);
        if (!TextUtils.isEmpty(userBeanJson)) {
            UserBean savedUser = Utils.fromJson(userBeanJson, UserBean.class);
            LogUtil.d("userbeanInfo loaded");
            // Auto-login reuses the token and uid from the saved JSON, so the parsed UserBean must
            // be non-null.
            new LoginPresent(activity).autoLogin(savedUser.getToken(), savedUser.getUid(), getSDKCallBack());
        } else {

            AccountInfo accountInfo = YLSharePreferences.getAccount(activity);
            if (accountInfo != null) {
                YJLoginDialog loginDialog = YJLoginDialog.getInstance(activity);
                // Every dialog in this method hides its close button, so the player can't dismiss
                // login without choosing an option.
                loginDialog.setShowCloseButton(false);
                loginDialog.setAccountText(accountInfo.getName());
                loginDialog.setPasswordText(accountInfo.getPassword());
                loginDialog.show();
                return;
            }

            // Emulators are sent to the account login dialog when allow_simulate is 0, which skips
            // the first-registration choice below.
            if (DevUtils.isEmulator(activity) && YLManager.getInstance().packageDetailBean.getAllow_simulate() == 0) {
                YJLoginDialog mYJLoginDialog = YJLoginDialog.getInstance(activity);
                mYJLoginDialog.setShowCloseButton(false);
                mYJLoginDialog.show();
                return;
            }

            String fst_reg_type = YLManager.getInstance().getPackageDetailBean().getFst_reg_type();
            if (fst_reg_type != null && fst_reg_type.equals("accpwd")) {
                YJRegisterByAccountDialog registerDialog = YJRegisterByAccountDialog.getInstance(activity);
                registerDialog.setShowCloseButton(false);
                registerDialog.show();
                return;
            }

            if (fst_reg_type != null && fst_reg_type.equals("wechatapp")) {
                YJRegisterByWechat registerDialog = YJRegisterByWechat.getInstance(activity);
                registerDialog.setShowCloseButton(false);
                registerDialog.show();
                return;
            }

            if (fst_reg_type != null && fst_reg_type.equals("douyinweb")) {
                YJRegisterByDouyin registerDialog = YJRegisterByDouyin.getInstance(activity);
                registerDialog.setShowCloseButton(false);
                registerDialog.show();
                return;
            }

            // The phone dialog is created new on each call, while the other dialogs come from
            // getInstance.
            YJLoginByPhoneDialog dialog = new YJLoginByPhoneDialog(activity);
            dialog.setShowCloseButton(false);
            dialog.show();
        }

    }

    private void clearAccount() {
        // Shared cleanup for logout and switch: clears YLManager, hides the floating view, then
        // tells the channel object about the logout.
        YLManager.getInstance().clear();
        YLManager.getInstance().hideFloat();
        ChannleFactory.getInstance().CreateChannle().onLogout();
    }

    public PayStatusCallBack sdkPayStatusCallBack(PayBean payBean) {
        // Maps channel pay outcomes to fixed result codes for the game: success gives -153,
        // failure gives -150, and close gives -152.
        return new PayStatusCallBack() {
            @Override
            public void paySuccessful() {
                YLManager.getInstance().sdkCallBack.onPayResult(-153);
            }

            @Override
            public void payFailed() {
                YLManager.getInstance().sdkCallBack.onPayResult(-150);
            }

            @Override
            public void closePay() {
                YLManager.getInstance().sdkCallBack.onPayResult(-152);
            }

            @Override
            public void verificationData(int type, String out_trade_no) {
                // Uses the PayBean captured when this callback was built, so verification applies
                // to the order created in pay.
                SDKPresentImpl.this.channelOrder(type, out_trade_no, payBean);
            }
        };
    }

    /**
     * 渠道下单回调操作（orderType=0:校验订单，type==1:验证订单回调）
     */
    public void channelOrder(int orderType, String channelOrder, PayBean payBean) {
        // Any orderType other than 0 or 1 is ignored.
        switch (orderType) {
            case 0:// 校验订单
                checkingOrder(payBean);
                break;

            case 1:// 验证订单回调
                channelOrderVerification(channelOrder, payBean);
                break;
        }
    }

    /**
     * 发送验证订单回调
     */
    public void channelOrderVerification(String orderNo, PayBean payBean) {
        PresenterImpl presenter = new PresenterImpl();
        // The notify request uses the channel id and name saved at login together with the channel
        // order number.
        presenter.loadChannelOrderNotify(YLManager.getInstance().getChannelId(), YLManager.getInstance().getChannelName(), orderNo, payBean, new PayView() {
            @Override
            public void addChannelOrderNotify(PayBean bean) {
                // 1为已支付，开始校验订单
                if (bean.getPay_status() == 1) {
                    // Polling uses the bean returned by the server, not the one passed in.
                    SDKPresentImpl.this.checkingOrder(bean);
                }
            }
        });

    }

    /**
     * 校验订单
     */
    public void checkingOrder(PayBean payBean) {
        // Each call creates its own Timer, so two calls for the same order poll in parallel.
        Timer mTimer = new Timer();
        // The first check runs immediately and then repeats every 10000 ms. The task receives its
        // Timer, so stopping the polling is left to PayTimerTask.
        mTimer.schedule(new PayTimerTask(mTimer, payBean.getOut_trade_no()), 0L, 10000L);
    }

}
