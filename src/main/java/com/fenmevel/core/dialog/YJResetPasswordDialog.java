/*
 * Dialog for changing the signed-in user's password. Its three fields are validated locally, then
 * UserCenterPresent is asked to reset the password, with this dialog registered as the presenter's
 * action container so the answer comes back through notifyDataChanged. On a 200 response it stores
 * the username with the new password and the returned result as the saved user bean, then closes.
 * Three checkboxes switch their fields between masked and visible input. The click, check and
 * result handlers all read the views that setupView binds, so they only work once setupView has
 * run.
 */
package com.fenmevel.core.dialog;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.present.UserCenterPresent;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

public class YJResetPasswordDialog extends YJBaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private EditText etOldPwd,etNewPwd,etConfirmNewPwd;
    private View btnBack;
    private Button btnConfirm;

    public YJResetPasswordDialog(Context activity) {
        super(activity);
        // Not cancelable, so the back key and outside touches do not close it; it closes through
        // the back button or a successful reset.
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_view_resetpwd");
    }

    @Override
    public void notifyDataChanged(int resultId, Object dataObj) {
        if(dataObj != "NULL"){
            // A null result falls through to the generic failure toast at the end of the chain, so
            // the cast is only dereferenced after the null check.
            BaseBean bean = (BaseBean) dataObj;
            if (bean != null && bean.getCode() == 200) {
                Toast.makeText(mContext,bean.getMsg(),Toast.LENGTH_SHORT).show();
                AccountInfo accountInfo = new AccountInfo();
                // The saved account pairs the user bean's current username with the trimmed text
                // of the new-password field.
                accountInfo.setName(YLManager.getInstance().getUserBean().getUsername());
                accountInfo.setPassword(etNewPwd.getText().toString().trim());

                //保存账号密码
                YLSharePreferences.saveAccount(getActivity(),accountInfo);

                //保存系统数据
                YLSharePreferences.saveUserBean(Utils.getContext(),Utils.toJson(bean.getResult()));

                // Only success closes the dialog; on any other code the message is shown and the
                // fields stay filled for another try.
                dismiss();

            } else if (bean != null) {
                Toast.makeText(mContext,bean.getMsg(),Toast.LENGTH_SHORT).show();

            }else {
                Toast.makeText(mContext,"失败",Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(mContext,"失败",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Checkboxes are matched by reference, and each one toggles only its own field;
        // VISIBLE_PASSWORD shows the characters, while PASSWORD masks them.
        if(checkBox==gr_cbox_opwd){
            if(isChecked){
                //显示密码
                etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                //隐藏密码
                etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        if(checkBox==gr_cbox_npwd){
            if(isChecked){
                //显示密码
                etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                //隐藏密码
                etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
        if(checkBox==gr_cbox_cpwd){
            if(isChecked){
                //显示密码
                etConfirmNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                //隐藏密码
                etConfirmNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnBack) {
            // Reopens the user center before closing, so leaving this dialog returns the user to
            // the menu.
            YLManager.getInstance().openUsercenter();
            dismiss();
        }else if(v == btnConfirm) {
            String pwd = etOldPwd.getText().toString().trim();         //旧密码
            String newPwd = etNewPwd.getText().toString().trim();   //新密码
            String confirmPwd = etConfirmNewPwd.getText().toString().trim();    //确认重置新密码

            // The old password is checked first and the new pair second; each failing check shows
            // its own toast and returns before any request is made.
            if (!checkPassword(pwd)) {
                return;
            }
            if(!checkNewPwdd(newPwd,confirmPwd)){
                return;
            }

            UserCenterPresent present = new UserCenterPresent(getActivity());
            present.setActionContainer(this);
            // confirmPwd is sent as the new password, which equals newPwd once checkNewPwdd has
            // passed; uid and token come from the current user bean.
            present.resetPassword(YLManager.getInstance().getUserBean().getUid(),pwd,confirmPwd,
                    YLManager.getInstance().getUserBean().getToken());

        }
    }
    //检查新密码
    private boolean checkNewPwdd(String newPwd,String confirmPwd){
        // Checks run in order (empty, then length 6 to 18 for both, then equality). For example,
        // "abc12" (5 chars) gives the format toast, while "abc123" against "abc124" passes length
        // and fails equality.
        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.toastShow(getContext(), "新密码不能为空");
            return false;
        } else if (newPwd.length() < 6 || newPwd.length() > 18 || confirmPwd.length() < 6 || confirmPwd.length() > 18) {
            ToastUtils.toastShow(getContext(), "密码格式错误");
            return false;
        }  else if (!newPwd.equals(confirmPwd)) {
            ToastUtils.toastShow(getContext(), "新密码和确认密码不一致");
            return false;
        }
        return true;
    }
    /**
     * 检查旧密码（长度6~18位）
     */
    private boolean checkPassword(String pwd) {
        // For example, "" shows the empty toast, "12345" (5 chars) and a 19-character value show
        // the format toast, and "123456" returns true.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.toastShow(getContext(), "旧密码不能为空");
        } else if (pwd.length() < 6 || pwd.length() > 18) {
            ToastUtils.toastShow(getContext(), "密码格式错误");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Visibility toggles for the old, new and confirm fields, compared by reference in
     * onCheckedChanged.
     */
    private CheckBox gr_cbox_opwd,gr_cbox_npwd,gr_cbox_cpwd;
    @Override
    protected void setupView(View root) {
        setTitleText(loadString("yj_title_modify_pwd_text"));

        gr_cbox_opwd = (CheckBox)root.findViewById(loadId("gr_cbox_opwd"));
        gr_cbox_npwd = (CheckBox)root.findViewById(loadId("gr_cbox_npwd"));
        gr_cbox_cpwd = (CheckBox)root.findViewById(loadId("gr_cbox_cpwd"));

        etOldPwd = (EditText) root.findViewById(loadId("gr_old_pwd_dialog"));
        etNewPwd = (EditText) root.findViewById(loadId("gr_new_pwd"));
        etConfirmNewPwd = (EditText) root.findViewById(loadId("gr_confirm_new_pwd"));

        // The back button comes from the base dialog's left-button id and is null-checked; the
        // confirm button and checkboxes are used without a check, so the layout must contain them.
        btnBack = root.findViewById(getLeftButtonId());
        btnConfirm = (Button) root.findViewById(loadId("gr_account_forgetpwd_log_dialog"));


        if (btnBack != null) {
            btnBack.setOnClickListener(this);
        }
        btnConfirm.setOnClickListener(this);
        gr_cbox_cpwd.setOnCheckedChangeListener(this);
        gr_cbox_opwd.setOnCheckedChangeListener(this);
        gr_cbox_npwd.setOnCheckedChangeListener(this);

        // The logo is shown unless the base dialog reports it should be hidden.
        showLogo(!isHideLogo());
        applyDialogCompat();

    }
}
