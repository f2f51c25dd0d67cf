/*
 * Shared base for login and register dialogs. setupView finds the agreement checkbox, the two
 * agreement links and the close button by name and wires them to a private listener, then calls
 * onCreateView for the subclass's widgets. Fields registered with addEditText get a watcher that
 * toggles their delete icon and routes each change to updateView or onTextEmpty. Subclasses
 * override those to validate and record the result with updateState, and getEditState reads it
 * back. Agreement links open a dialog fragment with a URL from the package configuration.
 * onRegisterSuccess closes the dialog and saves the account when a password is given.
 */
package com.fenmevel.core.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.fragment.YLRegisterAgreementDialogFragment;
import com.fenmevel.core.impl.SDKLoginCredentialsImpl;
import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录/注册弹窗基类。负责协议勾选框与协议链接、关闭按钮、输入框校验状态，
 * 子类在onCreateView中查找自己的控件。
 */
public abstract class YJBaseRegisterDialog extends YJBaseDialog implements View.OnClickListener {

    /**
     * These titles also act as keys: jumpAgreement compares against the privacy title to choose
     * which URL to open.
     */
    public static final String TITLE_USER_AGREEMENT = "用户协议";
    public static final String TITLE_PRIVACY_AGREEMENT = "隐私政策";

    /**
     * Null when the layout has no checkbox; checkRegisteredInfo then lets the check pass.
     */
    protected CheckBox cbAgreement;

    private View tvUserAgreement;
    private View tvPrivacyAgreement;
    private View btnClose;
    /**
     * Separate reference to the inflated root, used by getParentContainer.
     */
    private View mContentView;

    private boolean showCloseButton = true;

    /**
     * 每个输入框最近一次updateState的结果，没有记录时视为有效
     */
    private final Map<EditText, Boolean> mEditStates = new HashMap<>();
    /**
     * Each field's original text colors, captured once on its first updateState. A field that was
     * turned red can then be restored to its own colors rather than a fixed color.
     */
    private final Map<EditText, ColorStateList> mTextColors = new HashMap<>();

