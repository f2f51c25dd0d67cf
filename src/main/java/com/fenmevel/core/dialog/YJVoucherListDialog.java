/*
 * Dialog listing the user's vouchers from YLManager's voucher list in a ListView. It sizes itself
 * as a square 90% of the screen's shorter side. The ViewHolder-based adapter turns each
 * VoucherItem's amounts into display text. The back button reopens the user center. Unlike the
 * other dialogs here, it does not call setCancelable(false).
 */
package com.fenmevel.core.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.model.VoucherItem;

import java.util.List;

public class YJVoucherListDialog extends YJBaseDialog implements View.OnClickListener{
    private View btnBack;

    public YJVoucherListDialog(Context activity) {
        super(activity);
    }
    @Override
    protected int getContentLayoutId() {
        return loadLayout("yl_view_voucher");
    }

    @Override
    protected ViewGroup.LayoutParams getLayoutParams() {

        // Picks the shorter side; for example, 1920x1080 (landscape) gives 1080 × 0.9 = 972, and
        // 1080x1920 (portrait) gives the same 972, so the dialog is 972x972 either way.
        WindowManager wm = getActivity().getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        if(width >height)
        {
            int layoutWidth = (int) (height*0.9f);
            return new RelativeLayout.LayoutParams(layoutWidth,layoutWidth);
        }
        else {
            int layoutWidth = (int) (width*0.9f);
            return new RelativeLayout.LayoutParams(layoutWidth,layoutWidth);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id rather than by reference.
        if(v.getId() == btnBack.getId())
        {
            YLManager.getInstance().openUsercenter();
            dismiss();
        }
    }


    @Override
    protected void setupView(View root) {
        setTitleText("代金券");

        ListView listView = (ListView) root.findViewById(loadId("voucher_listview"));

        // The adapter reads the list returned by YLManager, and this method checks the same list's
        // size for the empty message.
        Voucheradapter voucheradapter = new Voucheradapter(YLManager.getInstance().getVoucherItemList());
        listView.setAdapter(voucheradapter);

        btnBack = root.findViewById(getLeftButtonId());
        btnBack.setOnClickListener(this);

        TextView textView = (TextView) root.findViewById(loadId("voucher_bottom"));

        // The bottom text is only set when the list is empty; otherwise it keeps whatever the
        // layout gives it.
        if(YLManager.getInstance().getVoucherItemList().size() ==0)
            textView.setText("暂无可使用代金券");


    }


    public class Voucheradapter extends BaseAdapter {
        private List<VoucherItem> voucherItemList;
        public Voucheradapter(List<VoucherItem> voucherItemList)
        {
            this.voucherItemList = voucherItemList;
        }
        @Override
        public int getCount() {
            return voucherItemList.size();
        }

        @Override
        public VoucherItem getItem(int i) {
            return voucherItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            ViewHolder viewHolder;
            // A row's four TextViews are looked up once and stored in the view's tag, so recycled
            // rows skip findViewById.
            if(view ==null)
            {
                view = LayoutInflater.from(getActivity()).inflate(loadLayout("yl_view_voucher_item"),viewGroup,false);
                viewHolder = new ViewHolder();
                viewHolder.reductionMoney = (TextView) view.findViewById(loadId("voucher_reduction_money"));
                viewHolder.satisfyMoney = (TextView) view.findViewById(loadId("voucher_satisfy_money"));
                viewHolder.reductionMoney2 = (TextView) view.findViewById(loadId("voucher_reduction_money2"));
                viewHolder.expiresDay = (TextView) view.findViewById(loadId("voucher_expires_day"));

                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) view.getTag();
            }

            VoucherItem voucherItem = getItem(i);
            // Amounts are stored in hundredths and divided by 100f, so 500 shows as "5.0" and 1050
            // as "10.5".
            viewHolder.reductionMoney.setText(voucherItem.getReduction_money()/100f+"");
            viewHolder.satisfyMoney.setText("满￥"+ voucherItem.getSatisfy_money()/100f+"可用");
            viewHolder.reductionMoney2.setText(voucherItem.getReduction_money()/100f+"元代金券");
            // The expiry value is shown exactly as the item returns it.
            viewHolder.expiresDay.setText(("有效期时间至"+voucherItem.getExpires_day()));

            return view;
        }

        class ViewHolder {
            private TextView reductionMoney;
            private TextView satisfyMoney;
            private TextView reductionMoney2;
            private TextView expiresDay;
        }
    }

}
