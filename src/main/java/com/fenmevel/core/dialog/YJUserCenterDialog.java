/*
 * Popup menu for the user center, shown as a grid. initData builds the item list from the package
 * detail flags and from whether the user has a mobile number, and the inner adapter draws each
 * item as a text label with an icon above it. A click is dispatched by comparing the item's title
 * string, opens the matching dialog, fragment or API action, and then dismisses this menu. The
 * dialog cannot be cancelled; the back image and any other view using onClick just close it.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevel.core.YLAPI;
import com.fenmevel.core.YLManager;
import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.fragment.YLFcmDialogFragment;
import com.fenmevel.core.model.UserCenterItem;

import java.util.ArrayList;
import java.util.List;

public class YJUserCenterDialog extends YJBaseDialog implements View.OnClickListener {

    private GridView gridview;
    private List<UserCenterItem> items;
    private TextView gr_tv_account;

    public YJUserCenterDialog(Context activity) {
        super(activity);
        setCancelable(false);
    }

    @Override
    protected int getContentLayoutId() {
        return loadLayout("yj_usercenter_gridview_dialog");
    }

    @Override
    protected void setupView(View root) {
        gridview = (GridView) root.findViewById(loadId("gridview"));
        gr_tv_account = (TextView)root.findViewById(loadId("gr_tv_account"));

        // The back button uses a fixed id here rather than getLeftButtonId, and it is not
        // null-checked.
        ImageView btnBack = (ImageView)root.findViewById(loadId("gr_dialog_title_bar_button_left"));
        btnBack.setOnClickListener(this);

        initData();
    }

    /**
     * The list is rebuilt each time; for example, with authtype 3, no mobile, and the service,
     * voucher and cancel flags off, it holds three items (bind phone, switch account, reset
     * password).
     */
    private void initData(){
        gr_tv_account.setText("账号："+YLManager.getInstance().getUserBean().getUsername());

        items = new ArrayList<>();
        //实名认证
        if(YLManager.getInstance().getPackageDetailBean().getAuthtype() != 3) {
            items.add(new UserCenterItem("实名认证", ResLoader.get(mContext).drawable("yj_flaot_item_idcard")));
        }
        //绑定手机,判断该账号是否绑定手机号码，否则绑定手机
        if(TextUtils.isEmpty(YLManager.getInstance().getUserBean().getMobile())){
            items.add(new UserCenterItem("绑定手机", ResLoader.get(mContext).drawable("yj_flaot_item_bind_phone")));
        }
        //解绑手机
        if (YLManager.getInstance().getPackageDetailBean().getShow_unbind().equals("1") && !TextUtils.isEmpty(YLManager.getInstance().getUserBean().getMobile())) {
            items.add(new UserCenterItem("解绑手机", ResLoader.get(mContext).drawable("yj_flaot_item_unbind_phone")));
        }
        //切换账号
        items.add(new UserCenterItem("切换账号", ResLoader.get(mContext).drawable("yj_flaot_item_switch")));
        //客服
        if (YLManager.getInstance().getPackageDetailBean().getShow_service().equals("1")){
            items.add(new UserCenterItem("客服", ResLoader.get(mContext).drawable("yj_flaot_item_kefu")));
        }

        //重置密码
        items.add(new UserCenterItem("重置密码", ResLoader.get(mContext).drawable("yj_flaot_item_re_pwd")));
        //代金券
        if(YLManager.getInstance().getPackageDetailBean().getShow_voucher()==1){
            items.add(new UserCenterItem("代金券", ResLoader.get(mContext).drawable("yj_flaot_item_voucher")));
        }
        //注销账号
        if(YLManager.getInstance().getPackageDetailBean().getShow_cancel()==1){
            items.add(new UserCenterItem("注销账号", ResLoader.get(mContext).drawable("yj_flaot_item_showcancel")));
        }

        gridview.setAdapter(new GridViewAdapeter());
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Dispatch matches the exact title strings added in initData, so a title changed
                // in one place and not the other makes that item do nothing.
                if(items.get(position).mTitle.equals("实名认证") ){
                    YLFcmDialogFragment realNameFragment = new YLFcmDialogFragment();
                    //设置弹窗参数
                    realNameFragment.setDialogArguments(true, -1, false);
                    realNameFragment.showTip(false);
                    //传递user对象
                    realNameFragment.setUserBean(YLManager.getInstance().getUserBean());
                    // The fragment is shown on the manager's activity, not on this dialog's
                    // context.
                    realNameFragment.show(YLManager.getInstance().getActivity());

                    dismiss();
                }
                else if(items.get(position).mTitle.equals("绑定手机")){
                    //判断是否绑定手机
                    if(YLManager.getInstance().getUserBean().getMobile()!=null &&
                            !YLManager.getInstance().getUserBean().getMobile().equals("")){
                        Toast.makeText(mContext,"该账号已绑定手机",Toast.LENGTH_SHORT).show();
                    }else{
                        new YJBindPhoneDialog(mContext).show();

                        dismiss();
                    }
                }
                else if(items.get(position).mTitle.equals("解绑手机")){
                    new YJUnBindPhoneDialog(mContext).show();

                    dismiss();
                }
                else if(items.get(position).mTitle.equals("切换账号") ){
                    // Casting mContext to Activity requires the dialog to have been built with an
                    // Activity context.
                    YLAPI.getInstance().switchAccount((Activity)mContext);
                    dismiss();
                }
                else if(items.get(position).mTitle.equals("注销账号") ){
                    YLAPI.getInstance().cancleAccount((Activity)mContext);
                    dismiss();
                }
                else if(items.get(position).mTitle.equals("客服") ){
                    YLManager.getInstance().showCustomDialog(mContext);
                    dismiss();
                }
                else if (items.get(position).mTitle.equals("重置密码")){
                    new YJResetPasswordDialog(mContext).show();
                    dismiss();
                }
                else if (items.get(position).mTitle.equals("代金券")){
                    new YJVoucherListDialog(mContext).show();
                    dismiss();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }


    /**
     * The adapter reads the outer items list directly, so the count and rows follow whatever
     * initData last assigned.
     */
    class GridViewAdapeter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public UserCenterItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A new TextView is styled only when created; recycled views keep that style and only
            // get new text and icon.
            if (convertView == null) {
                textView = new TextView(mContext);
                textView.setTextSize(12);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(items.get(position).mTitle);
            // mIcon is the drawable resource id from ResLoader and is drawn above the label at its
            // intrinsic size.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(items.get(position).mIcon), null, null);
            return textView;
        }
    }
}
