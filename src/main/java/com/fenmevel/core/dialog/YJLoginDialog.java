/*
 * Account-and-password login dialog, cached per context through getInstance. The constructor loads
 * the locally saved accounts. onCreateView wires the views and fills in any account or password
 * handed over earlier through the setters. The login button validates input, then sends an account
 * login whose result comes back in notifyDataChanged. A drop-down popup lists saved accounts and
 * fills both fields when one is tapped; pop and isShow track its state. Other entries dismiss this
 * dialog and open registration, phone login, password recovery or a third-party authorization.
 * When no saved accounts exist, the first window focus can save a screenshot of the filled-in
 * dialog to the gallery.
 */
package com.fenmevel.core.dialog;

import android.Manifest;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.impl.SDKLoginCredentialsImpl;
import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.utils.DevUtils;
import com.fenmevel.core.utils.DouyinUtils;
import com.fenmevel.core.utils.LogUtil;
import com.fenmevel.core.utils.ScreenUtils;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.WechatUtils;
import com.plugin.sdk.utils.SharedPreferencesUtil;

import java.util.List;

public class YJLoginDialog extends YJBaseRegisterDialog implements View.OnClickListener
{
    private static final String TAG = "YJLoginDialog";
    private View mLayout;

    private EditText etAccount;
    private EditText etPassword;

    private Button btnLogin;

    private CheckBox cbShowPassWord;
    private CheckBox cbAutoLogin;
    private CheckBox cbAgreement;

    private String mAccountText;
    private String mPasswordText;

    private TextView tvForgetPassword;
    private ListView mListView;
    private View ivLoginMore;
    private View weChatLogin;
    private  View douyinLogin;
    private PopupWindow pop;
    private LoginHistoryAdapter mAdapter;

    private  OnClickLoginListener onClickLoginListener;

    public interface OnClickLoginListener{
        public void onClick(String username,String password,boolean autoLogin,YJLoginDialog yjLoginDialog);
    }

    private static YJLoginDialog instance;
    /**
     * The cached dialog is reused only for the same context object. A different context builds a
     * new dialog and replaces the cached one, which also reloads the saved account list.
     */
    public static YJLoginDialog getInstance(Context context){
    	if(instance == null || instance.mContext != context){
    		instance = new YJLoginDialog(context);
    	}
    	
    	return instance;
    }

    /**
     * The account must be 6 to 20 characters long and the password at least 6. Both messages are
     * format strings filled with these limits. For example, "abc12" (5 characters) fails the first
     * check. The agreement check is skipped entirely while cbAgreement is null.
     */
    public boolean checkLoginInputText(String account, String password) {
        int length = 6;
        if ((account == null) || (account.length() < length) || (account.length() > 20)) {
            ToastUtils.toastShow(getContext(), String.format(getString("yj_grAcount_check"), length, 20));
            return false;
        }
        if ((password == null) || (password.length() < length)) {
            ToastUtils.toastShow(getContext(), String.format(getString("yj_password_null"), length));
            return false;
        }
        if (cbAgreement != null && !cbAgreement.isChecked()) {
            ToastUtils.toastShow(getContext(), "请阅读并同意用户协议");
            return false;
        }
        return true;
    }

    public YJLoginDialog(Context context) {
		super(context);
		// The saved-account list is read once here, so the history popup shows the accounts stored
		// at construction time unless setList replaces them.
		mLoginInfoList = SDKLoginCredentialsImpl.getInstance(context).getLocalAccountList();
	}
	private View tvCustomer;
	private View viewGuestLogin;
	private View phoneLoginView;
	private View registerView;
	private View footerView;
	 private ImageView btnClose;
    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_login");
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void dismiss() {
        // The popup is closed first so it is not left showing after the dialog goes away.
        closePopWindow();
        super.dismiss();
    }

    @Override
    public void notifyDataChanged(int classId, Object object) {
        // classId is ignored: every result is finished with whatever text the two fields hold at
        // that moment.
        onRegisterSuccess(object, etAccount.getText().toString(), etPassword.getText().toString());
    }

    /**
     * The value is stored for onCreateView and also pushed to the checkbox when the views already
     * exist. setPasswordText and setAccountText below follow the same pattern and ignore null.
     */
    public void setAuto(boolean auto) {
        this.isAuto = auto;
        if (cbAutoLogin != null) {
            cbAutoLogin.setChecked(auto);
        }
    }

