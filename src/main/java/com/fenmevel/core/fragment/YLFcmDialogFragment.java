/*
 * Real-name verification dialog whose view is built entirely in code. The caller sets closability,
 * width, tip visibility and the user before showing it, because onCreateDialog builds the view
 * from those settings. Submit checks both fields locally, then calls LoginPresent.realName with
 * this fragment as the action container; notifyDataChanged closes the dialog only on a 200 reply.
 * When closable, cancelling runs onCancel, which reports login success for the held user if no
 * user is logged in yet.
 */
package com.fenmevel.core.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.base.IActionContainer;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.present.LoginPresent;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.Utils;

/**
 * 实名认证（防沉迷）弹窗：填写姓名和身份证号后提交 LoginPresent.realName。
 * 认证成功时 LoginPresent 已经通知游戏登录成功，这里只负责关闭。
 * 可关闭时，登录流程中（用户尚未登录）关闭弹窗等同于跳过实名，直接通知游戏登录成功；
 * 不可关闭时没有关闭按钮，返回键和点击外部也无效。
 */
public class YLFcmDialogFragment extends DialogFragment implements IActionContainer {

    private static final String TAG = "YLFcmDialogFragment";

    /**
     * Controls the close button and the cancelable state, and together with canceledOnTouchOutside
     * decides whether outside touches close the dialog.
     */
    private boolean closable;
    /**
     * Applied to the window in onStart; the default is to wrap the content.
     */
    private int dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean canceledOnTouchOutside;
    private boolean showTip = true;
    /**
     * Passed to realName and, on cancel, to callBackSuccess; during the login flow this is the
     * user being logged in.
     */
    private UserBean userBean;

    private EditText etName;
    private EditText etIdCard;

    public YLFcmDialogFragment() {
    }

    /**
     * @param closable               是否允许关闭（跳过实名）
     * @param width                  窗口宽度，取 ViewGroup.LayoutParams.MATCH_PARENT(-1) / WRAP_CONTENT(-2) 或像素值
     * @param canceledOnTouchOutside 可关闭时点击弹窗外部是否关闭
     */
    public void setDialogArguments(boolean closable, int width, boolean canceledOnTouchOutside) {
        this.closable = closable;
        this.dialogWidth = width;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        // The DialogFragment's cancelable flag governs the back key and outside touches; false
        // blocks both.
        setCancelable(closable);
    }

    /**
     * 是否显示实名认证的说明文字，默认显示
     */
    public void showTip(boolean show) {
        this.showTip = show;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public void show(Activity activity) {
        show(activity.getFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView(getActivity()));
        // Outside touches close the dialog only when both flags are true.
        dialog.setCanceledOnTouchOutside(closable && canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The height always wraps the content. The width is taken as given: -1 fills the screen
        // and 600 means 600 px.
        getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private View createContentView(final Context context) {
        int padding = Utils.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        // The 300 dp minimum stops the content from shrinking below that width when the window
        // wraps its content.
        root.setMinimumWidth(Utils.dip2px(context, 300));

        // 标题栏：标题 + 关闭按钮（仅可关闭时显示）
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvTitle = new TextView(context);
        tvTitle.setText("实名认证");
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);
        // Zero width with weight 1 gives the title all the leftover space and pushes the close
        // button to the end.
        titleBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (closable) {
            TextView tvClose = new TextView(context);
            tvClose.setText("关闭");
            tvClose.setTextColor(Color.GRAY);
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel 会走 onCancel，与返回键关闭一致
                    getDialog().cancel();
                }
            });
            titleBar.addView(tvClose);
        }
        root.addView(titleBar);

        if (showTip) {
            TextView tvTip = new TextView(context);
            tvTip.setText("根据国家相关规定，游戏用户需使用真实有效的身份信息进行实名认证。");
            tvTip.setTextColor(Color.DKGRAY);
            tvTip.setPadding(0, padding / 2, 0, 0);
            root.addView(tvTip);
        }

        // The fields are recreated on each onCreateDialog, and submit reads whichever instances
        // are current.
        etName = new EditText(context);
        etName.setHint("请输入真实姓名");
        etName.setSingleLine(true);
        root.addView(etName);

        etIdCard = new EditText(context);
        etIdCard.setHint("请输入身份证号码");
        etIdCard.setSingleLine(true);
        root.addView(etIdCard);

        Button btnSubmit = new Button(context);
        btnSubmit.setText("提交认证");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(btnSubmit);
        return root;
    }

    /**
     * 空输入在本地提示，不发请求（失败的请求会被当作登录失败通知游戏）
     */
    private void submit() {
        String name = etName.getText().toString().trim();
        String idCard = etIdCard.getText().toString().trim();
        // The name is checked first, so with both fields empty only the name message appears.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.toastShow(getActivity(), "请输入真实姓名");
            return;
        }
        if (TextUtils.isEmpty(idCard)) {
            ToastUtils.toastShow(getActivity(), "请输入身份证号码");
            return;
        }
        LoginPresent present = new LoginPresent(getActivity());
        present.setActionContainer(this);
        present.realName(name, idCard, userBean);
    }

    /**
     * realName 成功和失败都以动作码 0 回调，data 为服务器返回的 BaseBean；只有 200 时关闭，失败可重新填写。
     */
    @Override
    public void notifyDataChanged(int actionCode, Object data) {
        if (actionCode == 0 && data instanceof BaseBean && ((BaseBean) data).getCode() == 200) {
            // The state-loss variant avoids an exception when the reply arrives after the activity
            // has saved its state.
            dismissAllowingStateLoss();
        }
    }

    /**
     * 可关闭时的关闭（关闭按钮、返回键、点击外部）。登录流程中用户此时还未登录，
     * 关闭即跳过实名，通知游戏登录成功；从用户中心打开时用户已登录，不再通知。
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A null current user marks the login flow. When the dialog is opened from the user center
        // a user already exists, so nothing is reported.
        if (YLManager.getInstance().getUserBean() == null) {
            YLManager.getInstance().callBackSuccess(userBean);
        }
    }
}
