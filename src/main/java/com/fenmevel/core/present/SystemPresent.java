/*
 * Sends verification-code, password-recovery and event-report requests. Non-null responses are
 * forwarded to mActionContainer under an action code. setActionContainer must be called before a
 * response arrives. A null response is dropped with no message.
 */
package com.fenmevel.core.present;

import android.content.Context;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.base.IActionContainer;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.dialog.progress.CustProgressDialog;
import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.network.callback.RequestCallback;

public class SystemPresent {

    private Context          mContext;
    private IActionContainer mActionContainer;

    public SystemPresent(Context context) {
        this.mContext = context;
    }

    public void getVerification(final int actionCode,
                                DriveEnum driveEnum,
                                VerifyEnum verifyEnum,
                                String target) {
        // The dialog is dismissed on every response, null included, before the result is checked.
        final CustProgressDialog custProgressDialog = new CustProgressDialog(
                mContext, ResLoader.get(mContext).style("yj_LoginDialog"));
        custProgressDialog.show();
        SDKConnectorImpl.getInstance().getVerificationCode(
                driveEnum, verifyEnum,
                target, new RequestCallback<BaseBean>() {
                    @Override
                    public void onRequestFinished(String reqFlag, BaseBean baseBean) {
                        custProgressDialog.dismiss();
                        if (baseBean != null) {
                            // The caller picks the action code, so one method serves every screen
                            // that asks for a code.
                            mActionContainer.notifyDataChanged(actionCode, baseBean);
                        }
                    }
                });
    }

    public void findPasswordByVerify(String phone, String verify, String password) {
        SDKConnectorImpl.getInstance().findPasswordByVerify(phone, verify, password, new RequestCallback<BaseBean>() {

            @Override
            public void onRequestFinished(String reqFlag, BaseBean baseBean) {
                if (baseBean != null) {
                    // No progress dialog here, and the response goes out as action 210.
                    mActionContainer.notifyDataChanged(210, baseBean);
                }
            }
        });
    }

    public void setActionContainer(IActionContainer actionContainer) {
        this.mActionContainer = actionContainer;
    }

    public void reportedData(String eventName, String eventAction, String eventParams) {
        // Fire-and-forget; no callback is passed, so the result is never seen here.
        SDKConnectorImpl.getInstance().reportedData(eventName, eventAction, eventParams);
    }
}
