/*
 * Slides a WebView panel in from the left edge as a window added through the Activity's
 * WindowManager. A half-transparent full-screen overlay window sits beneath it and closes the
 * panel when tapped to the right of the panel. The constructor measures the status bar and panel
 * width, inflates the panel and builds the overlay. showSidebar adds both windows and animates the
 * panel in; hideSidebar animates it out and removes both windows when the animation ends, while
 * isShowing, sidebarWidth and statusBarHeight are shared across these paths. Image requests from
 * the page wait in filePathCallback until the host Activity forwards its activity and permission
 * results.
 */
package com.fenmevel.core.dialog;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenmevel.core.R;
import com.fenmevel.core.YLManager;

public class FloatingSidebarManager {
    private Activity mActivity;
    private View sidebarView;
    private View overlayView;
    private WebView sidebarWebView;
    private WindowManager windowManager;
    /**
     * Pixel offset used as the y of both windows so they start below the status bar; it stays 0 if
     * the system dimension is not found.
     */
    private int statusBarHeight;
    /**
     * Panel width in pixels, recomputed on each show and on configuration change; it is also the
     * hidden translation (-sidebarWidth) and the overlay's tap-to-close boundary.
     */
    private int sidebarWidth;
    /**
     * Any positive value is passed straight into both windows' params; zero or a negative value
     * falls back to getWindowType's own choice.
     */
    private int windowType; // 窗口类型，为 0 时自动选择
    private boolean isShowing = false;
    /**
     * Set only by onConfigurationChanged, then read and cleared in hideSidebar's animation-end
     * handler.
     */
    private boolean showAfterHide = false; // 隐藏动画结束后重新显示（方向改变时）

    // 状态变化回调
    private SidebarStateListener sidebarStateListener;

    // 文件访问相关
    private ValueCallback<Uri[]> filePathCallback; // 文件选择回调
    public static final int FILE_CHOOSER_REQUEST_CODE = 1001; // 文件选择请求码
    private static final int PERMISSION_REQUEST_CODE = 1002; // 权限请求码

    /**
     * 侧边栏状态监听器
     */
    public interface SidebarStateListener {
        /**
         * 侧边栏隐藏后的回调
         */
        void onSidebarHidden();
    }

    public FloatingSidebarManager(Activity activity) {
        this(activity, 0); // 默认使用 0
    }

    /**
     * The call order matters: sidebarWidth must be known before createSidebarView, which uses it
     * for the layout width and the off-screen translation.
     */
    public FloatingSidebarManager(Activity activity, int windowType) {
        this.mActivity = activity;
        this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.windowType = windowType;

        // 计算状态栏高度
        calculateStatusBarHeight();

        // 计算侧边栏宽度
        calculateSidebarWidth();

        // 创建侧边栏视图
        createSidebarView();

        // 创建透明遮罩视图
        createOverlayView();
    }

