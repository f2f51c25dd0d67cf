/*
 * Checks and requests Android runtime permissions for the fixed set of dangerous permissions in
 * the nested enum. When the system will no longer show its own prompt, it sends the user to the
 * app's system settings page instead. Callers start with requestPermission or
 * requestMultiPermissions, which split the ungranted permissions by whether the system would show
 * a rationale, then either call ActivityCompat.requestPermissions or go through handleNeverAgain.
 * The activity's result is passed to requestPermissionsResult, which routes by request code,
 * notifies PermissionGrant or PermissionDeny, and may show a hint dialog that restarts the multi
 * flow or opens settings. The static isShowDialog flag and the pending requests held by
 * PermissionHelper are shared state: they decide whether a dialog appears, whether it has a cancel
 * button, and whether the full or a partial array is requested again.
 */
package com.fenmevel.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Title: PermissionUtils
 * @Description: 权限工具类
 */
public class PermissionUtils {

    /**
     * Set just before requestMultiResult shows its denial hint, and cleared by that dialog's OK
     * button or by a tip cancel button, so a second denial result arriving while the hint is up
     * shows no second dialog. Volatile so a write made in a click handler is visible to whichever
     * thread next reads it.
     */
    private static volatile boolean isShowDialog = false;

    public static int checkSelfPermission(Context context, Permission permission) {
        return checkSelfPermission(context, permission.getPermission());
    }

    /**
     * Returns a PackageManager code; callers in this class only test for PERMISSION_GRANTED, so
     * any other value counts as denied.
     */
    public static int checkSelfPermission(Context context, String permission) {
        try {
            // Apps targeting below M receive permissions at install time, so PermissionChecker is
            // used there because it also consults app-op state and can return
            // PERMISSION_DENIED_APP_OP; from M on, the plain runtime check is used.
            if (CommonUtils.getTargetSdkVersion(context) < Build.VERSION_CODES.M) {
                return PermissionChecker.checkSelfPermission(context, permission);
            } else {
                return ActivityCompat.checkSelfPermission(context, permission);
            }
        } catch (RuntimeException e) {
            // Any RuntimeException from either check is logged and reported as PERMISSION_DENIED
            // instead of being propagated to the caller.
            LogUtil.e("RuntimeException:" + e.getMessage());
            return PackageManager.PERMISSION_DENIED;
        }
    }

    /**
     * The system answer comes back to the activity with this same requestCode, and
     * requestPermissionsResult decodes it by that code: a value from 0 to 23 is read as a single
     * permission, and CODE_MULTI_PERMISSION as a multi request.
     */
    private static void doRequest(Activity activity, String[] permissionsArray, int requestCode) {
        LogUtil.i("ActivityCompat.requestPermissions：" + Arrays.toString(permissionsArray));
        ActivityCompat.requestPermissions(activity, permissionsArray, requestCode);
    }

