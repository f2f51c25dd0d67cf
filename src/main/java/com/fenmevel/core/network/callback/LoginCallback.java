/*
 * Handles the result of every login-style request. On code 200 with a user, it records the uid for
 * crash reports and for the channel. It reports registration when the user is new, restarts
 * polling for stored pay orders and refreshes the voucher list. It also starts a chain of dialogs:
 * an optional notice, then an optional real-name dialog. The chain ends in
 * YLManager.callBackSuccess. Failures go to YLManager.callBackFail, and onResult only hides the
 * progress dialog.
 */
package com.fenmevel.core.network.callback;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.dialog.BZNoticeDialog;
import com.fenmevel.core.dialog.BZNoticeWebDialog;
import com.fenmevel.core.fragment.YLFcmDialogFragment;
import com.fenmevel.core.market.ChannleFactory;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.present.UserCenterPresent;
import com.fenmevel.core.utils.CrashReportUtils;
import com.fenmevel.core.utils.PayTimerTask;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.Utils;
import com.fenmevel.core.utils.YLSharePreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class LoginCallback<T extends BaseBean<UserBean>> extends DefaultCallback {

    /**
     * The notice is skipped, going straight to showFcmDialog, when there is none or the stored tip
     * equals today's date key. For example, enable 2 with isfst 0 is skipped, while enable 3 with
     * isfst 0 shows it.
     */
    private void showNotice(UserBean userBean){
        String    date = new SimpleDateFormat("yyyy_MM_dd").format(new Date());/**显示时间**/
        PackageDetailBean.Notice notice= YLManager.getInstance().getPackageDetailBean().getNotice();
        // 公告仅在 enable 为 4、或 enable 为 2 且首次登录、或 enable 为 3 且非首次登录时显示
        if (notice==null||YLSharePreferences.getNoticeTip(Utils.getContext()).equals(date)||
                (notice.getEnable()!=4&&(notice.getEnable()!=2||userBean.getIsfst()!=1)&&(notice.getEnable()!=3||userBean.getIsfst()!=0))){
            showFcmDialog(userBean);
            return;
        }
        // Either dialog continues to showFcmDialog only when the user confirms, so callBackSuccess
        // waits on that tap.
        if (notice.getShow_type().equals("native")) {
            new BZNoticeDialog.Builder(YLManager.getInstance().getActivity())
                    .setNotice(notice)
                    .setOnConfirmListener(new BZNoticeDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            showFcmDialog(userBean);
                        }
                    }).build().show();
        }else{
            new BZNoticeWebDialog.Builder(YLManager.getInstance().getActivity())
                    .setNotice(notice)
                    .setOnConfirmListener(new BZNoticeWebDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            showFcmDialog(userBean);
                        }
                    }).build().show();
        }
    }

    private void showFcmDialog(UserBean userBean){

        int authtype = YLManager.getInstance().packageDetailBean.getAuthtype();

        // The real-name dialog shows only for users with isauth 0 when authtype is 1 or 2. Its
        // first argument is true for authtype 2. Any other case reports login success at once.
        if (userBean.getIsauth() == 0 && (authtype == 1 || authtype==2)) {
            YLFcmDialogFragment yj_dialogFragment = new YLFcmDialogFragment();
            yj_dialogFragment.setDialogArguments((YLManager.getInstance().packageDetailBean.getAuthtype() != 1), -2, false);
            yj_dialogFragment.setUserBean(userBean);
            yj_dialogFragment.show(YLManager.getInstance().getActivity());
        } else {
            YLManager.getInstance().callBackSuccess(userBean);
        }
    }

    private void reportedOrder() {
        List<String> list = YLSharePreferences.getPayOrder(Utils.getContext());
        // Each stored order gets its own Timer, starting at once and repeating every 10000 ms. The
        // task is handed its timer, so stopping the poll is left to the task.
        for (int j = 0, size = list.size(); j < size; j++) {
            Timer timer = new Timer();
            timer.schedule(new PayTimerTask(timer, list.get(j)), 0, 10000);
        }
    }
    private void getUserVoucherList() {
        final UserCenterPresent present = new UserCenterPresent(Utils.getContext());
        present.userVoucherList();
    }

    @Override
    protected void onFailed(BaseBean t) {
        super.onFailed(t);
        // The toast from the superclass comes first, then the manager is told of the failure with
        // the same bean.
        YLManager.getInstance().callBackFail(t);
    }

    @Override
    public void onResult(String reqFlag, BaseBean baseBean) {
        // DefaultCallback calls this after onSuccess or onFailed, and also when the result is
        // null, so progress is hidden in every case.
        YLManager.getInstance().dismissProgress();
    }

    @Override
    protected void onSuccess(BaseBean t) {
        super.onSuccess(t);
        if(t != null){
            if (t.getCode() == 12000) {
                ToastUtils.toastShow(Utils.getContext(), t.getMsg());
            }else{
                // The order is fixed: showNotice may open a dialog that is still pending while the
                // channel and order calls below run.
                UserBean userBean = (UserBean) t.getResult();
                if(userBean!=null){
                    CrashReportUtils.setUserId(userBean.getUid());
                    showNotice(userBean);
                    ChannleFactory.getInstance().CreateChannle().setUserUniqueID(userBean.getUid());//上传渠道的用户标识
                    if(userBean.getIsfst()==1){//是否第一次登录
                        ChannleFactory.getInstance().CreateChannle().registSuccess();//注册成功时
                    }
                    reportedOrder();
                    getUserVoucherList();
                }
            }
        }
    }
}
