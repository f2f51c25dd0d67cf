/*
 * Shows the post-login notice in a white rounded panel built in code, with an optional title, a
 * scrollable body and one confirm button. Builder collects the Activity, notice and listener and
 * passes them to create, which a Builder subclass can override to return a subclass that replaces
 * createBodyView. The dialog cannot be cancelled, so confirm is the only way to close it. confirm
 * stores the current date through YLSharePreferences, dismisses the dialog, then runs the wrapped
 * listener. The window is sized from the short side of the screen.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.utils.YLSharePreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 登录后的公告弹窗(原生样式：标题+正文)。视图在代码中创建。
 * 只能点确认关闭：确认时记下今天的日期(yyyy_MM_dd)，当天不再弹出，然后回调监听。
 */
public class BZNoticeDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static class Builder {
        private final Activity activity;
        private PackageDetailBean.Notice notice;
        private OnConfirmListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setNotice(PackageDetailBean.Notice notice) {
            this.notice = notice;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        public BZNoticeDialog build() {
            // Copied into a final local for the anonymous Runnable. A null listener gives a null
            // Runnable, which confirm skips.
            final OnConfirmListener l = listener;
            return create(activity, notice, l == null ? null : new Runnable() {
                @Override
                public void run() {
                    l.onConfirm();
                }
            });
        }

        /**
         * Protected factory so a Builder subclass can return a BZNoticeDialog subclass with a
         * different body.
         */
        protected BZNoticeDialog create(Activity activity, PackageDetailBean.Notice notice, Runnable onConfirm) {
            return new BZNoticeDialog(activity, notice, onConfirm);
        }
    }

    protected final PackageDetailBean.Notice mNotice;
    private final Runnable mOnConfirm;

    protected BZNoticeDialog(Activity activity, PackageDetailBean.Notice notice, Runnable onConfirm) {
        // If the yj_common_dialog style is not found its id is 0, and Dialog then falls back to
        // the default dialog theme.
        super(activity, ResLoader.get(activity).style("yj_common_dialog"));
        mNotice = notice;
        mOnConfirm = onConfirm;
        // With both set, the back key and outside taps leave the dialog open, so the date is saved
        // only through the confirm button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because Android requires window features to be set
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Made transparent so only the panel's rounded white background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Context context = getContext();
        int padding = dp(16);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        panel.setBackground(bg);

        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        String title = mNotice == null ? null : mNotice.getTitle();
        // A null notice or a blank title hides the title view rather than leaving an empty line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        panel.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Height 0 with weight 1 gives the body whatever height is left after the title and
        // button, so long text scrolls inside it and the button stays visible.
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        bodyParams.topMargin = dp(12);
        panel.addView(createBodyView(context), bodyParams);

        Button confirmBtn = new Button(context);
        confirmBtn.setText("我知道了");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        btnParams.topMargin = dp(12);
        panel.addView(confirmBtn, btnParams);

        setContentView(panel);

        // 以屏幕短边为准：宽85%，高80%
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // On a 1080 by 2340 pixel screen the short side is 1080, giving a 918 by 864 window. Using
        // the short side keeps the size the same in both orientations.
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        getWindow().setLayout((int) (shortSide * 0.85f), (int) (shortSide * 0.8f));
    }

    /**
     * 公告正文，原生样式为可滚动的文字
     */
    protected View createBodyView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        TextView contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setLineSpacing(0, 1.2f);
        // A null notice or null content leaves the body text empty.
        if (mNotice != null && mNotice.getContent() != null) {
            contentView.setText(mNotice.getContent());
        }
        scrollView.addView(contentView);
        return scrollView;
    }

    /**
     * 记下今天的公告提示日期(LoginCallback与之比较)，关闭弹窗后回调
     */
    private void confirm() {
        // Formatted with the default time zone, so the stored day follows the device clock and
        // holds no time of day.
        String date = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
        YLSharePreferences.saveNoticeTip(getContext(), date);
        // The date is saved before dismissing and the listener runs last, so by the time the
        // listener runs the tip is recorded and the dialog is closed.
        dismiss();
        if (mOnConfirm != null) {
            mOnConfirm.run();
        }
    }

    protected int dp(float value) {
        // Adding 0.5 rounds to the nearest pixel: at density 2.625, dp(12) is 31.5 + 0.5 = 32.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