    /**
     * Collects the pending requests held by PermissionHelper that match this request code and
     * permission array, are not forced, and carry a callback. With removeRequest true, each match
     * is also taken out of the map, so a later scan will not find it again. A null map gives an
     * empty list.
     */
    private static List<PermissionHelper.PermissionRequest> getGrantedCallback(Context context, int requestCode,
                                                                               String[] permissionsArray, boolean removeRequest) {
        List<PermissionHelper.PermissionRequest> list = new ArrayList<>();
        PermissionHelper permissionHelper = PermissionHelper.getInstance(context);
        Map<String, PermissionHelper.PermissionRequest> permissionRequestMap = permissionHelper.permissionRequestMap;
        if (permissionRequestMap != null) {
            for (Iterator<Map.Entry<String, PermissionHelper.PermissionRequest>> iterator = permissionRequestMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, PermissionHelper.PermissionRequest> entry = iterator.next();
                PermissionHelper.PermissionRequest request = entry.getValue();
                if (request.requestCode != requestCode) {
                    LogUtil.i("requestMultiResult requestCode 不相等，continue");
                    continue;
                } else if (!Arrays.equals(permissionsArray, request.permissionsArray)) {
                    LogUtil.i("requestMultiResult permissionsArray 不相等，continue");
                    continue;
                } else if (request.isForce) {
                    LogUtil.i("requestMultiResult isForce true，continue");
                    continue;
                } else if (request.permissionCallback != null) {
                    list.add(request);
                    if (removeRequest) {
                        // Removal goes through the iterator; calling remove on the map during the
                        // loop would make the next iterator.next throw
                        // ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Runs the check over every enum permission in declaration order.
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, boolean isRationale) {
        return getNoGrantedPermission(activity, Permission.names(), isRationale);
    }

    /**
     * Returns the ungranted permissions in input order, split by rationale. With CAMERA granted,
     * RECORD_AUDIO previously denied (rationale true) and READ_SMS never asked (rationale false),
     * isRationale true gives [RECORD_AUDIO] and false gives [READ_SMS]. Calling it once with each
     * flag splits every ungranted permission between the two lists. A null or empty array gives an
     * empty list.
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, String[] permissionsArray, boolean isRationale) {
        ArrayList<String> list = new ArrayList<>();
        if (permissionsArray == null || permissionsArray.length == 0) {
            return list;
        }
        for (int i = 0; i < permissionsArray.length; i++) {
            String permission = permissionsArray[i];
            if (checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) continue;
            LogUtil.i("getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + permission);
            // Rationale is true only after an earlier denial that still allows another prompt.
            // False covers both a permission never asked and one blocked for good, and this method
            // does not tell those two apart.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                LogUtil.d("shouldShowRequestPermissionRationale if");
                if (isRationale) {
                    list.add(permission);
                }
            } else {
                if (!isRationale) {
                    list.add(permission);
                }
                LogUtil.d("shouldShowRequestPermissionRationale else");
            }
        }
        return list;
    }

    /**
     * Joins the group labels of the permissions with commas and drops the trailing comma. For
     * example, {CAMERA, RECORD_AUDIO} gives "相机,麦克风". Two permissions from one group repeat the
     * label, so READ_SMS and SEND_SMS give "短信,短信". A permission outside the enum is shown by its
     * own name. A null or empty array gives "".
     */
    private static String getPermissionDesc(String[] permissionsArray) {
        if (permissionsArray == null || permissionsArray.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0, len = permissionsArray.length; i < len; i++) {
            Permission permission = Permission.valuesOf(permissionsArray[i]);
            sb.append((permission == null ? permissionsArray[i] : permission.permissionDesc) + ",");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Builds the cancel button's listener only if some non-forced request with a callback is
     * waiting on this code and array. Otherwise it returns null, and showMessageOKCancel then
     * shows no cancel button.
     */
    private static DialogInterface.OnClickListener getTipCancelCallback(final Context context, final int requestCode,
                                                                        final String[] permissionsArray) {
        DialogInterface.OnClickListener cancelCallback = null;
        final List<PermissionHelper.PermissionRequest> grantedCallback = getGrantedCallback(context, requestCode, permissionsArray, false);
        if (!grantedCallback.isEmpty()) {
            cancelCallback = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    isShowDialog = false;
                    // Clearing the flag here lets the next denial in requestMultiResult show its
                    // hint again after this dialog closes.
                    dialogInterface.dismiss();
                    // Scans again at click time, removing the matches, because the map may have
                    // changed while the dialog was open. Each removed request gets
                    // onPermissionGranted once, with its own key and array, even though the user
                    // pressed cancel.
                    List<PermissionHelper.PermissionRequest> grantedCallback = getGrantedCallback(context, requestCode, permissionsArray, true);
                    for (PermissionHelper.PermissionRequest permissionRequest : grantedCallback) {
                        if (null != permissionRequest.permissionCallback) {
                            permissionRequest.permissionCallback.onPermissionGranted(permissionRequest.key, permissionRequest.permissionsArray);
                        }
                    }
                }
            };
        }
        return cancelCallback;
    }

    /**
     * Opens the system details page for this package, addressed through a package: URI built from
     * the app's own package name.
     */
    private static void gotoSetting(Activity activity) {
        // PermissionHelper is told before startActivity so it has already recorded the trip to
        // settings when the activity leaves the foreground.
        PermissionHelper.getInstance(activity).notifyStartSetting();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        LogUtil.d("getPackageName(): " + activity.getPackageName());
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Handles permissions whose rationale flag is false, either by asking the system or by routing
     * the user to settings.
     */
    private static void handleNeverAgain(final Activity activity, final boolean isInterrupt,
                                         final String message, final String[] permissionsArray, final int requestCode) {
        LogUtil.i("handleNeverAgain");
        // The rationale flag is false both before the first prompt and after a permanent denial.
        // So when PermissionHelper reports a first request and the app targets M or later, the
        // system prompt is tried; any other case goes to settings.
        if (PermissionHelper.getInstance(activity).isFirstRequestPermission()
                && CommonUtils.getTargetSdkVersion(activity) >= android.os.Build.VERSION_CODES.M) {
            doRequest(activity, permissionsArray, requestCode);
        } else {
            LogUtil.i("openSettingActivity");
            openSettingActivity(activity, message, isInterrupt, requestCode, permissionsArray);
        }
    }

    /**
     * With isInterrupt false, it opens settings at once with no dialog; requestMultiResult's OK
     * button uses this on its second pass. With true, it shows the hint first and opens settings
     * only from the OK button.
     */
    private static void openSettingActivity(final Activity activity, String message, boolean isInterrupt, int requestCode, final String[] permissionsArray) {
        if (!isInterrupt) {
            gotoSetting(activity);
        } else {
            DialogInterface.OnClickListener tipCancelCallback = getTipCancelCallback(activity, requestCode, permissionsArray);
            showMessageOKCancel(activity, message,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            gotoSetting(activity);
                        }
                    }, tipCancelCallback);
        }
    }

    /**
     * Requests every permission in the enum, through the dialog-showing path.
     */
    public static void requestMultiPermissions(final Activity activity, final PermissionGrant grant) {
        requestMultiPermissions(activity, grant, Permission.names());
    }

    /**
     * Checks the given permissions and picks one step. If all are granted, it notifies grant. If a
     * rationale-false permission exists and nothing is pending, it goes to handleNeverAgain. If
     * only rationale-true ones are missing and nothing is pending, it prompts for them. If a
     * request is pending, it acts on the whole array.
     */
    private static void requestMultiPermissions(final Activity activity, final PermissionGrant grant,
                                                boolean isInterrupt, String... permissionsArray) {
        List<String> permissionsList = getNoGrantedPermission(activity, permissionsArray, false);
        List<String> shouldRationalePermissionsList = getNoGrantedPermission(activity, permissionsArray, true);
        if (null == permissionsList || null == shouldRationalePermissionsList) {
            return;
        }
        LogUtil.d("requestMultiPermissions permissionsList:" + permissionsList.size() +
                ",shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());
        // Nothing is missing, so grant is called with CODE_MULTI_PERMISSION and an empty
        // Permission varargs, without any system request.
        if (permissionsList.size() == 0 && shouldRationalePermissionsList.size() == 0) {
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            // Only decides whether a matching request is pending; nothing is removed here.
            List<PermissionHelper.PermissionRequest> grantedCallback = getGrantedCallback(activity, CODE_MULTI_PERMISSION, permissionsArray, false);
            if (grantedCallback.isEmpty()) {
                // Rationale-false permissions win over rationale-true ones. For {CAMERA,
                // RECORD_AUDIO} with only RECORD_AUDIO never asked, the list is [RECORD_AUDIO],
                // the hint names 麦克风, and handleNeverAgain gets [RECORD_AUDIO].
                if (permissionsList.size() > 0) {
                    // Only the first entry's group label goes into the hint, even when several
                    // permissions are in the list.
                    String message = String.format(PERMISSION_HINT,
                            getPermissionDesc(new String[]{permissionsList.get(0)}));
                    handleNeverAgain(activity, isInterrupt, message,
                            permissionsList.toArray(new String[permissionsList.size()]), CODE_MULTI_PERMISSION);
                    LogUtil.d("showMessageOKCancel requestPermissions");
                } else if (shouldRationalePermissionsList.size() > 0) {
                    doRequest(activity, shouldRationalePermissionsList.toArray(new String[shouldRationalePermissionsList.size()]), CODE_MULTI_PERMISSION);
                    LogUtil.d("shouldRationalePermissionsList requestPermissions");
                }
            } else if (shouldRationalePermissionsList.size() != 0) {
                doRequest(activity, permissionsArray, CODE_MULTI_PERMISSION);
            } else {
                // Here every missing permission is rationale-false, and the hint lists the labels
                // of the whole array, granted ones included.
                String message = String.format(PERMISSION_HINT, getPermissionDesc(permissionsArray));
                handleNeverAgain(activity, isInterrupt, message, permissionsArray, CODE_MULTI_PERMISSION);
            }
        }
    }

    /**
     * Public entry: isInterrupt true, so any route to settings passes through the hint dialog
     * first.
     */
    public static void requestMultiPermissions(final Activity activity, final PermissionGrant grant, String... permissionsArray) {
        requestMultiPermissions(activity, grant, true, permissionsArray);
    }

    /**
     * Interprets a CODE_MULTI_PERMISSION answer. It returns true only when every result is
     * PERMISSION_GRANTED, which includes an empty result array; any denial returns false.
     */
    private static boolean requestMultiResult(final Activity activity, final int requestCode, final String[] permissions,
                                              final int[] grantResults, PermissionGrant grant, PermissionDeny deny) {
        if (null == activity) {
            return false;
        }
        LogUtil.d("onRequestPermissionsResult permissions length:" + permissions.length);
        final Map<String, Integer> perms = new HashMap<>();
        final ArrayList<String> notGranted = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            LogUtil.d("permissions: [i]:" + i + ", permissions[i]" + permissions[i] +
                    ",grantResults[i]:" + grantResults[i]);
            perms.put(permissions[i], grantResults[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permissions[i]);
            }
        }
        // The granted callback gets the enum values of the returned names, with names outside the
        // enum dropped by subValues.
        if (notGranted.size() == 0) {
            if (null != grant) {
                grant.onPermissionGranted(CODE_MULTI_PERMISSION, Permission.subValues(permissions));
            }
            return true;
        } else {
            boolean isInterrupt = false;
            if (deny != null) {
                // 回调失败权限，并根据失败权限列表判断是否需要拦截流程
                String[] notGrantedStrings = notGranted.toArray(new String[notGranted.size()]);
                // A true return from deny means the caller handles the denial itself, so no hint
                // dialog is shown.
                isInterrupt = deny.onPermissionDenied(CODE_MULTI_PERMISSION, notGrantedStrings);
                LogUtil.i("回调失败权限：" + isInterrupt);
            }
            if (!isInterrupt) {
                LogUtil.i("requestMultiResult isInterrupt");
                // While one hint is on screen, later denials skip the dialog and only return
                // false.
                if (!isShowDialog) {
                    isShowDialog = true;
                    String message = String.format(PERMISSION_HINT, getPermissionDesc(notGranted.toArray(
                            new String[notGranted.size()])));
                    showMessageOKCancel(activity, message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isShowDialog = false;
                                    dialog.dismiss();
                                    // Checks for a pending request without removing it, to choose
                                    // between re-asking for the full array and re-asking for just
                                    // the denied names.
                                    List<PermissionHelper.PermissionRequest> grantedCallback = getGrantedCallback(activity, CODE_MULTI_PERMISSION, permissions, false);
                                    if (!grantedCallback.isEmpty()) {
                                        // Both reruns pass isInterrupt false, so on this second
                                        // pass any permission that must go to settings opens
                                        // settings directly instead of showing another hint.
                                        requestMultiPermissions(activity, grant, false, permissions);
                                    } else {
                                        String[] notGrantedStrings = new String[notGranted.size()];
                                        requestMultiPermissions(activity, grant, false, notGranted.toArray(notGrantedStrings));
                                    }
                                }
                            }, getTipCancelCallback(activity, requestCode, permissions));
                }
                return false;
            }
        }
        return false;
    }

    /**
     * A code with no enum constant gives null, and the overload below then returns
     * PERMISSION_DENIED.
     */
    public static int requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        return requestPermission(activity, Permission.valuesOf(requestCode), grant);
    }