    /**
     * 计算侧边栏宽度（竖屏为屏幕宽度的75%，横屏为50%）
     */
    private void calculateSidebarWidth() {
        // Measures the default display in pixels and keeps 75% in portrait, 50% otherwise; e.g. a
        // 1080 px wide portrait screen gives 810, and a 2340 px wide landscape screen gives 1170,
        // with the cast truncating fractions.
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // 获取屏幕方向
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏时使用75%宽度
            sidebarWidth = (int) (screenWidth * 0.75f);
        } else {
            // 横屏时使用50%宽度
            sidebarWidth = (int) (screenWidth * 0.5f);
        }
    }

    /**
     * 计算状态栏高度
     */
    private void calculateStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, which leaves the previous value in place.
        int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * 检查文件访问权限
     */
    private boolean checkPermissions() {
        // Android 13 and later check READ_MEDIA_IMAGES, older versions READ_EXTERNAL_STORAGE;
        // requestPermissions asks for the same permission, so the check and the request stay
        // matched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 创建透明遮罩视图
     */
    private void createOverlayView() {
        // 创建一个全屏的透明视图
        overlayView = new View(mActivity);
        overlayView.setBackgroundColor(0x80000000); // 半透明黑色
        overlayView.setOnTouchListener((v, event) -> {
            // Only the first touch of a gesture is judged. getRawX is in screen coordinates and
            // the panel is pinned at x 0, so with sidebarWidth 810 a tap at x 900 hides the panel
            // and consumes the event, while a tap at x 500 returns false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 如果点击位置在侧边栏右侧，则关闭侧边栏
                if (event.getRawX() > sidebarWidth) {
                    hideSidebar();
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * 创建侧边栏视图
     */
    private void createSidebarView() {
        // 使用布局文件
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // Inflated without a parent, so its layout params are set by hand here and replaced
        // whenever the width changes.
        sidebarView = inflater.inflate(R.layout.yl_float_menu, null);

        // 设置侧边栏的动态宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                sidebarWidth,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        sidebarView.setLayoutParams(params);

        // 获取WebView
        sidebarWebView = sidebarView.findViewById(R.id.sidebar_webview);

        // 配置WebView
        setupSidebarWebView();

        // 设置关闭按钮
        ImageView closeButton = sidebarView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> hideSidebar());

        // 初始隐藏在屏幕外
        sidebarView.setTranslationX(-sidebarWidth);

        // 消费侧边栏的触摸事件，防止事件传递到下层
        sidebarView.setOnTouchListener((v, event) -> {
            // 总是消费事件，不让事件传递到下层
            return true;
        });
    }
    // 获取窗口类型
    private int getWindowType() {
        // 如果设置了自定义窗口类型且不是默认值，则使用自定义类型
        if (windowType > 0) {
            // A positive windowType from the constructor overrides the automatic choice below.
            return windowType;
        }

        // Activity Context 可以直接使用应用窗口类型
        if (mActivity instanceof Activity) {
            return WindowManager.LayoutParams.TYPE_APPLICATION;
        }

        // 其他 Context 需要检查悬浮窗权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return Settings.canDrawOverlays(mActivity) ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            return Settings.canDrawOverlays(mActivity) ?
                    WindowManager.LayoutParams.TYPE_PHONE :
                    WindowManager.LayoutParams.TYPE_APPLICATION;
        }
    }
    /**
     * 打开文件选择器
     */
    private void openFileChooser() {
        // 使用Handler在主线程执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main looper. If launching the chooser throws, the pending WebView
                // callback receives null and is cleared, so the page is not left waiting and a
                // later request starts fresh.
                try {
                    // 创建文件选择Intent
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Asks for any openable image content with multiple selection allowed; the
                    // result reaches the host Activity under FILE_CHOOSER_REQUEST_CODE and must be
                    // passed on to handleActivityResult.
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);

                    // 允许多选
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                    // 创建选择器
                    Intent chooserIntent = Intent.createChooser(intent, "选择图片");

                    // 通过Activity启动
                    mActivity.startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                }
            }
        });
    }

    /**
     * 请求文件访问权限
     */
    private void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                    PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 配置侧边栏WebView
     */
    private void setupSidebarWebView() {
        WebSettings webSettings = sidebarWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Exposes a FloatJsInterface, built from YLManager's Activity and this manager, to page
        // JavaScript under the name AndroidInterface.
        sidebarWebView.addJavascriptInterface(new FloatJsInterface(YLManager.getInstance().getActivity(),this), "AndroidInterface");
        sidebarWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.e("shouldOverrideUrlLoading", request.getUrl().toString());

                String url = request.getUrl().toString();

                // 处理第三方应用协议（如微信联合登录）
                if (url.startsWith("weixin:") ||url.startsWith("taptap:")||url.startsWith("mqqapi:")||url.startsWith("snssdk1128:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 确保非Activity环境也能启动
                        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            mActivity.startActivity(intent);
                        } else {
                            // 应用未安装或无法处理
                            Log.w("shouldOverrideUrlLoading", "No activity found to handle weixin protocol: " + url);
                        }
                        hideSidebar();
                    } catch (Exception e) {
                        Log.e("shouldOverrideUrlLoading", "Failed to start weixin app with url: " + url, e);
                    }
                    return true;
                }

                // 处理特定 URL
                if (url.endsWith("/pages/userCenter")) {
                    hideSidebar();
                } else {
                    view.loadUrl(request.getUrl().toString());
                }

                return true;
            }
        });
        sidebarWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                             FileChooserParams fileChooserParams) {
                // 取消之前未完成的回调
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }

                filePathCallback = callback;

                // 检查权限并打开文件选择器
                if (checkPermissions()) {
                    FloatingSidebarManager.this.openFileChooser();
                } else {
                    requestPermissions();
                }
                return true;
            }
        });
    }

    /**
     * 销毁FloatingWindow
     */
    public void destroy() {
        try {
            // Windows are removed only while marked showing, and each only if still attached. The
            // WebView is then stopped and destroyed and cannot be used again.
            if (isShowing) {
                if (sidebarView.getParent() != null) {
                    windowManager.removeView(sidebarView);
                }
                if (overlayView.getParent() != null) {
                    windowManager.removeView(overlayView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isShowing = false;
        sidebarWebView.stopLoading();
        sidebarWebView.destroy();
    }

    /**
     * 处理 Activity 结果，供宿主 Activity 调用
     * 在 Activity 的 onActivityResult 方法中调用此方法
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes and results that arrive with no pending callback. A
        // multi-select fills the array from ClipData, e.g. three images give a Uri[3]; a single
        // pick gives a one-element array; a cancel or empty result passes null, which cancels the
        // page's request.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            Uri[] results = null;

            if (resultCode == Activity.RESULT_OK && data != null) {
                // 处理多选结果
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else if (data.getData() != null) {
                    // 单选结果
                    results = new Uri[]{data.getData()};
                }
            }

            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * 处理权限请求结果，供宿主 Activity 调用
     * 在 Activity 的 onRequestPermissionsResult 方法中调用此方法
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only one permission is requested, so grantResults[0] decides; an empty array counts
            // as denied and the callback receives null.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，打开文件选择器
                openFileChooser();
            } else {
                // 权限被拒绝
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    }

    /**
     * 隐藏侧边栏
     */
    public void hideSidebar() {
        // Does nothing unless shown. isShowing stays true until the 300 ms slide to -sidebarWidth
        // ends, and only then are both windows detached.
        if (!isShowing) return;

        // 播放隐藏动画
        ObjectAnimator hideAnim = ObjectAnimator.ofFloat(
                sidebarView,
                "translationX",
                0f,
                -sidebarWidth
        );
        hideAnim.setDuration(300);

        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (sidebarView.getParent() != null) {
                        windowManager.removeView(sidebarView);
                    }
                    if (overlayView.getParent() != null) {
                        windowManager.removeView(overlayView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isShowing = false;

                // 通知侧边栏已隐藏
                if (sidebarStateListener != null) {
                    sidebarStateListener.onSidebarHidden();
                }

                // 方向改变时的重新显示
                if (showAfterHide) {
                    showAfterHide = false;
                    sidebarView.postDelayed(() -> {
                        showSidebar();
                    }, 150);
                }
            }
        });

        hideAnim.start();
        // Runs as soon as the hide animation starts, not when it ends.
        YLManager.getInstance().showFloat();
    }
    /**
     * 检查侧边栏是否正在显示
     */
    public boolean isShowing() {
        return isShowing;
    }

    /**
     * 加载内容到侧边栏
     */
    public void loadSidebarContent(String url) {
        if (sidebarWebView != null) {
            sidebarWebView.loadUrl(url);
        }
    }
    /**
     * 处理设备方向改变
     */
    public void onConfigurationChanged() {
        // 保存之前的宽度
        int oldWidth = sidebarWidth;

        // 重新计算尺寸
        calculateStatusBarHeight();
        // The old and new widths decide the path. Rotating a 1080×2340 screen from portrait to
        // landscape changes 810 to 1170, so a shown panel is hidden and rebuilt, while a hidden
        // panel just gets new layout params and a new off-screen offset.
        calculateSidebarWidth();

        // 如果侧边栏正在显示，需要更新布局
        if (isShowing) {
            // 如果宽度改变了，需要重新创建窗口
            if (oldWidth != sidebarWidth) {
                // 先隐藏，隐藏动画结束后再延迟重新显示
                showAfterHide = true;
                hideSidebar();
            }
        } else {
            // 如果侧边栏没显示，更新初始位置（宽度已在 calculateSidebarWidth 中更新）
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    sidebarWidth, LinearLayout.LayoutParams.MATCH_PARENT
            );
            sidebarView.setLayoutParams(params);
            sidebarView.setTranslationX(-sidebarWidth);
        }
    }

    /**
     * 设置侧边栏状态监听器
     */
    public void setSidebarStateListener(SidebarStateListener listener) {
        this.sidebarStateListener = listener;
    }

    /**
     * 显示侧边栏
     */
    public void showSidebar() {
        // Returns early if the panel is already shown. When the overlay-permission check fails,
        // the user is sent to the system settings screen and nothing is shown.
        if (isShowing) return;

        // 检查权限（Activity不需要权限）
        if (!(mActivity instanceof Activity) && !android.provider.Settings.canDrawOverlays(mActivity)) {
            Toast.makeText(mActivity, "需要悬浮窗权限来显示侧边栏", Toast.LENGTH_LONG).show();
            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            // 重新计算尺寸
            calculateStatusBarHeight();
            // Recomputed here so that a show after rotation uses the current orientation.
            calculateSidebarWidth();

            // 更新侧边栏布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    sidebarWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            sidebarView.setLayoutParams(params);

            // 根据Context类型选择窗口类型
            int windowTypeToUse = getWindowType();

            // 设置透明遮罩的布局参数
            WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    windowTypeToUse,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT
            );
            // The overlay is not focusable, so key input stays with the windows beneath it; it is
            // offset by the status bar height, like the panel.
            overlayParams.gravity = Gravity.TOP | Gravity.LEFT;
            overlayParams.y = statusBarHeight;

            // 支持刘海屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                overlayParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            // 添加透明遮罩（先添加遮罩，让它在侧边栏下方）
            windowManager.addView(overlayView, overlayParams);

            // 设置侧边栏WindowManager布局参数
            WindowManager.LayoutParams sidebarParams = new WindowManager.LayoutParams(
                    sidebarWidth,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    windowTypeToUse,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            );

            // FLAG_NOT_TOUCH_MODAL lets touches outside the panel's bounds reach the windows
            // behind it, which is how the overlay receives taps to its right.
            sidebarParams.gravity = Gravity.TOP | Gravity.LEFT;
            sidebarParams.x = 0;
            sidebarParams.y = statusBarHeight;

            // 支持刘海屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                sidebarParams.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }

            // 设置初始位置
            sidebarView.setTranslationX(-sidebarWidth);

            // 添加侧边栏视图
            windowManager.addView(sidebarView, sidebarParams);

            // 播放显示动画
            ObjectAnimator showAnim = ObjectAnimator.ofFloat(
                    sidebarView,
                    "translationX",
                    -sidebarWidth,
                    0f
            );
            // Slides from -sidebarWidth to 0 over 300 ms, mirroring hideSidebar. isShowing is set
            // only after both addView calls succeed, so a failure leaves it false and is reported
            // in a Toast.
            showAnim.setDuration(300);
            showAnim.start();

            isShowing = true;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, "显示侧边栏失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
