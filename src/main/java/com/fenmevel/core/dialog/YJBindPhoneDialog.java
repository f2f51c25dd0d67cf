/*
 * Binds a phone number to the logged-in account. The code button checks the number and asks
 * SystemPresent for a bind-phone code; the reply comes back as action 201. The bind button checks
 * the number and code, remembers the number and calls UserCenterPresent.bindPhone; that reply
 * comes back as action 202. After a successful send, a 60-second countdown disables the code
 * button; it is cancelled on bind success, on back and on dismiss. On success the current user's
 * mobile is set to the remembered number and the dialog closes.
 */
package com.fenmevel.core.dialog;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.present.SystemPresent;
import com.fenmevel.core.present.UserCenterPresent;
import com.fenmevel.core.utils.StringUtils;
import com.fenmevel.core.utils.ToastUtils;

/**
 * 绑定手机界面，与解绑界面共用布局yl_view_bindphone
 */
public class YJBindPhoneDialog extends YJBaseDialog implements View.OnClickListener {

    private View btnBack;
    private TextView btnCode;
    private Button btn_bind_phone;

    private EditText et_phone, et_code;

    /**
     * 提交绑定时的手机号，绑定成功后写入user
     */
    private String bindPhone;

    public YJBindPhoneDialog(Context activity) {
        super(activity);
        // The back key and outside touches cannot close it; only the back button or a successful
        // bind does.
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        // Stops the countdown so onTick no longer updates the button once the dialog is gone.
        super.dismiss();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_view_bindphone");
    }

    @Override
    public void notifyDataChanged(int resultId, Object dataObj) {
        super.notifyDataChanged(resultId, dataObj);
        // Both handled actions deliver a BaseBean; each case checks for null before using it.
        BaseBean bean = (BaseBean) dataObj;

        switch (resultId) {
            case 201:
                // 验证码已发送才开始倒计时
                if (bean != null && bean.getCode() == 200) {
                    // Kept disabled while the countdown runs, so no new code can be requested
                    // until onFinish re-enables the button.
                    btnCode.setEnabled(false);
                    timer.start();
                }
                break;
            case 202:
                if (bean != null && bean.getCode() == 200) {
                    //绑定成功，记录user的手机号
                    YLManager.getInstance().getUserBean().setMobile(bindPhone);
                    // Resets the code button right away instead of waiting for the countdown to
                    // finish.
                    timer.cancel();
                    btnCode.setEnabled(true);
                    btnCode.setText(loadString("yj_get_verification_code_text"));
                    Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();

                    dismiss();
                } else if (bean != null) {
                    Toast.makeText(mContext, bean.getMsg(), Toast.LENGTH_SHORT).show();
                } else {
                    // A null result still gets a generic failure message.
                    Toast.makeText(mContext, "绑定失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created with the dialog but started only by a successful send in notifyDataChanged. It runs
     * for 60,000 ms and ticks every 1,000 ms.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onFinish() {
            btnCode.setEnabled(true);
            btnCode.setText(loadString("yj_get_verification_code_text"));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are passed to the format resource, with integer division truncating:
            // 45,300 ms left shows 45.
            btnCode.setText(String.format(getString("yj_retry_interval_text"), millisUntilFinished / 1000));
        }
    };

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            // Opens the user center, then stops the countdown and closes this dialog.
            YLManager.getInstance().openUsercenter();
            timer.cancel();
            dismiss();
        } else if (v == btnCode) {
            //验证手机格式
            String phone = et_phone.getText().toString().trim();
            if (!checkPhone(phone)) {
                return;
            }
            //获取验证码
            SystemPresent present = new SystemPresent(getActivity());
            present.setActionContainer(this);
            present.getVerification(201, DriveEnum.MOBILE, VerifyEnum.BIND_PHONE, phone);
        } else if (v == btn_bind_phone) {
            String phone = et_phone.getText().toString().trim();
            String code = et_code.getText().toString().trim();

            if (!checkPhone(phone)) {
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.toastShow(getContext(), "验证码不能为空");
                return;
            }
            // Saved at submit time, so the 202 handler records the number that was submitted even
            // if the field is edited while waiting.
            bindPhone = phone;
            UserCenterPresent present = new UserCenterPresent(getActivity());
            present.setActionContainer(this);
            present.bindPhone(phone, code);
        }
    }

    private boolean checkPhone(String phone) {
        // An empty number and a badly formatted one get different messages; StringUtils.isPhone
        // decides the format.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码不能为空");
            return false;
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.toastShow(getContext(), "手机号码格式错误");
            return false;
        }
        return true;
    }

    @Override
    protected void setupView(View root) {
        setTitleText("绑定手机");

        TextView accountView = (TextView) root.findViewById(loadId("gr_bindphone_tv_account_dialog"));
        btnCode = (TextView) root.findViewById(loadId("gr_getcode_forgetpwd_dialog"));

        et_phone = (EditText) root.findViewById(loadId("gr_bind_phone_dialog"));
        et_code = (EditText) root.findViewById(loadId("gr_code_bindphone_dialog"));
        btn_bind_phone = (Button) root.findViewById(loadId("gr_btn_bind_phone_dialog"));
        btn_bind_phone.setText("绑定");

        btnBack = root.findViewById(getLeftButtonId());

        // Shows the current user's username, which requires a user to be logged in.
        accountView.setText(YLManager.getInstance().getUserBean().getUsername());

        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
        btnCode.setOnClickListener(this);
        btn_bind_phone.setOnClickListener(this);

        // The logo stays visible unless a subclass overrides isHideLogo.
        showLogo(!isHideLogo());
        // Applied after onCreate has set the content and the window size.
        applyDialogCompat();
    }

}
