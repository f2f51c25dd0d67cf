/*
 * Keeps pending permission requests in an insertion-ordered map that PermissionUtils also reads
 * and edits. Requests are settled from three entry points: the grant callback of the first
 * request, the forwarded onRequestPermissionsResult, and the first Activity resume after
 * notifyStartSetting. Each settle rechecks every pending request against the live permission
 * state, so one grant can complete several requests at once. A request leaves the map when all its
 * permissions are granted, or when a denial is handed to its deny callback. The singleton keeps
 * only the application context, so it does not hold on to any Activity passed in.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限请求登记处。每次请求登记一个 PermissionRequest（key 为调用方的请求码字符串），
 * 系统弹窗由 PermissionUtils.requestMultiPermissions 发起（请求码统一为
 * PermissionUtils.CODE_MULTI_PERMISSION），结果经 onRequestPermissionsResult 交给
 * PermissionUtils.requestPermissionsResult；权限全部授予时回调并移除对应请求。
 */
public class PermissionHelper {

    private static final String KEY_FIRST_REQUEST = "yl_permission_first_request";

    /**
     * Created lazily by getInstance; the Context passed on the first call sets mContext, and later
     * arguments are ignored.
     */
    private static PermissionHelper instance;

    private final Context mContext;

    /**
     * 待回调的请求，key 为 PermissionRequest.key。PermissionUtils 直接读取并通过迭代器移除。
     */
    Map<String, PermissionRequest> permissionRequestMap = new LinkedHashMap<>();

    private PermissionHelper(Context context) {
        // Keeping the application context stops the singleton from retaining an Activity, and lets
        // notifyStartSetting register lifecycle callbacks when it is an Application.
        mContext = context.getApplicationContext();
    }

    public static synchronized PermissionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionHelper(context);
        }
        return instance;
    }

    /**
     * 登记请求并发起申请。已全部授予时立即回调。
     */
    public void requestPermission(Activity activity, String key, PermissionGrantedCallback grantedCallback,
                                  PermissionDeniedCallback deniedCallback, String... permissions) {
        PermissionRequest request = new PermissionRequest();
        request.key = key;
        request.requestCode = PermissionUtils.CODE_MULTI_PERMISSION;
        request.permissionsArray = permissions;
        request.permissionCallback = grantedCallback;
        request.deniedCallback = deniedCallback;
        // A second request with the same key replaces the earlier entry, so the earlier callbacks
        // are never called from here.
        permissionRequestMap.put(key, request);
        // The grant callback ignores its arguments and settles every pending request through
        // notifyGranted, checking permissions with the requesting activity.
        PermissionUtils.requestMultiPermissions(activity, new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode, PermissionUtils.Permission... permission) {
                notifyGranted(activity);
            }
        }, permissions);
        // 第一次申请之后，再遇到不显示说明的权限就引导去设置页
        if (isFirstRequestPermission()) {
            // Saved only after requestMultiPermissions returns, so anything that call reads
            // through isFirstRequestPermission still sees the first-request state.
            YLSharePreferences.save(mContext, KEY_FIRST_REQUEST, "1");
        }
    }

    /**
     * Activity.onRequestPermissionsResult 转到这里。拒绝时，同一组权限的请求若带有
     * PermissionDeniedCallback 就由它接管，否则 PermissionUtils 弹出去设置的提示。
     */
    public boolean onRequestPermissionsResult(final Activity activity, int requestCode, final String[] permissions, int[] grantResults) {
        return PermissionUtils.requestPermissionsResult(activity, requestCode, permissions, grantResults,
                new PermissionUtils.PermissionGrant() {
                    @Override
                    public void onPermissionGranted(int code, PermissionUtils.Permission... permission) {
                        notifyGranted(activity);
                    }
                }, new PermissionUtils.PermissionDeny() {
                    @Override
                    public boolean onPermissionDenied(int code, String... deniedPermissions) {
                        boolean interrupt = false;
                        for (Iterator<PermissionRequest> iterator = permissionRequestMap.values().iterator(); iterator.hasNext(); ) {
                            PermissionRequest request = iterator.next();
                            // Matching needs the same request code and an element-by-element equal
                            // permission array in the same order, so a request for the same
                            // permissions in another order, or for a subset, is not matched.
                            if (request.requestCode == code && Arrays.equals(permissions, request.permissionsArray)
                                    && request.deniedCallback != null) {
                                // Removing through the iterator before calling back keeps the loop
                                // valid and reports each denied request at most once.
                                iterator.remove();
                                request.deniedCallback.onPermissionDenied(request.key, deniedPermissions);
                                interrupt = true;
                            }
                        }
                        // Several matching requests can each be called back; the result is true if
                        // at least one was.
                        return interrupt;
                    }
                });
    }

    /**
     * 用户被引导去设置页；回到任一 Activity 时重新检查待回调的请求。
     */
    public void notifyStartSetting() {
        // When mContext is not an Application no listener is registered, and pending requests wait
        // for the next settle from another entry point.
        if (!(mContext instanceof Application)) {
            return;
        }
        final Application application = (Application) mContext;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Unregistering first makes this a one-shot listener: only the first Activity
                // resumed after the call triggers a recheck.
                application.unregisterActivityLifecycleCallbacks(this);
                notifyGranted(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 本应用还没有发起过权限申请时为 true（保存在 YLSharePreferences）。
     */
    public boolean isFirstRequestPermission() {
        // Only the exact value "1" written by requestPermission marks the first request as done.
        return !"1".equals(YLSharePreferences.get(mContext, KEY_FIRST_REQUEST, ""));
    }

    /**
     * 回调并移除所有权限已全部授予的请求。
     */
    private void notifyGranted(Context context) {
        // Granted requests are collected first and called back after the loop, so a callback that
        // adds or removes requests does not disturb the iteration over the map.
        List<PermissionRequest> granted = new ArrayList<>();
        for (Iterator<PermissionRequest> iterator = permissionRequestMap.values().iterator(); iterator.hasNext(); ) {
            PermissionRequest request = iterator.next();
            if (isAllGranted(context, request.permissionsArray)) {
                iterator.remove();
                granted.add(request);
            }
        }
        for (PermissionRequest request : granted) {
            if (request.permissionCallback != null) {
                request.permissionCallback.onPermissionGranted(request.key, request.permissionsArray);
            }
        }
    }

    private static boolean isAllGranted(Context context, String[] permissions) {
        // An empty permission array counts as fully granted, so such a request is completed on the
        // first recheck.
        for (String permission : permissions) {
            if (PermissionUtils.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public interface PermissionGrantedCallback {
        void onPermissionGranted(String requestCode, String... permission);
    }

    public interface PermissionDeniedCallback {
        void onPermissionDenied(String requestCode, String... permission);
    }

    /**
     * Holds one pending request. key identifies it in permissionRequestMap and is passed back to
     * both callbacks as their first argument. requestCode is matched against the code during
     * denial handling.
     */
    public static class PermissionRequest {
        public String key;
        public int requestCode;
        public String[] permissionsArray;
        /**
         * true 时拒绝后的“取消”不放行，必须真正授予。
         */
        public boolean isForce;
        public PermissionGrantedCallback permissionCallback;
        public PermissionDeniedCallback deniedCallback;
    }
}
