/*
 * Wraps a ProgressDialogView in a titleless, dimmed, slightly translucent dialog whose content is
 * built in onCreate from the message given to the constructor. updateView builds the view on its
 * first call and afterwards only replaces its text, while dismiss clears the view before closing.
 */
package com.fenmevel.core.dialog.progress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.utils.LogUtil;

/**
 * 一个带进度转圈图的对话框。
 */
public class CustProgressDialog extends Dialog {

  private static final String TAG = CustProgressDialog.class.getSimpleName();
  private ProgressDialogView progressDialogView;
  private String message;

  public CustProgressDialog(Context context) {
    // Theme 0 lets Dialog fall back to its default theme, and the empty message leaves the view's
    // layout text in place.
    this(context, 0, "");
  }

  public CustProgressDialog(Context context, int theme) {
    this(context, theme, "");
  }

  public CustProgressDialog(Context context, int theme, String message) {
    super(context, theme);
    Window window = getWindow();
    // The title feature must be requested before any content is set, which is why the content
    // waits for onCreate.
    window.requestFeature(Window.FEATURE_NO_TITLE);
    final WindowManager.LayoutParams attr = window.getAttributes();
    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    // Alpha 0.95 makes the whole window slightly see-through over the dimmed activity.
    attr.alpha = 0.95f;
    window.setAttributes(attr);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    this.message = message;
  }

  public CustProgressDialog(Context context, String message) {
    this(context, 0, message);
  }

  @Override
  public void dismiss() {
    // The view exists only after updateView has run, so dismissing before onCreate skips clear.
    if (progressDialogView != null) {
      progressDialogView.clear();
    }
    super.dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    updateView(this.message);
    setCanceledOnTouchOutside(false);
  }

  // 仅在失去焦点时交给父类处理
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    LogUtil.i(TAG, "onWindowFocusChanged");
    if (hasFocus) {
      return;
    }
    super.onWindowFocusChanged(hasFocus);
  }

  public void updateView(String message) {
    // The first call creates and installs the view with two drawables looked up by name; later
    // calls keep that view and only change its text.
    if (progressDialogView == null) {
      progressDialogView = new ProgressDialogView(getContext(),
          ResLoader.get(getContext()).drawable("yj_head_bg"),
          ResLoader.get(getContext()).drawable("yj_progressdialog_icon"), message);
      setContentView(progressDialogView);
    } else {
      progressDialogView.setMessage(message);
    }
  }

}
