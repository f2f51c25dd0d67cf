/*
 * Wraps Android runtime permission checks and requests so callers can test one or several
 * permissions, request only the missing ones, and send the outcome to a callback. Grant state
 * comes from ContextCompat.checkSelfPermission. The split between "refused" and "refused, don't
 * ask" comes from shouldShowRequestPermissionRationale. A second path stores a BaseMethodPasser in
 * a static field, opens PermissionsActivity, and later gets the answer through
 * requestPermissionCallBack. Request gating and the one-time dialog flag live in
 * SharedPreferencesUtil, which must be initialised before any request method runs.
 */
package com.plugin.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.plugin.sdk.activity.PermissionsActivity;
import com.plugin.sdk.base.BaseMethodPasser;

import java.util.ArrayList;
import java.util.List;

/**
 * 需求权限
 */
@SuppressWarnings("deprecation")
public class PermissionUtil {

    /**
     * Holds the passer from the latest requestPermission(activity, permission, message, passer)
     * call. A later call overwrites it, so only one dialog flow's answer can be delivered at a
     * time.
     */
    private static BaseMethodPasser baseMethodPasser;

    public static void checkAndRequestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the callback overload, this one calls requestPermissions even when no permission
        // is missing.
        requestMorePermissions(activity, checkMorePermissions(activity, permissions), requestCode);
    }

    public static void checkAndRequestMorePermissions(Activity activity, String[] permissions, int requestCode, PermissionRequestSuccessCallBack permissionRequestSuccessCallBack) {
        List<String> mPermissionList = checkMorePermissions(activity, permissions);
        // An empty list means every permission is already granted, so the callback fires at once
        // and no system dialog opens.
        if (mPermissionList.size() == 0) {
            permissionRequestSuccessCallBack.onHasPermission();
        } else {
            requestMorePermissions(activity, mPermissionList, requestCode);
        }
    }

    public static void checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        // requestPermission may still request nothing if the stored permissionStatus flag is
        // false.
        if(!checkPermission(activity ,permission)) {
            requestPermission(activity, permission, requestCode);
        }
    }

    public static void checkAndRequestPermission(Activity activity, String permission, int requestCode, PermissionRequestSuccessCallBack permissionRequestSuccessCallBack) {
        if(checkPermission(activity, permission)) {
            permissionRequestSuccessCallBack.onHasPermission();
        } else {
            requestPermission(activity, permission, requestCode);
        }
    }

    public static List<String> checkMorePermissions(Activity activity, String[] permissions) {
        List<String> mPermissionList = new ArrayList<>();
        // Keeps input order, so the returned list is the missing subset in the caller's order; an
        // empty array gives an empty list.
        for (int i = 0; i < permissions.length; i++) {
            if(!checkPermission(activity, permissions[i])) { // 检查权限
                mPermissionList.add(permissions[i]);
            }
        }
        return mPermissionList;
    }

    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack permissionCheckCallBack) {
        List<String> permissionList = checkMorePermissions(activity, permissions);
        if (permissionList.size() == 0) {
            permissionCheckCallBack.onHasPermission();
        } else {
            // In this check path, one missing permission that shows a rationale is enough to
            // report "turned down" for the whole list. "Don't ask" is reported only when none
            // shows one. A permission never asked before also shows no rationale, so it lands in
            // the "don't ask" branch.
            boolean hasPermissionDismiss = false;
            for (int i = 0; i < permissionList.size(); i++) {
                if (judgePermission(activity, permissionList.get(i))) {
                    hasPermissionDismiss = true;
                    break;
                }
            }
            String[] strings = permissionList.toArray(new String[permissionList.size()]);
            if (hasPermissionDismiss) {//如果有权限被拒绝 优先提示
                permissionCheckCallBack.onUserHasAlreadyTurnedDown(strings);
            } else {
                permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(strings);
            }
        }
    }

    public static void checkPermission(Activity activity, String permission, PermissionCheckCallBack permissionCheckCallBack) {
        // Three-way split for one permission: granted, refused but may be asked again, or no
        // rationale shown.
        if(checkPermission(activity ,permission)) {
            permissionCheckCallBack.onHasPermission();
        } else {
            if(judgePermission(activity ,permission)) {
                permissionCheckCallBack.onUserHasAlreadyTurnedDown(permission);
            } else {
                permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        // Looks only at the first result, so a multi-permission result counts as success when just
        // the first was granted. An empty array, which Android delivers when the request is
        // interrupted, counts as failure.
        return (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 判断权限是否申请过
     */
    public static boolean judgePermission(Activity activity, String permission) {
        // True when the user refused earlier without choosing "don't ask again". False when the
        // permission is granted, never asked, or permanently refused.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack permissionCheckCallBack) {
        // Re-reads the current grant state instead of taking grantResults, so the permissions
        // argument is all it needs.
        List<String> permissionList = checkMorePermissions(activity, permissions);
        if (permissionList.size() == 0) {
            permissionCheckCallBack.onHasPermission();
        } else {
            int i;
            // Stops at the first missing permission that shows no rationale, so i below the list
            // size means at least one is permanently refused. Example: missing [A, B], A shows a
            // rationale and B does not; the loop breaks at i = 1, and 1 ≠ 2 gives the "don't ask"
            // callback with both names. This is the opposite priority from the check path.
            for (i = 0; i < permissionList.size(); i++) {
                if (!judgePermission(activity, permissionList.get(i))) {
                    break;
                }
            }
            String[] strings = permissionList.toArray(new String[permissionList.size()]);
            if (i != permissionList.size()) {//完全禁止后下次就不会再次申请
                permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(strings);
            } else {
                permissionCheckCallBack.onUserHasAlreadyTurnedDown(strings);
            }
        }
    }

    public static void onRequestPermissionResult(Activity activity, String permission, int[] grantResults, PermissionCheckCallBack permissionCheckCallBack) {
        // Unlike the multi-permission variant, this decides from grantResults rather than
        // re-checking.
        if (isPermissionRequestSuccess(grantResults)) {
            permissionCheckCallBack.onHasPermission();
        } else {
            if (judgePermission(activity, permission)) {//完全禁止后下次就不会再次申请
                permissionCheckCallBack.onUserHasAlreadyTurnedDown(permission);
            } else {
                permissionCheckCallBack.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    public static void requestMorePermissions(Activity activity, List permissionList, int requestCode) {
        // The raw List is copied into a String array, so a non-String element makes toArray throw
        // ArrayStoreException.
        String[] strings = (String[]) permissionList.toArray(new String[permissionList.size()]);
        requestMorePermissions(activity, strings, requestCode);
    }

    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 申请权限
     * @param activity
     * @param permission
     * @param requestCode
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // permissionStatus defaults to true. It becomes false when requestPermissionCallBack gets
        // 0 or PhoneParameterUtils' passer fails, and from then on this overload silently requests
        // nothing.
        if (SharedPreferencesUtil.getPermissionStatus()) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * @param activity
     * @param permission
     * @param message    对应SharedPreferences中的key值
     */
    public static void requestPermission(Activity activity, String permission, String message, BaseMethodPasser methodPasser) {
        // Stored before the branch so requestPermissionCallBack can reach it after
        // PermissionsActivity answers. In the else branch it is stored but answered directly.
        baseMethodPasser = methodPasser;
        // message is both the preferences key of the one-time flag and the extra handed to
        // PermissionsActivity. Each key therefore opens the dialog at most once, and every later
        // call goes straight to onFail.
        if (!SharedPreferencesUtil.getAuthorityState(message)) {
            // The flag is saved before the activity starts, so leaving the dialog without
            // answering still counts as shown.
            SharedPreferencesUtil.setAuthorityState(message);
            Intent intent = new Intent(activity, PermissionsActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("permission", permission);
            activity.startActivity(intent);
        } else {
            methodPasser.onFail();
        }
    }

    public static void requestPermissionCallBack(int responseType) {
        // 0 means refused: it saves permissionStatus false and calls onFail. 1 calls onPass, and
        // any other value does nothing. Without an earlier requestPermission call storing a
        // passer, baseMethodPasser is null and both cases throw NullPointerException.
        switch (responseType) {
            case 0:
                SharedPreferencesUtil.setPermissionStatus(false);
                baseMethodPasser.onFail();
                break;
            case 1:
                baseMethodPasser.onPass();
                break;
        }
    }


    public static void toAppSetting(Activity activity) {
        // Opens the system app-details screen for this package, where permissions refused with
        // "don't ask again" can still be granted. FLAG_ACTIVITY_NEW_TASK lets that screen start in
        // its own task.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Receives the three outcomes produced here. Varargs lets the single- and multi-permission
     * methods share one interface.
     */
    public interface PermissionCheckCallBack {
        void onHasPermission();

        void onUserHasAlreadyTurnedDown(String... permission);

        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }

}
