/*
 * Floating logo shown over the game Activity's content, with a red badge for a voucher count. show
 * adds it to android.R.id.content once and afterwards only makes it visible again; hide removes it
 * and destroys the sidebar if one exists. A click reads the package configuration. With an h5entry
 * URL, the first click creates the web sidebar and loads that URL; each such click then hides the
 * logo and shows the sidebar. Without one, the click opens the native user center dialog.
 * Permission and activity results reach the sidebar only after it has been created.
 */
package com.fenmevel.core.floatmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.dialog.FloatingSidebarManager;
import com.fenmevel.core.dialog.YJUserCenterDialog;
import com.fenmevel.core.model.PackageDetailBean;

/**
 * 登录后悬浮在游戏界面上的小logo，右上角红点显示代金券数量。视图在代码中创建，
 * 加在游戏Activity的内容FrameLayout(android.R.id.content)之上。
 * 点击：包配置有h5entry页面时打开网页侧边栏(侧边栏由本菜单持有)，否则打开原生用户中心。
 */
public class FloatLogoMenu {

    public static class Builder {

        public Builder() {
        }

        /**
         * 用游戏的Activity创建悬浮菜单
         */
        public FloatLogoMenu setDefault(Activity activity) {
            return new FloatLogoMenu(activity);
        }
    }

    /**
     * Logo diameter in dp; the badge diameter below is also in dp.
     */
    private static final int LOGO_SIZE_DP = 48;
    private static final int DOT_SIZE_DP = 18;

    private final Activity mActivity;
    private final FrameLayout mLogoView;
    private final TextView mDotView;
    private FloatingSidebarManager mSidebarManager;

    private FloatLogoMenu(Activity activity) {
        mActivity = activity;

        mLogoView = new FrameLayout(activity);
        ImageView logo = new ImageView(activity);
        // Uses the app's own launcher icon, drawn on a white circle with 6 dp padding.
        logo.setImageDrawable(activity.getApplicationInfo().loadIcon(activity.getPackageManager()));
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        GradientDrawable logoBg = new GradientDrawable();
        logoBg.setShape(GradientDrawable.OVAL);
        logoBg.setColor(Color.WHITE);
        logo.setBackground(logoBg);
        int padding = dp(6);
        logo.setPadding(padding, padding, padding, padding);
        mLogoView.addView(logo, new FrameLayout.LayoutParams(dp(LOGO_SIZE_DP), dp(LOGO_SIZE_DP), Gravity.CENTER));

        // 代金券数量红点，数量为0时隐藏
        mDotView = new TextView(activity);
        mDotView.setTextColor(Color.WHITE);
        mDotView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mDotView.setGravity(Gravity.CENTER);
        GradientDrawable dotBg = new GradientDrawable();
        dotBg.setShape(GradientDrawable.OVAL);
        dotBg.setColor(Color.RED);
        mDotView.setBackground(dotBg);
        mDotView.setVisibility(View.GONE);
        // Pins the badge to the top end corner of the logo frame.
        mLogoView.addView(mDotView, new FrameLayout.LayoutParams(dp(DOT_SIZE_DP), dp(DOT_SIZE_DP), Gravity.TOP | Gravity.END));

        mLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogoClick();
            }
        });
    }

    private void onLogoClick() {
        PackageDetailBean bean = YLManager.getInstance().getPackageDetailBean();
        String h5entry = bean == null ? null : bean.getH5entry();
        if (TextUtils.isEmpty(h5entry)) {
            openMenu();
            return;
        }
        // Created lazily on the first click that has an h5entry, then reused. The URL is loaded
        // only at creation, so a later change to h5entry does not reload the page.
        if (mSidebarManager == null) {
            mSidebarManager = new FloatingSidebarManager(mActivity);
            mSidebarManager.loadSidebarContent(h5entry);
        }
        // 侧边栏打开期间隐藏logo，侧边栏收起时通过YLManager.showFloat重新显示
        mLogoView.setVisibility(View.GONE);
        mSidebarManager.showSidebar();
    }

    /**
     * 显示logo，已添加时只恢复可见
     */
    public void show() {
        if (mLogoView.getParent() == null) {
            ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
            // The frame is 48 + 18/2 = 57 dp square (integer division), larger than the 48 dp logo
            // so the corner badge has room. It is vertically centered at the start edge with a 4
            // dp margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    dp(LOGO_SIZE_DP + DOT_SIZE_DP / 2), dp(LOGO_SIZE_DP + DOT_SIZE_DP / 2),
                    Gravity.START | Gravity.CENTER_VERTICAL);
            params.leftMargin = dp(4);
            content.addView(mLogoView, params);
        }
        mLogoView.setVisibility(View.VISIBLE);
        // Keeps the logo above views the game adds to the same content frame later.
        mLogoView.bringToFront();
    }

    /**
     * 移除logo，并关闭可能打开着的侧边栏
     */
    public void hide() {
        ViewGroup parent = (ViewGroup) mLogoView.getParent();
        if (parent != null) {
            parent.removeView(mLogoView);
        }
        if (mSidebarManager != null) {
            mSidebarManager.destroy();
        }
    }

    public void setDotNum(int num) {
        if (num > 0) {
            // Example: 5 shows "5" and 150 shows "99+"; zero or a negative number hides the badge.
            mDotView.setText(num > 99 ? "99+" : String.valueOf(num));
            mDotView.setVisibility(View.VISIBLE);
        } else {
            mDotView.setVisibility(View.GONE);
        }
    }

    /**
     * 打开原生用户中心，用户中心的子弹窗返回时也走这里
     */
    public void openMenu() {
        new YJUserCenterDialog(mActivity).show();
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mSidebarManager != null) {
            mSidebarManager.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSidebarManager != null) {
            mSidebarManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: at density 2.75, 48 dp is 132.0 + 0.5 → 132 px and 6 dp is
        // 16.5 + 0.5 → 17 px.
        return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
