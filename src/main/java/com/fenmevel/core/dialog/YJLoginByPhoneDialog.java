/*
 * Phone-number login screen built on the phone registration dialog. It reuses the parent's phone
 * field, code button and agreement checkbox, but turns the parent's submit into a phone login
 * request and its code request into a login-type verification. Results return through
 * notifyDataChanged, keyed by an int id, after the parent's own handling has run. The other
 * entries each dismiss this dialog and hand over to another dialog or to a third-party
 * authorization flow. Each hand-over is gated by server package flags or by the agreement
 * checkbox.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.present.SystemPresent;
import com.fenmevel.core.utils.DevUtils;
import com.fenmevel.core.utils.DouyinUtils;
import com.fenmevel.core.utils.GravityEngineUtils;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.WechatUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;

public class YJLoginByPhoneDialog extends YJRegisterByPhoneDialog {
    private View accountRegister,accountLogin,weChatLogin,douyinLogin;
    private TextView kefuView;
    public YJLoginByPhoneDialog(Activity activity) {
        super(activity);
    }
    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_login_by_phone");
    }
    private Button btn_weChatLogin;
    @Override
    public void notifyDataChanged(int classId, Object object) {
        // The parent handles the same id first, so anything it does for these ids happens before
        // the cases below.
        super.notifyDataChanged(classId, object);


        switch (classId) {

            case 218:
                // On 218 a registration event goes to the analytics helper. The result is then
                // finished as a login with the typed phone number and an empty password.
                GravityEngineUtils.getInstance().registerEvent();
                onRegisterSuccess(object,etPhone.getText().toString(),"");
                break;
            case 219:
                final BaseBean baseBean = (BaseBean) object;
                // A null bean or any code other than 200 calls updateCodeState(true), which lets
                // the user request again. Success shows a "code sent" toast and passes false
                // instead.
                if (baseBean != null && baseBean.getCode() == 200) {
                    ToastUtils.toastShow(getContext(), "验证码已发送");//发送验证码成功
                    updateCodeState(false);
                } else {
                    updateCodeState(true);
                }
                break;
            case 224:
                // A 224 result is finished with empty account and password text, so no typed
                // credentials are attached.
                onRegisterSuccess(object,"","");
                break;
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == accountLogin){
            // An allow_acc_login of 0 in the package details keeps this dialog open and only shows
            // a "login closed" toast.
            if (YLManager.getInstance().getPackageDetailBean().getAllow_acc_login() == 0){
                ToastUtils.toastShow(getActivity(),"登录已关闭");
                return;
            }
            dismiss();
            YJLoginDialog loginDialog = YJLoginDialog.getInstance(getActivity());
            loginDialog.setShowCloseButton(false);
            loginDialog.show();
        }else if (v == accountRegister){
            // Registration is refused on an emulator unless allow_simulate is non-zero, and
            // refused again when allow_acc_reg is 0. This dialog is dismissed only after both
            // checks pass.
            if (DevUtils.isEmulator(getActivity()) && YLManager.getInstance().packageDetailBean.getAllow_simulate() == 0){
                ToastUtils.toastShow(getActivity(),"请使用手机设备注册！");
                return;
            }
            if (YLManager.getInstance().getPackageDetailBean().getAllow_acc_reg() == 0){
                ToastUtils.toastShow(getActivity(),"注册已关闭");
                return;
            }
            dismiss();
            YJRegisterByAccountDialog accountDialog = YJRegisterByAccountDialog.getInstance(getActivity());
            accountDialog.setShowCloseButton(false);
            accountDialog.show();
        }else if (v == weChatLogin){
            // Third-party login requires the agreement box. A LoginPresent is bound with this
            // dialog as its action container before the authorization starts.
            if (!cbAgreement.isChecked()){
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            new LoginPresent(getActivity()).setActionContainer(this);
            WechatUtils.startAuth();
        }else if (v == douyinLogin){
            if (!cbAgreement.isChecked()){
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            new LoginPresent(getActivity()).setActionContainer(this);
            DouyinUtils.startAuth();
        }
    }
    @Override
    protected void onCreateView(View contentView) {
        super.onCreateView(contentView);
        setTitleText(loadString("hx_phone_login"));
        accountLogin = contentView.findViewById(loadId("gr_account_login"));
        accountRegister = contentView.findViewById(loadId("gr_account_reg"));
        weChatLogin = contentView.findViewById(loadId("gr_wechat_layout"));
        // The WeChat entry gets a click listener only when the stored flag allows it; otherwise it
        // is hidden and never reaches onClick. The Douyin entry below follows the same rule.
        if (SharedPreferencesUtil.isAllowWechatLogin()){
            weChatLogin.setVisibility(View.VISIBLE);
            weChatLogin.setOnClickListener(this);
        }else {
            weChatLogin.setVisibility(View.GONE);
        }
        douyinLogin = contentView.findViewById(loadId("gr_douyin_layout"));
        if (SharedPreferencesUtil.isAllowDouyinLogin()){
            douyinLogin.setVisibility(View.VISIBLE);
            douyinLogin.setOnClickListener(this);
        }else {
            douyinLogin.setVisibility(View.GONE);
        }
        accountLogin.setOnClickListener(this);
        accountRegister.setOnClickListener(this);
        // 客服电话
        try {
            kefuView = (TextView)contentView.findViewById(loadId("gr_tv_register_kefu"));
        }catch (Exception e){

        }
    }

    @Override
    protected void sendRegAction(String account, String code) {
        LoginPresent loginPresent = new LoginPresent(getActivity());
        loginPresent.setActionContainer(this);
        loginPresent.phoneLogin(account,code);
    }

    @Override
    protected void sendReqVerificationCode(String phone) {
        SystemPresent systemPresent = new SystemPresent(getActivity());
        systemPresent.setActionContainer(this);
        systemPresent.getVerification(219, DriveEnum.MOBILE,VerifyEnum.LOGIN,phone);
    }
}