    /**
     * 基类自己的控件用这个监听，子类重写onClick且不调用super时(如YJLoginDialog)也能响应
     */
    private final View.OnClickListener mBaseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleBaseClick(v);
        }
    };

    public YJBaseRegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected void setupView(View view) {
        mContentView = view;
        cbAgreement = (CheckBox) findView(view, "gr_cb_agreement");
        tvUserAgreement = findView(view, "gr_tv_user_agreement");
        if (tvUserAgreement != null) {
            tvUserAgreement.setOnClickListener(mBaseClickListener);
        }
        tvPrivacyAgreement = findView(view, "gr_tv_privacy_agreement");
        if (tvPrivacyAgreement != null) {
            tvPrivacyAgreement.setOnClickListener(mBaseClickListener);
        }
        // 关闭按钮的尺寸以布局为准，子类需要时再通过getCloseButton调整
        btnClose = findView(view, "gr_dialog_close");
        if (btnClose != null) {
            // Visibility follows showCloseButton as it is at setup time. Changing the flag later
            // only takes effect through getCloseButton.
            btnClose.setVisibility(isShowCloseButton() ? View.VISIBLE : View.GONE);
            btnClose.setOnClickListener(mBaseClickListener);
        }
        // Runs after the base widgets are resolved, so subclasses can already use cbAgreement.
        onCreateView(view);
    }

    /**
     * 按名称查找控件，布局中没有该id时返回null
     */
    private View findView(View root, String name) {
        int id = loadId(name);
        // An id of 0 means the name is not a resource in this package.
        return id == 0 ? null : root.findViewById(id);
    }

    /**
     * 子类在此查找并初始化自己的控件
     */
    protected abstract void onCreateView(View contentView);

    @Override
    public void onClick(View v) {
        handleBaseClick(v);
    }

    private void handleBaseClick(View v) {
        if (v == btnClose) {
            // Goes through close(), so a subclass override of close also applies to the close
            // button.
            close();
        } else if (v == tvUserAgreement) {
            jumpAgreement(TITLE_USER_AGREEMENT);
        } else if (v == tvPrivacyAgreement) {
            jumpAgreement(TITLE_PRIVACY_AGREEMENT);
        }
    }

    public void close() {
        dismiss();
    }

    /**
     * 协议未勾选时提示并返回false
     */
    protected boolean checkRegisteredInfo() {
        // A layout without the checkbox skips the agreement check entirely.
        if (cbAgreement != null && !cbAgreement.isChecked()) {
            ToastUtils.toastShow(getContext(), "请阅读并同意用户协议");
            return false;
        }
        return true;
    }

    /**
     * 按标题打开用户协议或隐私政策页面，地址取自激活返回的包配置
     */
    protected void jumpAgreement(String title) {
        PackageDetailBean bean = YLManager.getInstance().getPackageDetailBean();
        String url = null;
        if (bean != null) {
            // Any title other than the privacy title opens the protocol URL. Without package
            // configuration the URL stays null and is passed on as null.
            url = TITLE_PRIVACY_AGREEMENT.equals(title) ? bean.getPrivacy() : bean.getProtocol();
        }
        YLRegisterAgreementDialogFragment fragment = new YLRegisterAgreementDialogFragment();
        fragment.setTitle(title);
        fragment.setUrl(url);
        fragment.show(getActivity());
    }

    /**
     * 子类在输入框查找完毕后调用，通过addEditText登记输入框
     */
    protected void initInputMap() {
    }

    /**
     * 输入框内容变化(非空)时校验，默认视为有效
     */
    protected void updateView(EditText v) {
        updateState(true, v);
    }

    /**
     * 输入框被清空时调用，默认恢复为有效
     */
    protected void onTextEmpty(EditText v) {
        updateState(true, v);
    }

    /**
     * 绑定输入框和它的删除图标：有内容时显示图标并校验，清空时隐藏图标并调用onTextEmpty
     */
    protected void addEditText(final EditText editText, final ImageView deleteIcon) {
        if (editText == null) {
            return;
        }
        // Starts out valid. The icon is set here for any text already present, because the watcher
        // only reacts to later changes.
        mEditStates.put(editText, true);
        if (deleteIcon != null) {
            deleteIcon.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.GONE : View.VISIBLE);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: deleting the last character hides the icon and calls onTextEmpty;
                // typing "a" into an empty field shows the icon and calls updateView.
                if (TextUtils.isEmpty(s)) {
                    if (deleteIcon != null) {
                        deleteIcon.setVisibility(View.GONE);
                    }
                    onTextEmpty(editText);
                } else {
                    if (deleteIcon != null) {
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                    updateView(editText);
                }
            }
        });
    }

    protected boolean getEditState(EditText editText) {
        Boolean state = mEditStates.get(editText);
        // A field with no recorded state counts as valid.
        return state == null || state;
    }

    /**
     * 记录输入框是否有效，无效时文字显示为红色
     */
    protected void updateState(boolean valid, EditText editText) {
        if (editText == null) {
            return;
        }
        mEditStates.put(editText, valid);
        // Captured before any red color is applied, so the saved value is the field's original
        // colors.
        if (!mTextColors.containsKey(editText)) {
            mTextColors.put(editText, editText.getTextColors());
        }
        if (valid) {
            editText.setTextColor(mTextColors.get(editText));
        } else {
            editText.setTextColor(Color.RED);
        }
    }

    protected String getPasswordShortNumericalTips() {
        return "密码长度为6-18位";
    }

    protected String getEnterPasswordAgainTips() {
        return "请再次输入密码";
    }

    protected String getPasswordNotIdenticalTips() {
        return "两次输入的密码不一致";
    }

    /**
     * 登录或注册成功：关闭弹窗，给出密码时记住账号密码。
     * 其余登录后流程(公告、实名、回调游戏)已由LoginCallback完成。
     */
    protected void onRegisterSuccess(Object data, String account, String password) {
        dismiss();
        // Both values must be non-empty; otherwise the dialog still closes but nothing is saved.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setName(account);
            accountInfo.setPassword(password);
            YLSharePreferences.saveAccount(mContext, accountInfo);
            SDKLoginCredentialsImpl.getInstance(mContext).setCurrentAccount(account, password);
        }
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    /**
     * 返回关闭按钮，sizeParam作为按钮高度。不显示关闭按钮或布局中没有时隐藏并返回null。
     */
    protected View getCloseButton(View contentView, int sizeParam) {
        View close = findView(contentView, "gr_dialog_close");
        if (close == null) {
            return null;
        }
        if (!isShowCloseButton()) {
            close.setVisibility(View.GONE);
            return null;
        }
        close.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = close.getLayoutParams();
        if (lp != null) {
            // Only the height is set from sizeParam; the width keeps the layout's value.
            lp.height = sizeParam;
            close.setLayoutParams(lp);
        }
        return close;
    }

    /**
     * 内容布局所在的容器，onCreate之前为null
     */
    protected View getParentContainer() {
        if (mContentView == null) {
            return null;
        }
        // The parent is the RelativeLayout container that YJBaseDialog.onCreate creates around the
        // content.
        return (View) mContentView.getParent();
    }
}
