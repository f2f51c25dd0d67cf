/*
 * Base class for SDK dialogs. onCreate inflates the subclass layout into a RelativeLayout
 * container, centers it, and sizes the window for full-screen or wrap-content mode. It then hands
 * the inflated root to setupView. Helpers resolve layouts, ids and strings by name, and the title
 * and logo lookups return quietly when a layout lacks those views. getActivity assumes the context
 * given to the constructor is an Activity.
 */
package com.fenmevel.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevel.core.YLManager;
import com.fenmevel.core.base.IActionContainer;
import com.fenmevel.core.common.ResLoader;

/**
 * SDK弹窗基类。视图在onCreate中创建(构造函数里不建视图)，子类的字段在super()之后赋值，
 * 在setupView中才会用到。内容布局放进一个RelativeLayout，所以子类返回RelativeLayout.LayoutParams。
 * 标题、logo、返回按钮不是每个布局都有，基类查找它们时都先判空。
 */
public abstract class YJBaseDialog extends Dialog implements IActionContainer {

    /**
     * Context from the constructor; used for every by-name resource lookup and cast to Activity by
     * getActivity.
     */
    protected Context mContext;

    /**
     * 内容布局根视图，onCreate之后才有值
     */
    private View mContentView;

    public YJBaseDialog(Context context) {
        // The default theme is resolved by name at construction time.
        this(context, ResLoader.get(context).style("yj_LoginDialog"));
    }

    public YJBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected abstract int getContentLayoutId();

    /**
     * 内容布局加载完成后调用，root为内容布局根视图
     */
    protected abstract void setupView(View root);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 窗口背景透明，只显示布局自己的背景
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout container = new RelativeLayout(getContext());
        // 以container为parent加载，布局根节点的layout_width/layout_height得以保留
        mContentView = LayoutInflater.from(getContext()).inflate(getContentLayoutId(), container, false);
        // In full-screen mode this reuses the inflated root's own params, which exist because
        // inflate was given the container as parent. Params of any other type are copied into
        // RelativeLayout params so the centering rule can be added.
        ViewGroup.LayoutParams lp = getLayoutParams();
        RelativeLayout.LayoutParams params = lp instanceof RelativeLayout.LayoutParams
                ? (RelativeLayout.LayoutParams) lp : new RelativeLayout.LayoutParams(lp);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(mContentView, params);
        setContentView(container);

        // isFullScreen returns true in this class, so unless a subclass overrides it the window
        // fills the screen and the content sits centered inside it.
        if (isFullScreen()) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Called last, so subclasses receive a view that is already in the dialog, inside a window
        // that is already sized.
        setupView(mContentView);
    }

    /**
     * 非全屏弹窗的内容尺寸，默认包裹内容
     */
    protected ViewGroup.LayoutParams getDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 内容视图在容器中的尺寸。全屏时沿用布局根节点自身的宽高，否则取getDefaultLayoutParams。
     */
    protected ViewGroup.LayoutParams getLayoutParams() {
        if (isFullScreen()) {
            // Valid only after inflation in onCreate; before that mContentView is null.
            return mContentView.getLayoutParams();
        }
        return getDefaultLayoutParams();
    }

    /**
     * 全屏时窗口铺满屏幕，内容居中；否则窗口包裹内容
     */
    public boolean isFullScreen() {
        // Subclasses that want a wrap-content window override this and can also override
        // getDefaultLayoutParams to size the content.
        return true;
    }

    /**
     * 默认不处理，由需要接收结果的子类重写
     */
    @Override
    public void notifyDataChanged(int actionCode, Object data) {
    }

    protected int loadLayout(String name) {
        return ResLoader.get(mContext).layout(name);
    }

    protected int loadId(String name) {
        return ResLoader.get(mContext).id(name);
    }

    /**
     * 返回字符串资源id(不是文字)，找不到时为0
     */
    protected int loadString(String name) {
        // Resolved with getIdentifier instead of ResLoader; the result is meant for setText(int).
        return mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
    }

    /**
     * 返回字符串资源的文字
     */
    protected String getString(String name) {
        return ResLoader.get(mContext).getString(name);
    }

    /**
     * 在内容布局中按名称查找基类控件，布局中没有时返回null
     */
    private View findBaseView(String name) {
        int id = loadId(name);
        // Returns null both before onCreate and when the name does not resolve to an id (0), so
        // callers need only a null or type check.
        if (mContentView == null || id == 0) {
            return null;
        }
        return mContentView.findViewById(id);
    }

    public void setTitleText(String text) {
        View title = findBaseView("gr_dialog_title_bar_title");
        if (title instanceof TextView) {
            ((TextView) title).setText(text);
        }
    }

    public void setTitleText(int resId) {
        View title = findBaseView("gr_dialog_title_bar_title");
        // A resId of 0, which is what a failed loadString lookup returns, is ignored.
        if (title instanceof TextView && resId != 0) {
            ((TextView) title).setText(resId);
        }
    }

    /**
     * 标题栏返回按钮的id
     */
    protected int getLeftButtonId() {
        return loadId("gr_dialog_title_bar_button_left");
    }

    /**
     * 弹窗必须以Activity创建
     */
    public Activity getActivity() {
        // Throws ClassCastException if the dialog was built with a context that is not an
        // Activity.
        return (Activity) mContext;
    }

    public void showLogo(boolean show) {
        View logo = findBaseView("gr_dialog_logo");
        if (logo != null) {
            logo.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 默认显示logo，需要隐藏的弹窗重写此方法
     */
    public boolean isHideLogo() {
        return false;
    }

    /**
     * 窗口适配：软键盘弹出时平移内容，刘海屏下内容延伸到刘海区域
     */
    protected void applyDialogCompat() {
        Window window = getWindow();
        // ADJUST_PAN shifts the window up instead of resizing it when the keyboard opens.
        // STATE_HIDDEN keeps the keyboard closed when the dialog first appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The cutout-mode attribute only exists from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attrs);
        }
    }

    /**
     * 打开客服页面
     */
    protected void showCustomerDialog() {
        YLManager.getInstance().showCustomDialog(mContext);
    }

    /**
     * 关闭本弹窗。弹窗之间不保留打开关系，调用方随后自行打开下一个弹窗。
     */
    protected void closeWithParent() {
        dismiss();
    }
}
