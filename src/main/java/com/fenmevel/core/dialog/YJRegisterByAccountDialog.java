/*
 * Collects a username, a password and, when the layout has one, a confirmation, checks them as the
 * user types and on submit, and sends a passing pair to LoginPresent.register. onCreateView binds
 * the views, installs the character filter through initEditText and asks SDKConnectorImpl for a
 * random account to prefill both fields. updateView and onTextEmpty set each field's mark through
 * updateState, and checkRegisteredInfo combines emptiness tests with getEditState for each field.
 * notifyDataChanged passes the typed credentials to onRegisterSuccess and drops the shared
 * instance. The remaining buttons dismiss this dialog and open the phone, account-login, WeChat or
 * Douyin flow.
 */
package com.fenmevel.core.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.RandomAccountBean;
import com.fenmevel.core.network.callback.RequestCallback;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.utils.DouyinUtils;
import com.fenmevel.core.utils.GravityEngineUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.WechatUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;

public class YJRegisterByAccountDialog extends YJBaseRegisterDialog {

    private static final String TAG = "YJRegisterByAccountDialog";

    private boolean isRegistering = false;

    /**
     * Dialog handed out by getInstance. It is null until the first call and null again after
     * notifyDataChanged.
     */
    private static YJRegisterByAccountDialog instance;

    /**
     * Creates one shared instance under the class lock, and later callers with the same context get
     * it back; another context gets a new one. notifyDataChanged clears it, so the next call after a
     * registration builds a new dialog.
     */
    public static YJRegisterByAccountDialog getInstance(Context context) {
        synchronized (YJRegisterByAccountDialog.class) {
            // The context is compared by identity, so a different context object always gets a new
            // dialog, even if it is equal.
            if (instance == null || instance.mContext != context) {
                instance = new YJRegisterByAccountDialog(context);
            }
        }
        return instance;
    }

    private EditText etAccount;
    private EditText etPassword;
    private EditText etConfirm;
    private ImageView ivDeleteAccount;
    private ImageView ivDeletePassword;
    private ImageView ivDeleteConfirm;
    private Button btnRegister;
    private View viewRegPhone;
    private View viewAccountLogin;
    private View viewWechatLogin;
    private View viewDouyinRegister;

    public YJRegisterByAccountDialog(Context context) {
        super(context);
    }

    /**
     * initEditText must run after onCreateView has found the fields, because initInputMap
     * registers them and the filters are set on them directly.
     */
    private void initEditText() {
        initInputMap();

        // UsernameFilterGeneric calls isAllowed once per typed or set character and drops the ones
        // it rejects. For example, typing "ab-c d" leaves "abcd".
        InputFilter asciiCharactersFilter = new LoginFilter.UsernameFilterGeneric() {

            @Override
            public boolean isAllowed(char c) {
                String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
                if (str.indexOf(c) != -1) {
                    return true;
                }

                return false;
            }

        };

        // setFilters replaces any filters the field already had, including ones declared in the
        // layout.
        etAccount.setFilters(new InputFilter[]{asciiCharactersFilter});
        etPassword.setFilters(new InputFilter[]{asciiCharactersFilter});
        if (etConfirm != null) {
            etConfirm.setFilters(new InputFilter[]{asciiCharactersFilter});
        }
    }

    /**
     * A new presenter is built for each attempt, with this dialog as its action container. onClick
     * passes in the trimmed field values.
     */
    private void toRegister(String account, String password) {
        LoginPresent present = new LoginPresent(getActivity());
        present.setActionContainer(this);
        present.register(account, password);
    }

    private void exitRegister() {
    }

    @Override
    protected void initInputMap() {
        // Pairs each field with its delete icon. The confirm pair is added only when the layout
        // contains a confirm field.
        addEditText(etAccount, ivDeleteAccount);
        addEditText(etPassword, ivDeletePassword);
        if (etConfirm != null) {
            addEditText(etConfirm, ivDeleteConfirm);
        }
    }

