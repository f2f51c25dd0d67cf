/*
 * Presents Douyin authorization as the main action, with switches to account login, phone
 * registration and WeChat registration. onCreateView binds the four entry views and attaches
 * listeners, showing WeChat only when the stored setting allows it. onClick gates each path on a
 * package detail flag or the agreement checkbox, then dismisses this dialog before opening the
 * next dialog or starting Douyin auth.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.utils.DevUtils;
import com.fenmevel.core.utils.DouyinUtils;
import com.fenmevel.core.utils.ToastUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;

/**
 * Douyin registration screen with links to account login, phone registration and WeChat. The
 * private constructor limits it to one shared instance, built again when another activity asks.
 */
public class YJRegisterByDouyin extends YJBaseRegisterDialog implements View.OnClickListener {
    private static YJRegisterByDouyin instance;

    public static YJRegisterByDouyin getInstance(Activity activity) {
        synchronized (YJRegisterByDouyin.class) {
            // The activity is compared by identity, so a different activity object always gets a
            // new dialog.
            if (instance == null || instance.getActivity() != activity) {
                instance = new YJRegisterByDouyin(activity);
            }
        }
        return instance;
    }

    private View accountLogin;
    private View accountRegister;
    private Button douyinRegisterBtn;
    private View wechatRegister;

    private YJRegisterByDouyin(Activity activity) {
        super(activity);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_register_by_douyin");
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
            // The emulator check runs first. On an emulator with allow_simulate at 0, the user is
            // told to use a phone, and only after that is allow_acc_reg tested. A passing click
            // opens the phone login dialog.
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
        } else if (v == douyinRegisterBtn) {
            // Douyin auth and the switch to WeChat both require the agreement checkbox. Otherwise
            // a toast asks for it and nothing is dismissed.
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            LoginPresent present = new LoginPresent(getActivity());
            present.setActionContainer(this);
            DouyinUtils.startAuth();
        } else if (v == wechatRegister) {
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            // Reuses the shared WeChat dialog for this activity, which links back here the same
            // way.
            YJRegisterByWechat dialog = YJRegisterByWechat.getInstance(getActivity());
            dialog.setShowCloseButton(false);
            dialog.show();
        }
    }

    @Override
    protected void onCreateView(View view) {
        // accountLogin, accountRegister and the register button are assumed present in the layout.
        // Only wechatRegister can be hidden, and it gets a listener only when visible.
        setTitleText(loadString("yj_douyin_text"));
        accountLogin = view.findViewById(loadId("yj_register_account_login"));
        accountRegister = view.findViewById(loadId("yj_layout_phone_register"));
        wechatRegister = view.findViewById(loadId("yj_wechat_register"));
        douyinRegisterBtn = (Button) view.findViewById(loadId("gr_account_register_log_dialog"));
        accountLogin.setOnClickListener(this);
        accountRegister.setOnClickListener(this);
        douyinRegisterBtn.setOnClickListener(this);
        if (SharedPreferencesUtil.isAllowWechatLogin()) {
            wechatRegister.setVisibility(View.VISIBLE);
            wechatRegister.setOnClickListener(this);
        } else {
            wechatRegister.setVisibility(View.GONE);
        }
    }
}
