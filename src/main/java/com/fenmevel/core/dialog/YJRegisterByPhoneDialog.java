/*
 * Registers by phone number: phone, SMS code and an optional password. The get-code button
 * validates the number and calls sendReqVerificationCode, while updateCodeState switches that
 * button between enabled and a 60-second countdown. The register button validates every field and
 * passes phone and code through toRegister to sendRegAction. notifyDataChanged turns code-request
 * results and registration success into button resets and a call to onRegisterSuccess. dismiss
 * also runs exitRegister.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.utils.StringUtils;
import com.fenmevel.core.utils.ToastUtils;

public class YJRegisterByPhoneDialog extends YJBaseRegisterDialog {

	private static final String TAG = "YJRegisterByAccountDialog";

	private boolean isRegistering = false;

	protected EditText etPhone;
	protected EditText etCode;
	protected Button btnGetCode;
	protected EditText etPassword;
	protected Button btnRegister;
	protected View viewRegAccount;

	public YJRegisterByPhoneDialog(Activity activity) {
		super(activity);
	}

	private void toRegister(String phoneNum, String code) {
		sendRegAction(phoneNum, code);
	}

	/**
	 * Counts down 60,000 ms in 1,000 ms ticks. onTick shows the remaining whole seconds, so 42,500
	 * ms left displays 42.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btnGetCode.setText(String.format(getString("yj_retry_interval_text"), millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			updateCodeState(true);
		}
	};

	/**
	 * Passing true enables the button, restores its label and cancels the countdown. Passing false
	 * disables it and restarts the countdown from 60 seconds.
	 */
	protected final void updateCodeState(boolean isEnable) {
		btnGetCode.setEnabled(isEnable);
		if (isEnable) {
			btnGetCode.setText(loadString("yj_get_verification_code_text"));
			if (timer != null) {
				timer.cancel();
			}
			return;
		}

		if (timer != null) {
			timer.start();
		}
	}

	/**
	 * The number is trimmed before checking. Empty input asks for a number; input that
	 * StringUtils.isChinaPhone rejects gets a format error.
	 */
	protected boolean checkPhoneInput() {
		String phone = etPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.toastShow(getContext(), "请填写手机号码");
			return false;
		}

		if (!StringUtils.isChinaPhone(phone)) {
			ToastUtils.toastShow(getContext(), "手机号码格式错误");
			return false;
		}

		return true;
	}

	@Override
	protected boolean checkRegisteredInfo() {
		if (!checkPhoneInput()) {
			return false;
		}

		// The code is only checked for being non-empty, not for its length or format.
		if (TextUtils.isEmpty(etCode.getText())) {
			ToastUtils.toastShow(getContext(), "验证码不能为空");
			return false;
		}

		// The password is optional in the layout. When it is present it must be 6 to 18
		// characters, so 5 fails and 18 passes.
		if (etPassword != null && (etPassword.getText().length() < 6 || etPassword.getText().length() > 18)) {
			ToastUtils.toastShow(getContext(), getPasswordShortNumericalTips());
			return false;
		}
		return super.checkRegisteredInfo();
	}

	@Override
	protected int getContentLayoutId() {
		return loadLayout("");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnGetCode) {
			if (checkPhoneInput()) {
				etCode.requestFocus();
				sendReqVerificationCode(etPhone.getText().toString());
			}
		} else if (v == btnRegister) {
			if (checkRegisteredInfo()) {
				etPhone.clearFocus();
				if (etPassword != null) {
					etPassword.clearFocus();
				}
				etCode.clearFocus();
				toRegister(etPhone.getText().toString().trim(), etCode.getText().toString().trim());
			}
		} else if (v == viewRegAccount) {
			// This link only dismisses the dialog. The dismiss override also resets the code
			// button.
			dismiss();
		}
	}

	@Override
	public void notifyDataChanged(int what, Object data) {
		switch (what) {
		case 211:
			// Verification code request result
			BaseBean bean = (BaseBean) data;
			// Only a non-null bean with code 200 counts as sent. Any other result re-enables the
			// button at once so the user can ask again.
			if (bean != null && bean.getCode() == 200) {
				ToastUtils.toastShow(getContext(), "验证码已发送");
			} else {
				updateCodeState(true);
			}
			break;

		case 212:
			// Phone registration succeeded
			exitRegister();
			// Without a password field, an empty string is reported as the password.
			onRegisterSuccess(data, etPhone.getText().toString().trim(), etPassword == null ? "" : etPassword.getText().toString().trim());
			break;

		default:
			break;
		}
	}

	protected void sendReqVerificationCode(String phone) {
	}

	protected void sendRegAction(String phone, String code) {
	}

	@Override
	public void dismiss() {
		super.dismiss();
		exitRegister();
	}

	private void exitRegister() {
		isRegistering = false;
		updateCodeState(true);
	}

	@Override
	protected void onCreateView(View view) {
		setTitleText(loadString("yj_title_register_phone_text"));
		// The password field and the account-register link may be absent from the layout, so both
		// are handled as optional elsewhere.
		etPhone = (EditText) view.findViewById(loadId("yj_et_register_phone"));
		etCode = (EditText) view.findViewById(loadId("yj_et_register_code"));
		btnGetCode = (Button) view.findViewById(loadId("yj_btn_get_verify_code"));
		btnGetCode.setOnClickListener(this);
		etPassword = (EditText) view.findViewById(loadId("yj_et_register_password"));
		btnRegister = (Button) view.findViewById(loadId("yj_btn_register_phone"));
		btnRegister.setOnClickListener(this);
		viewRegAccount = view.findViewById(loadId("yj_layout_account_register"));
		if (viewRegAccount != null) {
			viewRegAccount.setOnClickListener(this);
		}
	}
}
