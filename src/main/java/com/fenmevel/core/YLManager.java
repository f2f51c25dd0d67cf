/*
 * Holds the SDK session state for the whole process: the logged-in user, package configuration
 * with server domains, channel identifiers, the current Activity, the floating menu, the progress
 * dialog and the game's SDKCallBack. Login results pass through callBackSuccess or callBackFail,
 * which save the user and show the floating menu before reporting a YLToken to the game. The URL
 * getters read from packageDetailBean and fall back to built-in defaults when a value is blank.
 * setPackageDetailBean must come before any URL getter, because each one dereferences
 * packageDetailBean without a null check.
 */
package com.fenmevel.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.dialog.YJCustomDialog;
import com.fenmevel.core.dialog.progress.CustProgressDialog;
import com.fenmevel.core.floatmenu.FloatLogoMenu;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.model.VoucherItem;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YLManager {
    private static YLManager instance;

    public YLManager() {

    }
    public YJCustomDialog mYjCustomDialog = null;

    public static YLManager getInstance() {
        synchronized (YLManager.class) {
            if(instance == null) {
                instance = new YLManager();
            }
        }
        return instance;
    }
    public UserBean userBean;

    public PackageDetailBean packageDetailBean;


    /**
     * Clears the user both in memory and in storage. The stored copy is overwritten with an empty
     * string rather than removed.
     */
    public void clear(){
        userBean = null;
        YLSharePreferences.saveUserBean(Utils.getContext(),"");
    }


    /**
     * Defaults returned when the matching domain entry in packageDetailBean is null or empty.
     */
    private final String SDK_URL = "https://sdk.studio.example";
    private final String PAY_URL = "https://pay.studio.example";
    private final String REPORT_URL = "https://log.studio.example";
    private final String CST_URL = "https://service.studio.example/#/?";

    public String getSDKUrl(){
        String sdk = packageDetailBean.getDomain().getSdk();
        if (sdk == null || "".equals(sdk)){
            return SDK_URL;
        }
        return sdk;
    }

    public String getPayUrl(){
        String pay = packageDetailBean.getDomain().getPay();
        if (isExtractDomain) {
            isExtractDomain = false;
            domain = new StringBuffer();
            domain.append("http://");
            if (pay == null || pay.length() <= 2) {
                domain.append("fallback.example");
            } else {
                if (!pay.startsWith("http") && !pay.startsWith("https")) {
                    domain.append("fallback.example");
                } else {
                    try {
                        String host = Uri.parse(pay).getHost();
                        if (!TextUtils.isEmpty(host) && host.contains(".")) {
                            domain.append(host.substring(host.indexOf(".") + 1, host.length()));
                        }

                    } catch (Exception e) {
                        domain.append("fallback.example");
                    }

                }
            }
        }


        if (pay == null || "".equals(pay)){
            return PAY_URL;
        }
        return pay;
    }

    /**
     * One-shot flag. getPayUrl clears it, so domain is computed once per manager instance, even if
     * packageDetailBean changes later.
     */
    private boolean isExtractDomain=true;

    /**
     * Stays null until the first getPayUrl call builds it.
     */
    public StringBuffer domain;

    /**
     * Report URL from the package domain config, or REPORT_URL when it is null or empty.
     */
    public String getReportUrl(){
        String report = packageDetailBean.getDomain().getReport();
        if (report == null || "".equals(report)){
            return REPORT_URL;
        }
        return report;
    }

    /**
     * Reads csturl directly from packageDetailBean, not from its domain block, and falls back to
     * CST_URL.
     */
    public String getCstUrl(){
        String csturl = packageDetailBean.getCsturl();
        if (csturl == null || "".equals(csturl)){
            return CST_URL;
        }
        return csturl;
    }

    /**
     * Does nothing when no SDKCallBack is set. Otherwise it hands the game the server's code and
     * message inside a YLToken that has no user fields.
     */
    public void callBackFail(final BaseBean baseBean) {
        if (sdkCallBack != null) {
            YLToken snToken = new YLToken();
            snToken.setCode(baseBean.getCode());
            snToken.setMsg(baseBean.getMsg());

            sdkCallBack.onLoginResult(snToken);
        }
    }

    /**
     * All side effects depend on a callback being set. The user is saved as JSON and the float is
     * shown through the stored Activity before the token, with code 0, is delivered.
     */
    public void callBackSuccess(UserBean userBean) {
        if (sdkCallBack!=null) {
            YLSharePreferences.saveUserBean(Utils.getContext(), Utils.toJson(userBean));
            showFloat();
            this.userBean = userBean;

            YLToken snToken = new YLToken();
            snToken.setCode(0);
            snToken.setUserID(userBean.getUid());
            snToken.setUsername(userBean.getUsername());
            snToken.setSign(userBean.getSign());
            sdkCallBack.onLoginResult(snToken);
        }
    }

    public FloatLogoMenu floatLogoMenu;

    /**
     * Uses the Activity stored by setActivity, so that must be set before a successful login calls
     * this.
     */
    public void showFloat() {
        showFloat(getActivity());
    }

    /**
     * Builds the menu once and reuses it. After hideFloat clears it, the next call builds a new
     * one bound to the Activity passed in then.
     */
    public void showFloat(final Activity activity) {
        if (floatLogoMenu == null){
            floatLogoMenu = new FloatLogoMenu.Builder().setDefault(activity);
        }
        floatLogoMenu.show();
    }

    /**
     * Ignored while no menu exists.
     */
    public void updateFloat(int dotNum) {
        if (floatLogoMenu != null){
            floatLogoMenu.setDotNum(dotNum);
        }
    }

    /**
     * Clears the reference after hiding, so a later showFloat creates a fresh menu.
     */
    public void hideFloat() {
        if (floatLogoMenu != null){
            floatLogoMenu.hide();
            floatLogoMenu = null;
        }
    }

    public void openUsercenter() {
        if (floatLogoMenu != null){
            floatLogoMenu.openMenu();
        }
    }

    public boolean isHideAccountRegistration = false;

    public void hideRegType(){
    }

    private boolean isInitMediaSDK = false;
    /**
     * 判断 媒体平台 是否初始化
     * @param channelId
     * @return
     */
    public boolean isInitMediaSDK(String channelId) {
       return isInitMediaSDK;
    }

    /**
     * Read by showFloat() and dismissProgress. Whatever Activity was set last is used, and the
     * field is never cleared here.
     */
    private Activity mActivity;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }


    /**
     * The floating menu is the only receiver of permission results here, and only while it exists.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (floatLogoMenu != null) {
            floatLogoMenu.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    public CustProgressDialog custProgressDialog;
    /**
     * Creation and show are posted to the UI thread. The dialog is built once with the
     * yj_LoginDialog style and reused afterwards. A failure while posting is printed, not thrown.
     */
    public void showProgress(final Activity activity) {
        try {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 创建ProgressDialog对象
                    if (custProgressDialog == null) {
                        custProgressDialog = new CustProgressDialog(activity, ResLoader.get().style("yj_LoginDialog"));
                    }
                    custProgressDialog.show();
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Checks isShowing on the calling thread, then dismisses on the UI thread through
     * getActivity(), so the stored Activity must not be null here.
     */
    public void dismissProgress() {
        if (custProgressDialog != null && custProgressDialog.isShowing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    custProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Forwards to the custom dialog and the floating menu, each only if present. Both can receive
     * the same result.
     */
    public void setonActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mYjCustomDialog != null) {
            mYjCustomDialog.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (null != floatLogoMenu) {
            floatLogoMenu.handleActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Each call creates a new dialog and replaces the reference. Only the latest one gets
     * setonActivityResult forwards.
     */
    public void showCustomDialog(Context ctx) {
        mYjCustomDialog = new YJCustomDialog(ctx);
        mYjCustomDialog.show();

    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    private String channelId;

    public String getChannelUserData() {
        return channelUserData;
    }

    public void setChannelUserData(String channelUserData) {
        this.channelUserData = channelUserData;
    }

    private String channelUserData;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    private String channelName;

    public PackageDetailBean getPackageDetailBean() {
        return packageDetailBean;
    }

    public void setPackageDetailBean(PackageDetailBean packageDetailBean) {
        this.packageDetailBean = packageDetailBean;
    }

    public YLAPI.SDKCallBack sdkCallBack;

    public void setSdkCallBack(YLAPI.SDKCallBack sdkCallBack) {
        this.sdkCallBack = sdkCallBack;
    }

    private String promotionId = "";

    /**
     * Returns "" for both null and empty, so callers never see null.
     */
    public String getPromotionId() {
        return promotionId != null && promotionId.length() > 0 ? promotionId : "";
    }

    public void setPromotionId(String promotionId) {
        this.promotionId = promotionId;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public Map<String, Object> map = new HashMap<>();

    public boolean isSplash = true;

    private List<VoucherItem> voucherItemList =new ArrayList<>();

    public List<VoucherItem> getVoucherItemList() {
        return voucherItemList;
    }

    /**
     * Keeps the list reference passed in, so later changes the caller makes to that list show up
     * here.
     */
    public void setVoucherItemList(List<VoucherItem> voucherItemList) {
        this.voucherItemList = voucherItemList;
    }

    private YLUserExtraData mYLUserExtraData;

    public YLUserExtraData getYLUserExtraData() {
        return mYLUserExtraData;
    }

    public void setYLUserExtraData(YLUserExtraData mYLUserExtraData) {
        this.mYLUserExtraData = mYLUserExtraData;
    }
}
