/*
 * Resets a password by phone. The user first requests a verification code, then submits phone, new
 * password and code. Each request goes through a new SystemPresent with this dialog as its action
 * container. Results return to notifyDataChanged keyed by request code: 209 for the code request,
 * and 210, which is treated as the reset result. A 60-second countdown keeps the code button
 * disabled after a successful code request, and a successful reset closes this dialog and reopens
 * the login dialog.
 */
package com.fenmevel.core.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.present.SystemPresent;
import com.fenmevel.core.utils.StringUtils;
import com.fenmevel.core.utils.ToastUtils;

/**
 * 忘记密码界面
 */

public class YJFindPasswordDialog extends YJBaseDialog implements View.OnClickListener {

    private View viewCustomer;
    private View btnBack;
    private Button btnConfirm;

    private EditText etPhone;
    private EditText etPassword;
    private EditText etCode;
    private TextView btnCode;

    public YJFindPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_view_findpwd");
    }

    @Override
    protected void setupView(View v) {

        setTitleText(loadString("yj_title_find_pwd_text"));

        etPhone = v.findViewById(loadId("gr_forgetpwd_phone_dialog"));
        etCode = v.findViewById(loadId("gr_code_forgetpwd_dialog"));
        etPassword = v.findViewById(loadId("gr_forgetpwd_password_dialog"));
        btnBack = v.findViewById(getLeftButtonId());
        btnCode = v.findViewById(loadId("gr_getcode_forgetpwd_dialog"));
        btnConfirm = v.findViewById(loadId("gr_account_forgetpwd_log_dialog"));

        // The left button may be absent from the layout, so it is only wired when found.
        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
        btnCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        showLogo(!isHideLogo());
        applyDialogCompat();
    }

    @Override
    public void onClick(View v) {
        if (v == viewCustomer) {
            showCustomerDialog();
            return;
        }

        // Back closes this dialog and returns to the login dialog through its shared instance.
        if (v == btnBack) {
            dismiss();
            YJLoginDialog.getInstance(getActivity()).show();
            return;
        }

        if (v == btnCode) {
            String phone = etPhone.getText().toString().trim();
            // The code is only requested for a valid phone; the countdown starts later, in
            // notifyDataChanged, once the server answers 200.
            if (checkPhone(phone)) {
                SystemPresent present = new SystemPresent(getActivity());
                present.setActionContainer(this);
                present.getVerification(209, DriveEnum.MOBILE, VerifyEnum.FORGET_PASSWOR, phone);
            }
            return;
        }

        if (v == btnConfirm) {
            String phone = etPhone.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            // Checks run in the order phone, password, code and stop at the first failure, so only
            // one toast shows at a time.
            if (!checkPhone(phone)) {
                return;
            }
            if (!checkPassword(password)) {
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShow(getContext(), "验证码不能为空");
                return;
            }

            SystemPresent present = new SystemPresent(getActivity());
            present.setActionContainer(this);
            present.findPasswordByVerify(phone, password, code);
        }
    }

    @Override
    public void notifyDataChanged(int requestCode, Object data) {
        // A null bean or any code other than 200 leaves the screen unchanged in both cases.
        BaseBean bean = (BaseBean) data;
        switch (requestCode) {
            case 209:
                // 获取验证码
                if (bean != null && bean.getCode() == 200) {
                    // The button is disabled and the countdown starts only after the server accepts
                    // the code request; onFinish enables it again.
                    btnCode.setEnabled(false);
                    timer.start();
                }
                break;
            case 210:
                // 找回密码
                if (bean != null && bean.getCode() == 200) {
                    // The countdown is stopped and the button restored before closing, so no tick
                    // touches the button afterwards.
                    timer.cancel();
                    btnCode.setEnabled(true);
                    btnCode.setText(loadString("yj_get_verification_code_text"));

                    closeWithParent();
                    YJLoginDialog.getInstance(getActivity()).show();
                }
                break;
        }
    }

    private boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtils.toastShow(getContext(), "密码不能为空");
            return false;
        }
        // Length is counted after trimming and must be 6 to 18 inclusive: 5 characters fail, 6 and
        // 18 pass, 19 fails.
        if (password.length() < 6 || password.length() > 18) {
            ToastUtils.toastShow(getContext(), "密码格式错误");
            return false;
        }
        return true;
    }

    private boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码不能为空");
            return false;
        }
        if (!StringUtils.isPhone(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码格式错误");
            return false;
        }
        return true;
    }

    /**
     * Runs 60 seconds with a tick each second, and onTick shows whole seconds left, e.g. 42500 ms
     * remaining shows 42. One timer is created with the dialog and restarted for each accepted
     * code request.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnCode.setText(String.format(getString("yj_retry_interval_text"), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            btnCode.setEnabled(true);
            btnCode.setText(loadString("yj_get_verification_code_text"));
        }
    };

    @Override
    public void dismiss() {
        // Cancelling on dismiss stops further ticks and onFinish from updating the button of a
        // closed dialog.
        super.dismiss();
        if (timer != null) {
            timer.cancel();
        }
    }
}