    public void setCanRegister(boolean canRegister) {
        this.canRegister = canRegister;
    }

    public void setList(List<AccountInfo> loginInfoList) {
        this.mLoginInfoList = loginInfoList;
    }

    public void setPasswordText(String pswText) {
        if(pswText != null){
            this.mPasswordText = pswText;
            if (etPassword != null) {
                etPassword.setText(pswText);
            }
        }
    }

    public void setAccountText(String accountText) {
        if(accountText != null){
            this.mAccountText = accountText;
            if (etAccount != null) {
                etAccount.setText(accountText);
            }
        }
    }


	@Override
	public void onClick(View v) {

        if (v == btnClose) {
            dismiss();
        } else if (v == btnLogin) {
            String username = etAccount.getText().toString();
            String password = etPassword.getText().toString();
            // The popup is closed before validation. The base checkRegisteredInfo runs before the
            // length checks, and only when both pass is a LoginPresent created and bound to this
            // dialog.
            closePopWindow();
            if (checkRegisteredInfo() && checkLoginInputText(username, password)) {
                LoginPresent loginPresent = new LoginPresent(getActivity());
                loginPresent.setActionContainer(this);
                loginPresent.accountLogin(username,password);
            }
        } else if (v == registerView) {
            // Same gate as the phone dialog: emulators need allow_simulate, and allow_acc_reg must
            // be non-zero, before this dialog is dismissed.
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

		} else if (v == phoneLoginView) {
            dismiss();
            // A new phone dialog is built on every click rather than taken from a cache.
            YJLoginByPhoneDialog  loginByPhoneDialog = new YJLoginByPhoneDialog(getActivity());
            loginByPhoneDialog.setShowCloseButton(false);
            loginByPhoneDialog.show();

		} else if (v == ivLoginMore) {
            clickLoginMore();
		} else if (v == tvForgetPassword) {
            dismiss();
            YJFindPasswordDialog findPasswordDialog = new YJFindPasswordDialog(getActivity());
            findPasswordDialog.show();
		} else if (v == ivDeleteAccount) {
            // Clearing the account also clears the password, so a saved password is not left
            // paired with a different account.
            etAccount.setText("");
            etPassword.setText("");
            ivDeleteAccount.setVisibility(View.GONE);
		} else if (v == ivDeletePassword) {
            etPassword.setText("");
            ivDeletePassword.setVisibility(View.GONE);

		} else if (v == viewGuestLogin) {
            // The guest entry calls close(), not dismiss(), so the popup cleanup in dismiss does
            // not run on this path.
            close();
		} else if (v == tvCustomer) {
            // 客服入口暂无操作
        }else if (v == weChatLogin){
            // Third-party entries are gated only by the base checkRegisteredInfo before dismissing
            // and starting authorization.
            if (super.checkRegisteredInfo()){
                dismiss();
                WechatUtils.startAuth();
            }
        }else if ( v == douyinLogin){
            if (super.checkRegisteredInfo()){
                dismiss();
                DouyinUtils.startAuth();
            }
        } else {
            LogUtil.i(TAG, "handleAction default");
        }
	}

    public void setOnClickLogin(OnClickLoginListener onClickLoginListener){
        this.onClickLoginListener = onClickLoginListener;
    }
    private ImageView ivDeleteAccount;
    private ImageView ivDeletePassword;
    private TextView agreementTv;



