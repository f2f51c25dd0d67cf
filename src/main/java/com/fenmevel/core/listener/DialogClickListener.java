/*
 * Callback for a dialog's right-hand button; it receives both the clicked view and the dialog.
 */
package com.fenmevel.core.listener;

import android.app.Dialog;
import android.view.View;

/**
 * 弹窗按钮点击回调。
 */
public interface DialogClickListener {
    void onRightButtonClick(View button, Dialog dialog);
}
