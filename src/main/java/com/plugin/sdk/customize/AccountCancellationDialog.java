/*
 * Dialog for cancelling the account. Its cancel button closes it. Its confirm button opens an
 * AlertDialog on YLManager's activity and closes this dialog. Only that alert's positive button
 * creates a PresenterImpl and calls loadAccountCancellation with this dialog as the
 * AccountInformationView. A successful cancellation therefore returns through
 * addAccountCancellation, which shows a toast and logs out through YLAPI. isPrompt gates show();
 * it starts true and nothing here changes it.
 */
package com.plugin.sdk.customize;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.plugin.sdk.base.BaseDialog;
import com.plugin.sdk.persenter.PresenterImpl;
import com.plugin.sdk.utils.MappingDerUtil;
import com.plugin.sdk.view.AccountInformationView;

public class AccountCancellationDialog extends BaseDialog implements View.OnClickListener, AccountInformationView {

    private Context context;
    private TextView accountCancelCancellation;
    private TextView accountConfirmCancellation;

    private boolean isPrompt = true;

    public AccountCancellationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Views are found by resource name through MappingDerUtil. This must run after setContentView,
     * because findViewById can only find views in the content layout.
     */
    private void bindView() {
        accountCancelCancellation = findViewById(MappingDerUtil.getResource(context, "id", "tv_account_cancel_cancellation"));
        accountConfirmCancellation = findViewById(MappingDerUtil.getResource(context, "id", "tv_account_confirm_cancellation"));

        accountCancelCancellation.setOnClickListener(this);
        accountConfirmCancellation.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MappingDerUtil.getResource(context, "layout", "xj_account_cancellation_layout"));
        setCancelable(true);

        bindView();
    }

    @Override
    public void show() {

        // When isPrompt is false, show() does nothing.
        if (isPrompt) {
            super.show();
        }
    }

    @Override
    public void addAccountCancellation() {

        Toast.makeText(context, "注销成功", Toast.LENGTH_SHORT).show();
        // Logout uses YLManager's current activity, not this dialog's context, since the dialog
        // was already dismissed when the request began.
        YLAPI.getInstance().logout(YLManager.getInstance().getActivity());
    }

    @Override
    public void onClick(View v) {

        if (v == accountCancelCancellation) {
            dismiss();
        }
        if (v == accountConfirmCancellation) {

            // The alert uses YLManager's activity as its context, so it does not depend on this
            // dialog, which dismiss() closes right after the alert appears.
            AlertDialog.Builder dialog = new AlertDialog.Builder(YLManager.getInstance().getActivity());

            dialog.setTitle("温馨提示");
            dialog.setMessage("是否确认要注销该账号？");
            dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();

                    // The network request starts only after this second confirmation. The result
                    // is delivered to this dialog instance even though it is no longer showing.
                    PresenterImpl presenter = new PresenterImpl();
                    presenter.loadAccountCancellation(AccountCancellationDialog.this);
                }
            });
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            // Choosing "取消" in the alert closes only the alert; this dialog is not reopened.
            dismiss();
        }
    }
}
