/*
 * Static wrapper over one private preferences file, "YouYiData", holding the login token and name,
 * device IDs, login-allow flags, permission-dialog flags and per-user pending pay orders. init
 * must run before any accessor, since the preferences and editor fields stay null until then. Map
 * entries are stored as Base64 serialized strings through SerializationUtil and rebuilt on each
 * read. Writes use apply, so they are saved asynchronously.
 */
package com.plugin.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.UserBean;

import java.util.LinkedHashMap;

/**
 * 本地数据存储
 */
@SuppressWarnings("unchecked")
public class SharedPreferencesUtil {

    private static SharedPreferences sharedPreferences;
    /**
     * One editor is reused for every write, and each setter puts its value and then applies.
     */
    private static SharedPreferences.Editor editor;

    /**
     * 删除订单
     *
     * @param uid
     * @param outOrder
     */
    public static void deletePayOrder(String uid, String outOrder) {
        // Read-modify-write: loads the whole order map, removes one order number and writes the
        // map back. An absent order number just rewrites the same map.
        LinkedHashMap<String, PayBean> payOrder = getPayOrder(uid);
        payOrder.remove(outOrder);
        editor.putString("xj_" + uid + "payOrder", SerializationUtil.getSerializationString(payOrder));
        editor.apply();
    }

    /**
     * Dialog权限请求标识判断 已请求过不会在显示
     *
     * @param key
     * @return
     */
    public static boolean getAuthorityState(String key) {
        // False until setAuthorityState(key) stores true. Nothing here resets it.
        return sharedPreferences.getBoolean(key, false);
    }

    public static String getDevid() {
        return sharedPreferences.getString("devid", "");
    }

    public static String getName() {
        return sharedPreferences.getString("name", "");
    }

    public static String getOAID() {
        return sharedPreferences.getString("oaid", "");
    }

    public static LinkedHashMap<String, PayBean> getPayOrder(String uid) {
        // The key joins "xj_", the uid and "payOrder"; uid "42" gives "xj_42payOrder". Nothing
        // stored, or unreadable data, yields a new empty map, so callers can change the result
        // directly.
        String serialized = sharedPreferences.getString("xj_" + uid + "payOrder", "");
        Object o = SerializationUtil.getDeserializationObject(serialized);
        if(o == null) {
            return new LinkedHashMap<>();
        }
        return (LinkedHashMap<String, PayBean>) o;
    }


    public static boolean getPermissionStatus() {
        // Defaults to true, so plain permission requests are allowed until
        // setPermissionStatus(false).
        return sharedPreferences.getBoolean("permissionStatus", true);
    }

    public static LinkedHashMap<String, UserBean> getPhoneLogin(String token) {
        // The token itself is the preference key, and setPhoneLogin stores a one-entry map under
        // it.
        String serialized = sharedPreferences.getString(token, "");
        Object o = SerializationUtil.getDeserializationObject(serialized);
        if(o == null) {
            return new LinkedHashMap<>();
        }
        return (LinkedHashMap<String, UserBean>) o;
    }

    public static LinkedHashMap<String, String> getPhoneLoginData() {
        // The null default goes to getDeserializationObject, which returns null, so an absent
        // entry becomes an empty map.
        String serialized = sharedPreferences.getString("phoneLoginData", null);
        Object o = SerializationUtil.getDeserializationObject(serialized);
        if(o == null) {
            return new LinkedHashMap<>();
        } else {
            return (LinkedHashMap<String, String>) o;
        }
    }

    public static String getToken() {
        return sharedPreferences.getString("token", "");
    }

    public static void init(Context context) {
        // Also creates the shared editor; calling init again replaces both.
        sharedPreferences = context.getSharedPreferences("YouYiData", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * 获取用户抖音是否被允许登录
     * @return
     */
    public static boolean isAllowDouyinLogin() {
         return sharedPreferences.getBoolean("douyinLoginAllow", false);
    }

    /**
     * 获取用户微信是否被允许登录
     * @return
     */
    public static boolean isAllowWechatLogin() {
        return sharedPreferences.getBoolean("wechatLoginAllow", false);
    }


    /**
     * 保存抖音登录状态
     * @param douyinLoginState 0 不允许 1 允许
     */
    public static void setAllowDouyinLoginState(int douyinLoginState) {
        // Only 1 stores true; any other int stores false.
        editor.putBoolean("douyinLoginAllow", douyinLoginState == 1);
        editor.apply();
    }


    /**
     * 保存微信登录状态
     * @param wechatLoginState 0 不允许 1 允许
     */
    public static void setAllowWechatLoginState(int wechatLoginState) {
        editor.putBoolean("wechatLoginAllow", wechatLoginState == 1);
        editor.apply();
    }

    /**
     * 设置Dialog权限请求标识
     *
     * @param key
     */
    public static void setAuthorityState(String key) {
        editor.putBoolean(key, true);
        editor.apply();
    }

    public static void setDevid(String id) {
        editor.putString("devid", id);
        editor.apply();
    }

    public static void setName(String name) {
        editor.putString("name", name);
        editor.apply();
    }

    public static void setOAID(String oaid) {
        editor.putString("oaid", oaid);
        editor.apply();
    }

    /**
     * 本地储存支付订单
     *
     * @param uid
     * @param bean
     */
    public static void setPayOrder(String uid, PayBean bean) {
        // Orders without an order number are skipped, since that number is the map key. An
        // existing entry with the same number is replaced and keeps its place in insertion order.
        if (bean == null || bean.getOut_trade_no() == null) {
            return;
        }
        LinkedHashMap<String, PayBean> payOrder = getPayOrder(uid);
        payOrder.put(bean.getOut_trade_no(), bean);
        editor.putString("xj_" + uid + "payOrder", SerializationUtil.getSerializationString(payOrder));
        editor.apply();
    }

    public static void setPermissionStatus(boolean state) {
        editor.putBoolean("permissionStatus", state);
        editor.apply();
    }

    public static void setPhoneLogin(String token, UserBean data) {
        if (data == null || data.getUid() == null) {
            return;
        }
        // Replaces whatever was stored under the token rather than merging with it.
        LinkedHashMap<String, UserBean> userBeans = new LinkedHashMap<>();
        userBeans.put(token, data);
        editor.putString(token, SerializationUtil.getSerializationString(userBeans));
        editor.apply();
    }

    public static void setPhoneLoginData(String uid, String remark) {
        LinkedHashMap<String, String> phoneLoginData = getPhoneLoginData();
        // Adds or replaces the remark for uid in the single shared map.
        phoneLoginData.put(uid, remark);
        editor.putString("phoneLoginData", SerializationUtil.getSerializationString(phoneLoginData));
        editor.apply();
    }

    public static void setToken(String token) {
        editor.putString("token", token);
        editor.apply();
    }

}