	@Override
	protected void onCreateView(View contentView) {
        boolean hasPanel = getParentContainer() != null;
        // When a parent container exists, the close button is requested at match-parent size,
        // otherwise at wrap-content. The result may be null, so the listener is attached only when
        // a button is found.
        btnClose = (ImageView) getCloseButton(contentView, hasPanel ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        if (btnClose != null) {
            btnClose.setOnClickListener(this);
        }

        setTitleText(loadString("yj_account_login_text"));
        showLogo(!isHideLogo());
        etAccount = (EditText) contentView.findViewById(loadId("gr_account_login_account"));
        etPassword = (EditText) contentView.findViewById(loadId("gr_account_login_password"));
        btnLogin = (Button) contentView.findViewById(loadId("gr_account_login_log"));
        btnLogin.setOnClickListener(this);

        registerView = contentView.findViewById(loadId("gr_account_reg"));
        registerView.setOnClickListener(this);
        phoneLoginView = contentView.findViewById(loadId("gr_phone_reg"));
        phoneLoginView.setOnClickListener(this);
        footerView = contentView.findViewById(loadId("yj_login_footer"));
        // canRegister is read only here, so setCanRegister must be called before the views are
        // created to change the footer.
        if (canRegister){
            footerView.setVisibility(View.VISIBLE);
        }else{
            footerView.setVisibility(View.GONE);
        }

        ivLoginMore = contentView.findViewById(loadId("gr_account_login_more"));
        ivLoginMore.setOnClickListener(this);

        tvForgetPassword = (TextView) contentView.findViewById(loadId("gr_login_forget_password"));
        tvForgetPassword.setOnClickListener(this);

        cbAutoLogin = (CheckBox) contentView.findViewById(loadId("gr_cb_autologin"));

        tvCustomer = contentView.findViewById(loadId("yj_login_customer"));
        tvCustomer.setOnClickListener(this);


        mLayout = contentView.findViewById(loadId("gr_account_layout"));
        // These fields carry values set before the views existed; a null text simply leaves the
        // field empty.
        etAccount.setText(mAccountText);
        etPassword.setText(mPasswordText);

        cbAutoLogin.setChecked(isAuto);

        ivDeleteAccount = (ImageView) contentView.findViewById(loadId("gr_login_del_account"));
        ivDeleteAccount.setOnClickListener(this);
        ivDeletePassword = (ImageView) contentView.findViewById(loadId("gr_login_del_password"));
        ivDeletePassword.setOnClickListener(this);
        // Any focus change closes the popup. Gaining focus shows the delete icon only if the field
        // already has text, and losing focus always hides it. The password field below follows the
        // same rule.
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String username = etAccount.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if ((username != null) && !username.equals("")) {
                        ivDeleteAccount.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                ivDeleteAccount.setVisibility(View.GONE);
            }
        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = etPassword.getText().toString();
                closePopWindow();
                if (hasFocus) {
                    if ((password != null) && !password.equals("")) {
                        ivDeletePassword.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                ivDeletePassword.setVisibility(View.GONE);
            }
        });
        cbShowPassWord = (CheckBox) contentView.findViewById(loadId("gr_cbox_showpwd"));
        if (null != cbShowPassWord) {
            // The initial input type follows the checkbox's starting state. Later toggles switch
            // between the visible-password and hidden-password variants of text input.
            if (cbShowPassWord.isChecked()) {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            cbShowPassWord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    else {
                        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
            });
        }
        applyDialogCompat();
        // Without a close button the dialog is made non-cancelable, so back or an outside touch
        // cannot dismiss it.
        if (!isShowCloseButton()) {
            setCancelable(false);
        }
        // 微信登录按钮
        weChatLogin = contentView.findViewById(loadId("gr_wechat_layout"));
        // 是否显示微信登录按钮
        if (SharedPreferencesUtil.isAllowWechatLogin()){
            weChatLogin.setVisibility(View.VISIBLE);
            weChatLogin.setOnClickListener(this);
        }else {
            weChatLogin.setVisibility(View.GONE);
        }
        // 抖音登录按钮
        douyinLogin = contentView.findViewById(loadId("gr_douyin_layout"));
        // 是否显示抖音登录按钮
        if (SharedPreferencesUtil.isAllowDouyinLogin()){
            douyinLogin.setVisibility(View.VISIBLE);
            douyinLogin.setOnClickListener(this);
        }else {
            douyinLogin.setVisibility(View.GONE);
        }
	}

	
	public void setDefaultRegPattern(int defaultRegPattern) {
        this.regPattern = defaultRegPattern;
    }
    public static final int REG_PATTERN_BY_ACCOUNT = 100;
    public static final int REG_PATTERN_BY_PHONE = 101;
    /**
     * The value is stored by setDefaultRegPattern and starts as REG_PATTERN_BY_PHONE (101).
     */
    private int regPattern = REG_PATTERN_BY_PHONE;//默认手机注册
    private boolean isAuto = true;
    private boolean canRegister = true;
    private boolean isLogining = false;

    public void hideProgress() {
        // Only resets the flag; no view is touched here.
        isLogining = false;
    }

    @Override
    protected void jumpAgreement(String title){
        super.jumpAgreement(title);
    }

