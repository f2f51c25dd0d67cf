/*
 * Sends phone bind and unbind, password reset and voucher-list requests. The first three show a
 * progress dialog that is dismissed on any response. They forward non-null responses to
 * mActionContainer as actions 223, 202 and 220. userVoucherList does not touch the container. It
 * stores the returned list in YLManager and updates the float with its size. Because of that,
 * LoginCallback can call it on an instance that never had setActionContainer called.
 */
package com.fenmevel.core.present;

import android.content.Context;

import com.fenmevel.core.SDKConnectorImpl;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.base.IActionContainer;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.dialog.progress.CustProgressDialog;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.model.VoucherItem;
import com.fenmevel.core.network.callback.RequestCallback;

import java.util.List;

public class UserCenterPresent {

    private Context          mContext;
    private IActionContainer mActionContainer;

    public UserCenterPresent(Context context) {
        this.mContext = context;
    }

    public void unbindPhone(String phone, String verify) {
        final CustProgressDialog custProgressDialog = new CustProgressDialog(
                mContext, ResLoader.get(mContext).style("yj_LoginDialog"));
        custProgressDialog.show();
        SDKConnectorImpl.getInstance().unbindPhone(phone, verify, new RequestCallback<BaseBean>() {

            @Override
            public void onRequestFinished(String reqFlag, BaseBean baseBean) {
                custProgressDialog.dismiss();
                if (baseBean != null) {
                    // Unbinding reports action 223 with the whole response bean.
                    mActionContainer.notifyDataChanged(223, baseBean);
                }
            }
        });
    }

    public void bindPhone(String phone, String verify) {
        final CustProgressDialog custProgressDialog = new CustProgressDialog(
                mContext, ResLoader.get(mContext).style("yj_LoginDialog"));
        custProgressDialog.show();
        SDKConnectorImpl.getInstance().bindPhone(phone, verify, new RequestCallback<BaseBean>() {

            @Override
            public void onRequestFinished(String reqFlag, BaseBean baseBean) {
                custProgressDialog.dismiss();
                if (baseBean != null) {
                    // Binding reports action 202.
                    mActionContainer.notifyDataChanged(202, baseBean);
                }
            }
        });
    }

    public void resetPassword(String phone, String verify, String password, String confirmPass) {
        final CustProgressDialog custProgressDialog = new CustProgressDialog(
                mContext, ResLoader.get(mContext).style("yj_LoginDialog"));
        custProgressDialog.show();
        SDKConnectorImpl.getInstance().resetPassword(phone, verify, password, confirmPass, new RequestCallback<BaseBean<UserBean>>() {

            @Override
            public void onRequestFinished(String reqFlag, BaseBean baseBean) {
                custProgressDialog.dismiss();
                if (baseBean != null) {
                    UserBean user = (UserBean) baseBean.getResult();
                    // The whole bean is passed on as action 220, not the extracted user.
                    mActionContainer.notifyDataChanged(220, baseBean);
                }
            }
        });
    }

    public void setActionContainer(IActionContainer actionContainer) {
        this.mActionContainer = actionContainer;
    }

    /**
     * 获取用户拥有的红包列表
     */
    public void userVoucherList(){
        SDKConnectorImpl.getInstance().userVoucherList(new RequestCallback<List<VoucherItem>>() {
            @Override
            public void onRequestFinished(String reqFlag, List<VoucherItem> voucherItemList) {
                // A null list leaves the stored vouchers and the float count unchanged. An empty
                // list sets the count to 0.
                if(voucherItemList!=null){
                    YLManager.getInstance().setVoucherItemList(voucherItemList);
                    YLManager.getInstance().updateFloat(voucherItemList.size());
                }
            }
        });
    }
}