    /**
     * Returns the state at the time of the call, not the user's later answer. It gives
     * PERMISSION_GRANTED only when the permission is already held, in which case grant is called
     * at once; otherwise it starts a prompt or the settings route and returns the check result.
     */
    public static int requestPermission(final Activity activity, Permission permission, PermissionGrant grant) {
        int permissionResult = PackageManager.PERMISSION_GRANTED;
        if (activity == null || permission == null) {
            return PackageManager.PERMISSION_DENIED;
        }
        LogUtil.i("requestPermission requestCode:" + permission.getCode());
        // The code must lie in 0..values().length-1, which matches the CODE_ constants 0 to 23;
        // CODE_MULTI_PERMISSION falls outside and is rejected.
        if (permission.getCode() >= 0 && permission.getCode() < Permission.values().length) {
            String permissionVal = permission.getPermission();
            permissionResult = checkSelfPermission(activity, permission.getPermission());
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                LogUtil.i("ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                // An earlier denial that still allows prompting: the system prompt is shown with
                // the permission's own code as the request code.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionVal)) {
                    LogUtil.d("requestPermission else");
                    doRequest(activity, new String[]{permissionVal}, permission.getCode());
                } else {
                    LogUtil.i("requestPermission shouldShowRequestPermissionRationale");
                    // This hint uses the enum constant's name, such as CAMERA, not the group label
                    // that getPermissionDesc would give.
                    String message = String.format(PERMISSION_HINT, permission.name());
                    handleNeverAgain(activity, true, message, new String[]{permissionVal},
                            permission.getCode());
                }
            } else {
                LogUtil.d("ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
                if (null != grant) {
                    grant.onPermissionGranted(permission.getCode(), permission);
                }
            }
        } else {
            LogUtil.w("requestPermission illegal requestCode:" + permission.getCode());
            permissionResult = PackageManager.PERMISSION_DENIED;
        }
        return permissionResult;
    }