    @Override
    protected boolean checkRegisteredInfo() {
        // Account names must be 6 to 20 characters. The tip string receives those two bounds, and
        // updateView re-marks the field by its length so the error state shows.
        if (TextUtils.isEmpty(etAccount.getText()) || !getEditState(etAccount)) {
            String checkTips = String.format(getContext().getString(loadString("yj_account_must_be_text")), 6, 20);
            ToastUtils.toastShow(getContext(), checkTips);
            updateView(etAccount);
            return false;
        }

        if (TextUtils.isEmpty(etPassword.getText()) || !getEditState(etPassword)) {
            ToastUtils.toastShow(getContext(), getPasswordShortNumericalTips());
            updateView(etPassword);
            return false;
        }

        // An empty confirmation gets the "enter again" tip. It is tested before the mismatch case
        // so each gets its own message.
        if (etConfirm != null && TextUtils.isEmpty(etConfirm.getText())) {
            ToastUtils.toastShow(getContext(), getEnterPasswordAgainTips());
            updateState(false, etConfirm);
            return false;
        }

        if (etConfirm != null && !getEditState(etConfirm)) {
            ToastUtils.toastShow(getContext(), getPasswordNotIdenticalTips());
            updateState(false, etConfirm);
            return false;
        }

        // The base class checks run only after every local field check has passed.
        return super.checkRegisteredInfo();
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    protected void updateView(EditText v) {
        // The bounds are inclusive: a 5-character name is marked invalid, while 6 and 20
        // characters are valid.
        if (v == etAccount) {
            if (v.getText().length() >= 6 && v.getText().length() <= 20) {
                updateState(true, etAccount);
            } else {
                updateState(false, etAccount);
            }
        } else {
            // Only the password fields are length-checked; other fields are marked valid
            if ((v == etPassword || v == etConfirm) && v != null && (v.getText().length() < 6 || v.getText().length() > 18)) {
                updateState(false, v);
                return;
            }

            // After a valid edit, the confirmation is compared again so that editing either field
            // refreshes the mismatch mark. For example, "abc123" against "abc124" marks the
            // confirmation invalid. Nothing is compared while either field is empty.
            updateState(true, v);
            if (etConfirm != null) {
                if (!TextUtils.isEmpty(etPassword.getText()) && !TextUtils.isEmpty(etConfirm.getText())) {
                    if (!etPassword.getText().toString().equals(etConfirm.getText().toString())) {
                        updateState(false, etConfirm);
                    } else {
                        updateState(true, etConfirm);
                    }
                }
            }
        }
    }

    @Override
    protected void onTextEmpty(EditText v) {
        if (v != null && TextUtils.isEmpty(v.getText())) {
            updateState(true, v);
            if (etConfirm != null) {
                if (TextUtils.isEmpty(etConfirm.getText())) {
                    updateState(true, etConfirm);
                } else {
                    updateView(etConfirm);
                }
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_register");
    }

    /**
     * Each delete icon clears its field and marks it valid. The register button sends a request
     * only when checkRegisteredInfo passes.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == ivDeleteAccount) {
            etAccount.setText("");
            updateState(true, etAccount);
        } else if (v == ivDeletePassword) {
            etPassword.setText("");
            updateState(true, etPassword);
        } else if (v == ivDeleteConfirm) {
            etConfirm.setText("");
            updateState(true, etConfirm);
        } else if (v == btnRegister) {
            if (checkRegisteredInfo()) {
                etAccount.clearFocus();
                etPassword.clearFocus();
                if (etConfirm != null) {
                    etConfirm.clearFocus();
                }
                toRegister(etAccount.getText().toString().trim(), etPassword.getText().toString().trim());
            }
        } else if (v == viewRegPhone) {
            dismiss();
            YJLoginByPhoneDialog dialog = new YJLoginByPhoneDialog(getActivity());
            dialog.setShowCloseButton(false);
            dialog.show();
        } else if (v == viewAccountLogin) {
            // When the package detail flag allow_acc_login is 0, a toast says login is closed and
            // this dialog stays open.
            if (YLManager.getInstance().getPackageDetailBean().getAllow_acc_login() == 0){
                ToastUtils.toastShow(getActivity(), "登录已关闭");
                return;
            }
            dismiss();
            YJLoginDialog dialog = YJLoginDialog.getInstance(getActivity());
            dialog.setShowCloseButton(false);
            dialog.show();
        } else if (v == viewWechatLogin) {
            // WeChat and Douyin auth both require the agreement checkbox. Without it, a toast asks
            // the user to tick the terms and nothing is dismissed.
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            LoginPresent present = new LoginPresent(getActivity());
            present.setActionContainer(this);
            WechatUtils.startAuth();
        }
        // This is a separate if, not an else-if, but the clicked view can match at most one of
        // these fields.
        if (v == viewDouyinRegister) {
            if (!cbAgreement.isChecked()) {
                ToastUtils.toastShow(getContext(), "请勾选平台服务条款");
                return;
            }
            dismiss();
            LoginPresent present = new LoginPresent(getActivity());
            present.setActionContainer(this);
            DouyinUtils.startAuth();
        }
    }

    @Override
    public void notifyDataChanged(int what, Object data) {
        // what is never checked, so every call logs the register event and goes to
        // onRegisterSuccess with the current field text.
        GravityEngineUtils.getInstance().registerEvent();
        onRegisterSuccess(data, etAccount.getText().toString(), etPassword.getText().toString());
        // Clearing the instance makes the next getInstance call build a fresh dialog instead of
        // reusing the filled-in one.
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press resets the flag. Back also runs exitRegister before the base class
        // handles the key.
        isRegistering = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitRegister();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreateView(View view) {
        LogUtil.i(TAG, "YJRegisterByAccountDialog onCreateView");
        setTitleText(loadString("yj_title_register_text"));
        // Views are found by resource name through loadId. Only the confirmation field and its
        // icon are null-checked, so the other views must exist in yl_register.
        etAccount = (EditText) view.findViewById(loadId("gr_account_register_account_dialog"));
        etPassword = (EditText) view.findViewById(loadId("gr_account_register_password_dialog"));
        etConfirm = (EditText) view.findViewById(loadId("et_account_register_confirm_password"));
        ivDeleteAccount = (ImageView) view.findViewById(loadId("gr_register_del_account_dialog"));
        ivDeleteAccount.setOnClickListener(this);
        ivDeletePassword = (ImageView) view.findViewById(loadId("gr_register_del_password_dialog"));
        ivDeletePassword.setOnClickListener(this);
        ivDeleteConfirm = (ImageView) view.findViewById(loadId("iv_register_del_confirm_password"));
        if (ivDeleteConfirm != null) {
            ivDeleteConfirm.setOnClickListener(this);
        }
        initEditText();
        btnRegister = (Button) view.findViewById(loadId("gr_account_register_log_dialog"));
        btnRegister.setOnClickListener(this);

        viewRegPhone = view.findViewById(loadId("yj_layout_phone_register"));
        viewRegPhone.setOnClickListener(this);

        viewAccountLogin = view.findViewById(loadId("yj_register_account_login"));
        viewAccountLogin.setOnClickListener(this);

        viewWechatLogin = view.findViewById(loadId("yj_layout_wechat_register"));
        // WeChat and Douyin entries are shown only when their stored flags allow it. Hidden
        // entries get no click listener.
        if (SharedPreferencesUtil.isAllowWechatLogin()) {
            viewWechatLogin.setVisibility(View.VISIBLE);
            viewWechatLogin.setOnClickListener(this);
        } else {
            viewWechatLogin.setVisibility(View.GONE);
        }

        viewDouyinRegister = view.findViewById(loadId("yj_layout_douyin_register"));
        if (SharedPreferencesUtil.isAllowDouyinLogin()) {
            viewDouyinRegister.setVisibility(View.VISIBLE);
            viewDouyinRegister.setOnClickListener(this);
        } else {
            viewDouyinRegister.setVisibility(View.GONE);
        }

        // When the callback receives a non-null bean, the username and password fields are
        // prefilled. That text passes through the filters installed above.
        SDKConnectorImpl.getInstance().getRandomAccount(getActivity(), new RequestCallback() {
            @Override
            public void onRequestFinished(String action, Object bean) {
                if (bean != null) {
                    RandomAccountBean randomAccount = (RandomAccountBean) bean;
                    etAccount.setText(randomAccount.getUsername());
                    etPassword.setText(randomAccount.getPassword());
                }
            }
        });
    }

}
