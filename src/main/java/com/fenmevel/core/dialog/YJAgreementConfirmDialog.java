/*
 * Shows a dialog that back presses and outside touches cannot dismiss, offering two choices: one
 * ends the app's process, the other just closes the dialog. Its width follows the display's
 * shorter side.
 */
package com.fenmevel.core.dialog;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenmevel.core.common.ResLoader;

public class YJAgreementConfirmDialog extends YJBaseDialog implements  View.OnClickListener {

    private Button cancelBtn;
    private Button notCancelBtn;

    public YJAgreementConfirmDialog(Context context){
        super(context, ResLoader.get(context).style("yj_common_dialog"));
    }
    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_agreement_confirm_layout");
    }

    @Override
    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        // In landscape the width is 90% of the height, in portrait 85% of the width; e.g.
        // 2340×1080 gives 972 px and 1080×2340 gives 918 px, and the height wraps the content.
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        RelativeLayout.LayoutParams lp;
        if( width > height)
            lp = new RelativeLayout.LayoutParams((int) (height * 0.9f),RelativeLayout.LayoutParams.WRAP_CONTENT);
        else
            lp = new RelativeLayout.LayoutParams((int) (width * 0.85f),RelativeLayout.LayoutParams.WRAP_CONTENT);
        return lp;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            // 不同意协议，直接退出应用
            try {
                // Kills the current process, with System.exit following as a second way to end it;
                // any exception is only printed.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v == notCancelBtn) {
            this.dismiss();
        }
    }
    @Override
    protected void setupView(View v) {
        // onClick matches buttons by reference, so these fields must be set here before any click
        // arrives.
        setCancelable(false);
        cancelBtn = (Button) v.findViewById(loadId("yj_agreement_cancel"));
        notCancelBtn = (Button) v.findViewById(loadId("yj_agreement_not_cancel"));
        cancelBtn.setOnClickListener(this);
        notCancelBtn.setOnClickListener(this);
    }
}