    public static boolean requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                   int[] grantResults, PermissionGrant grant) {
        // Same as the overload below with no PermissionDeny, so a denial always ends in the
        // settings hint.
        return requestPermissionsResult(activity, requestCode, permissions, grantResults, grant, null);
    }

    /**
     * Routes a result by request code. CODE_MULTI_PERMISSION goes to requestMultiResult, and codes
     * 0 to 23 are read as single-permission answers. It returns true only when the permission or
     * permissions were granted; anything else, including an unknown code, returns false.
     */
    public static boolean requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                   int[] grantResults, PermissionGrant grant, PermissionDeny deny) {
        if (null == activity) {
            return false;
        }
        LogUtil.d("requestPermissionsResult requestCode:" + requestCode);
        if (requestCode == CODE_MULTI_PERMISSION) {
            return requestMultiResult(activity, requestCode, permissions, grantResults,
                    grant, deny);
        } else if (requestCode >= 0 && requestCode < Permission.values().length) {
            LogUtil.i("onRequestPermissionsResult requestCode:" + requestCode +
                    ",permissions:" + permissions.toString() + ",grantResults:" + grantResults.toString() +
                    ",length:" + grantResults.length);
            // Success needs exactly one result, and it must be granted; an empty grantResults
            // array falls into the denied branch.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogUtil.i("onRequestPermissionsResult PERMISSION_GRANTED");
                if (null != grant) {
                    grant.onPermissionGranted(requestCode);
                }
                return true;
            } else {
                LogUtil.i("onRequestPermissionsResult PERMISSION NOT GRANTED");
                boolean isInterrupt = false;
                if (deny != null) {
                    // The single path gives deny only the code, not the permission names.
                    isInterrupt = deny.onPermissionDenied(requestCode);
                }
                if (!isInterrupt) {
                    String message = String.format(PERMISSION_HINT, getPermissionDesc(permissions));
                    // With isInterrupt true, this path always shows the hint, and it does not
                    // consult isShowDialog.
                    openSettingActivity(activity, message, true, requestCode, permissions);
                    return false;
                }
            }
        } else {
            LogUtil.w("requestPermissionsResult illegal requestCode:" + requestCode);
        }
        return false;
    }

    /**
     * Posts the dialog through runOnUiThread, so callers may be on any thread. The dialog cannot
     * be dismissed by back or outside touch, so it closes only through a button; that matters
     * because isShowDialog is cleared only in button handlers.
     */
    private static void showMessageOKCancel(final Activity activity, final String message, final DialogInterface.OnClickListener okListener,
                                            final DialogInterface.OnClickListener cancelListener) {
        // A null cancelListener leaves only the positive button, so the user's only way out of the
        // dialog is settings.
        if (cancelListener == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage(message)
                            .setPositiveButton("去开启", okListener)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage(message)
                            .setPositiveButton("去开启", okListener)
                            .setNegativeButton("取消", cancelListener)
                            .setCancelable(false)
                            .create()
                            .show();
                }
            });
        }
    }

    /**
     * Group labels put into the hint text by getPermissionDesc; several permissions share a label.
     */
    static final String GROUP_CALENDAR = "日程";
    static final String GROUP_CAMERA = "相机";
    static final String GROUP_CONTACTS = "通讯录";
    static final String GROUP_LOCATION = "位置";
    static final String GROUP_PHONE = "电话";
    static final String GROUP_AUDIO = "麦克风";
    static final String GROUP_SENSORS = "传感器";
    static final String GROUP_SMS = "短信";
    static final String GROUP_STORAGE = "存储空间";

    /**
     * Request codes for single-permission requests. They must stay contiguous from 0 and fewer
     * than the number of enum constants, because requestPermission and requestPermissionsResult
     * accept only codes in 0..values().length-1.
     */
    static final int CODE_READ_CALENDAR = 0;
    static final int CODE_WRITE_CALENDAR = 1;
    static final int CODE_CAMERA = 2;
    static final int CODE_READ_CONTACTS = 3;
    static final int CODE_WRITE_CONTACTS = 4;
    static final int CODE_GET_ACCOUNTS = 5;
    static final int CODE_ACCESS_FINE_LOCATION = 6;
    static final int CODE_ACCESS_COARSE_LOCATION = 7;
    static final int CODE_RECORD_AUDIO = 8;
    static final int CODE_READ_PHONE_STATE = 9;
    static final int CODE_CALL_PHONE = 10;
    static final int CODE_READ_CALL_LOG = 11;
    static final int CODE_WRITE_CALL_LOG = 12;
    static final int CODE_ADD_VOICEMAIL = 13;
    static final int CODE_USE_SIP = 14;
    static final int CODE_PROCESS_OUTGOING_CALLS = 15;
    static final int CODE_BODY_SENSORS = 16;
    static final int CODE_SEND_SMS = 17;
    static final int CODE_RECEIVE_SMS = 18;
    static final int CODE_READ_SMS = 19;
    static final int CODE_RECEIVE_WAP_PUSH = 20;
    static final int CODE_RECEIVE_MMS = 21;
    static final int CODE_READ_EXTERNAL_STORAGE = 22;
    static final int CODE_WRITE_EXTERNAL_STORAGE = 23;

    /**
     * Kept outside 0 to 23 so a multi result is never mistaken for a single-permission code.
     */
    static final int CODE_MULTI_PERMISSION = 100;
    /**
     * The single %s is filled with group labels, or with an enum name in requestPermission.
     */
    private static final String PERMISSION_HINT = "获取权限失败，会影响您的游戏体验，请开启权限:%s\n\n也可通过以下方式设置：设置->应用管理->权限";

    /**
     * Each constant ties a request code, the manifest permission string and a group label
     * together; the lookups below are linear scans over values().
     */
    public enum Permission {
        READ_CALENDAR(CODE_READ_CALENDAR, "android.permission." + "READ_CALENDAR", GROUP_CALENDAR),
        WRITE_CALENDAR(CODE_WRITE_CALENDAR, "android.permission." + "WRITE_CALENDAR", GROUP_CALENDAR),
        CAMERA(CODE_CAMERA, "android.permission." + "CAMERA", GROUP_CAMERA),
        READ_CONTACTS(CODE_READ_CONTACTS, "android.permission." + "READ_CONTACTS", GROUP_CONTACTS),
        WRITE_CONTACTS(CODE_WRITE_CONTACTS, "android.permission." + "WRITE_CONTACTS", GROUP_CONTACTS),
        GET_ACCOUNTS(CODE_GET_ACCOUNTS, "android.permission." + "GET_ACCOUNTS", GROUP_CONTACTS),
        ACCESS_FINE_LOCATION(CODE_ACCESS_FINE_LOCATION, "android.permission." + "ACCESS_FINE_LOCATION", GROUP_LOCATION),
        ACCESS_COARSE_LOCATION(CODE_ACCESS_COARSE_LOCATION, "android.permission." + "ACCESS_COARSE_LOCATION", GROUP_LOCATION),
        RECORD_AUDIO(CODE_RECORD_AUDIO, "android.permission." + "RECORD_AUDIO", GROUP_AUDIO),
        READ_PHONE_STATE(CODE_READ_PHONE_STATE, "android.permission." + "READ_PHONE_STATE", GROUP_PHONE),
        CALL_PHONE(CODE_CALL_PHONE, "android.permission." + "CALL_PHONE", GROUP_PHONE),
        READ_CALL_LOG(CODE_READ_CALL_LOG, "android.permission." + "READ_CALL_LOG", GROUP_PHONE),
        WRITE_CALL_LOG(CODE_WRITE_CALL_LOG, "android.permission." + "WRITE_CALL_LOG", GROUP_PHONE),
        /**
         * Unlike the others, this name uses the voicemail permission prefix, so it is matched by
         * that full string.
         */
        ADD_VOICEMAIL(CODE_ADD_VOICEMAIL, "com.android.voicemail" + ".permission.ADD_VOICEMAIL", GROUP_PHONE),
        USE_SIP(CODE_USE_SIP, "android.permission." + "USE_SIP", GROUP_PHONE),
        PROCESS_OUTGOING_CALLS(CODE_PROCESS_OUTGOING_CALLS, "android.permission." + "PROCESS_OUTGOING_CALLS", GROUP_PHONE),
        BODY_SENSORS(CODE_BODY_SENSORS, "android.permission." + "BODY_SENSORS", GROUP_SENSORS),
        SEND_SMS(CODE_SEND_SMS, "android.permission." + "SEND_SMS", GROUP_SMS),
        RECEIVE_SMS(CODE_RECEIVE_SMS, "android.permission." + "RECEIVE_SMS", GROUP_SMS),
        READ_SMS(CODE_READ_SMS, "android.permission." + "READ_SMS", GROUP_SMS),
        RECEIVE_WAP_PUSH(CODE_RECEIVE_WAP_PUSH, "android.permission." + "RECEIVE_WAP_PUSH", GROUP_SMS),
        RECEIVE_MMS(CODE_RECEIVE_MMS, "android.permission." + "RECEIVE_MMS", GROUP_SMS),
        READ_EXTERNAL_STORAGE(CODE_READ_EXTERNAL_STORAGE, "android.permission." + "READ_EXTERNAL_STORAGE", GROUP_STORAGE),
        WRITE_EXTERNAL_STORAGE(CODE_WRITE_EXTERNAL_STORAGE, "android.permission." + "WRITE_EXTERNAL_STORAGE", GROUP_STORAGE);

        /**
         * Manifest permission string, compared exactly by subValues and valuesOf.
         */
        String permissionName;
        String permissionDesc;
        int permissionCode;

        Permission(int permissionCode, String permissionName, String permissionDesc) {
            this.permissionCode = permissionCode;
            this.permissionName = permissionName;
            this.permissionDesc = permissionDesc;
        }

        public int getCode() {
            return this.permissionCode;
        }

        public String getPermission() {
            return this.permissionName;
        }

        /**
         * Joins the names with commas and no trailing comma; an empty array gives "".
         */
        public static String arrayString(String[] permissionList) {
            StringBuffer sb = new StringBuffer();
            for (String permission : permissionList) {
                sb.append(permission).append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        /**
         * Concatenates codes with no separator, in input order, skipping names outside the enum:
         * {CAMERA, RECORD_AUDIO} gives "28".
         */
        public static String code(String[] permissionList) {
            StringBuffer sb = new StringBuffer();
            for (Permission permission : subValues(permissionList)) {
                sb.append(permission.getCode());
            }
            return sb.toString();
        }

        /**
         * Returns the manifest string for a code, or null when no constant has that code.
         */
        public static String getNameByCode(int code) {
            for (Permission permission : values()) {
                if (permission.permissionCode == code) {
                    return permission.getPermission();
                }
            }
            return null;
        }

        public static String[] names() {
            return names(values());
        }

        /**
         * Maps each constant to its manifest string, keeping the order of the given array.
         */
        public static String[] names(Permission[] permissions) {
            int length = permissions.length;
            String[] permissionNames = new String[length];
            for (int i = 0; i < length; i++) {
                permissionNames[i] = permissions[i].permissionName;
            }
            return permissionNames;
        }

        /**
         * Keeps input order and drops names outside the enum, so {CAMERA, x, READ_SMS} gives
         * [CAMERA, READ_SMS]; a name given twice appears twice.
         */
        public static Permission[] subValues(String[] permissions) {
            List<Permission> permissionList = new ArrayList<>();
            for (String permission : permissions) {
                for (Permission p : values()) {
                    if (p.permissionName.equals(permission)) {
                        permissionList.add(p);
                    }
                }
            }
            return permissionList.toArray(new Permission[permissionList.size()]);
        }

        /**
         * Returns null for any code outside 0 to 23.
         */
        public static Permission valuesOf(int code) {
            for (Permission permission : values()) {
                if (permission.permissionCode == code) {
                    return permission;
                }
            }
            return null;
        }

        /**
         * Returns null for a name not in the enum.
         */
        public static Permission valuesOf(String permissionName) {
            for (Permission permission : values()) {
                if (permission.permissionName.equals(permissionName)) {
                    return permission;
                }
            }
            return null;
        }

    }

    /**
     * Called from the multi path with CODE_MULTI_PERMISSION and either no permissions, when all
     * were already held, or the enum values of the returned names. The single path passes the
     * permission when it is already held, or nothing after a grant result.
     */
    public interface PermissionGrant {

        /**
         * 用户点击是权限
         *
         * @param requestCode  请求码
         * @param permissions 多权限请求时会回调
         */
        void onPermissionGranted(int requestCode, Permission... permissions);

    }

    /**
     * In the multi path the varargs hold the denied names, while the single path passes none.
     * Returning true stops the hint dialog and any settings routing.
     */
    public interface PermissionDeny {

        /**
         * 用户点击否权限
         * @param requestCode  请求码
         * @param permissions 多权限请求时会回调
         * @return true 中断权限请求逻辑
         */
        boolean onPermissionDenied(int requestCode, String... permissions);

    }

}