    private void exitLogin() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs exitLogin first, then defers to the base handling, whose return value
        // is passed through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitLogin();
        }
        return super.onKeyDown(keyCode, event);
    }


    private boolean isShow = false;
    /**
     * A null or empty saved list makes the button do nothing. The first use builds the adapter and
     * ListView once, then a popup as wide as the account layout, dropped below it. Later clicks
     * toggle that popup. After closePopWindow has nulled pop, the next click builds a new popup
     * around the same ListView and adapter.
     */
    private void clickLoginMore() {
        if(mLoginInfoList==null || mLoginInfoList.size()<1){
            return;
        }
        if (pop == null) {
            if (mAdapter == null) {
                mAdapter = new LoginHistoryAdapter();
                mListView = new ListView(getActivity());
                mListView.setAdapter(mAdapter);
            }
            pop = new PopupWindow(mListView, mLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.showAsDropDown(mLayout);
            isShow = true;
        } else {
            if (isShow) {
                pop.dismiss();
                isShow = false;
            } else if (!isShow) {
                pop.showAsDropDown(mLayout);
                isShow = true;
            }
        }
    }

    /**
     * This acts only while isShow is true. A history row tap dismisses the popup itself and clears
     * isShow without nulling pop, so the next click shows that same popup again.
     */
    private void closePopWindow() {
        if (isShow) {
            if (pop != null) {
                pop.dismiss();
                pop = null;
                isShow = false;
            }
        }
    }

    private List<AccountInfo> mLoginInfoList;

	/**
	 * Adapter over mLoginInfoList. getItem returns null, so rows are addressed by position only.
	 */
	class LoginHistoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public LoginHistoryAdapter() {
            this.mInflater = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            LogUtil.i(TAG, "mLoginInfoList size:" + mLoginInfoList.size());
        }

        @Override
        public int getCount() {
            return mLoginInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String name = mLoginInfoList.get(position).getName();
            final String password  = mLoginInfoList.get(position).getPassword();
            Holder holder = null;
            View v = convertView;
            if (v == null) {
                v = mInflater.inflate(loadLayout("yj_login_history_popup"), null);
                holder = new Holder();
                holder.view = ((TextView) v.findViewById(loadId("gr_history_account")));
                holder.image = ((ImageView) v.findViewById(loadId("gr_account_is_select")));
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            if (holder != null) {
                v.setId(position);
                holder.setId(position);
                holder.view.setText(name);
                String editAccount = etAccount.getText().toString();
                if (name.equals(editAccount)) {
                    holder.image.setVisibility(View.VISIBLE);
                } else {
                    holder.image.setVisibility(View.GONE);
                }
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row fills both fields. Checking the show-password box fires
                        // its listener, which switches the password field to the visible-password
                        // input type, and the box is hidden so it cannot be toggled back.
                        // notifyDataSetChanged then moves the check mark to the new account.
                        pop.dismiss();
                        etAccount.setText(name);
                        etAccount.clearFocus();
                        if (cbShowPassWord != null){
                            cbShowPassWord.setVisibility(View.INVISIBLE);
                            cbShowPassWord.setChecked(true);
                        }
                        etPassword.setText(password);
                        etPassword.clearFocus();
                        isShow = false;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            return v;
        }

        class Holder {
            TextView view;
            ImageView image;

            Holder() {
            }

            void setId(int id) {
                this.view.setId(id);
                this.image.setId(id);
            }
        }
    }
    private boolean isSnapShot = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //没有本地帐号记录时，保存用户帐号密码截图到相册
        if (hasFocus && !isSnapShot) {
            if (mLoginInfoList == null || mLoginInfoList.size() == 0) {
                isSnapShot = true;
                if (!TextUtils.isEmpty(etAccount.getText()) && !TextUtils.isEmpty(
                        etPassword.getText().toString()) && Utils.isHasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Posting to the decor view runs the capture after the pending layout pass.
                    // The static instance is the dialog that gets captured.
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            ScreenUtils.saveBitmap(getActivity(), ScreenUtils.snapShotDialog(getActivity(), YJLoginDialog.instance));
                            ToastUtils.toastShow(getActivity(), "系统将自动为你保存你的帐号和密码到相册里，请注意查看");
                        }
                    });
                }
            }
        }
    }
    private static final String KEY_SNAP_SCREEN = "snapScreen";
}
