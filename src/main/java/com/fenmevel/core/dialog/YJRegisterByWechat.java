/*
 * Presents WeChat authorization as the main action, with switches to account login, phone
 * registration and Douyin registration. onCreateView binds the four entry views and shows the
 * Douyin entry only when the stored setting allows it. onClick checks a package detail flag or the
 * agreement checkbox, then dismisses this dialog and either opens the chosen dialog or starts
 * WeChat auth.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.utils.DevUtils;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.WechatUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;

/**
 * WeChat registration screen with links to account login, phone registration and Douyin. It keeps
 * one shared instance, built again when another activity asks.
 */
public class YJRegisterByWechat extends YJBaseRegisterDialog implements View.OnClickListener {
    private static YJRegisterByWechat instance;

    public static YJRegisterByWechat getInstance(Activity activity) {
        synchronized (YJRegisterByWechat.class) {
            // The activity is compared by identity, so a different activity object always gets a
            // new dialog.
            if (instance == null || instance.getActivity() != activity) {
                instance = new YJRegisterByWechat(activity);
            }
        }
        return instance;
    }

    private View accountLogin;
    private View accountRegister;
    private Button wechatRegisterBtn;
    private View douyinRegister;

    private YJRegisterByWechat(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_register_by_wechat");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == accountLogin) {
            // When allow_acc_login is 0, the toast says login is closed and this dialog stays
            // open.
            if (YLManager.getInstance().getPackageDetailBean().getAllow_acc_login() == 0){
                ToastUtils.toastShow(getActivity(), "登录已关闭");
                return;
            }
            dismiss();
            YJLoginDialog dialog = YJLoginDialog.getInstance(getActivity());
            dialog.setShowCloseButton(false);
            dialog.show();
        } else if (v == accountRegister) {
            // On an emulator with allow_simulate at 0, registration is refused before
            // allow_acc_reg is even tested. A passing click opens the phone login dialog.
            if (DevUtils.isEmulator(getActivity()) && YLManager.getInstance().packageDetailBean.getAllow_simulate() == 0){
                ToastUtils.toastShow(getActivity(), "请使用手机设备注册！");
                return;
            }

            if (YLManager.getInstance().getPackageDetailBean().getAllow_acc_reg() == 0){
                ToastUtils.toastShow(getActivity(), "注册已关闭");
                return;
            }

            dismiss();
            YJLoginByPhoneDialog dialog = new YJLoginByPhoneDialog(getActivity());
            dialog.setShowCloseButton(false);
            dialog.show();
        } else if (v == wechatRegisterBtn) {
            // WeChat auth and the switch to Douyin both need the agreement checkbox ticked.
            // Otherwise a toast asks for it.
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            LoginPresent present = new LoginPresent(getActivity());
            present.setActionContainer(this);
            WechatUtils.startAuth();
        } else if (v == douyinRegister) {
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            // Reuses the shared Douyin dialog for this activity, which links back to this one.
            YJRegisterByDouyin dialog = YJRegisterByDouyin.getInstance(getActivity());
            dialog.setShowCloseButton(false);
            dialog.show();
        }
    }

    @Override
    protected void onCreateView(View view) {
        // The Douyin entry is the only optional one. The other three views are assumed present,
        // and the Douyin view gets a listener only when shown.
        setTitleText(loadString("yj_wechat_text"));
        accountLogin = view.findViewById(loadId("yj_register_account_login"));
        accountRegister = view.findViewById(loadId("yj_layout_phone_register"));
        douyinRegister = view.findViewById(loadId("yj_register_douyin_login"));
        wechatRegisterBtn = (Button) view.findViewById(loadId("gr_account_register_log_dialog"));
        accountLogin.setOnClickListener(this);
        accountRegister.setOnClickListener(this);
        wechatRegisterBtn.setOnClickListener(this);
        if (SharedPreferencesUtil.isAllowDouyinLogin()) {
            douyinRegister.setVisibility(View.VISIBLE);
            douyinRegister.setOnClickListener(this);
        } else {
            douyinRegister.setVisibility(View.GONE);
        }
    }
}
