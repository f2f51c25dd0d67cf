/*
 * Wraps one private SharedPreferences file with typed accessors. The account is stored as Gson
 * json. Pending pay orders are stored as a JSON array string that is decoded, changed and encoded
 * again on each update. Every write uses apply, so the in-memory value changes at once and the
 * disk write happens in the background. The pay-order methods are synchronized on the class, so
 * their read-modify-write steps cannot interleave across threads.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenmevel.core.model.AccountInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 自己的本地存储，所有数据都在同一个文件 yl_sdk_data 中。
 */
public class YLSharePreferences {

    private static final String SP_NAME = "yl_sdk_data";

    private static final String KEY_PRIVACY_AGREEMENT = "yl_privacy_agreement";
    private static final String KEY_USER_BEAN = "yl_user_bean";
    private static final String KEY_ACCOUNT = "yl_account";
    private static final String KEY_NOTICE_TIP = "yl_notice_tip";
    private static final String KEY_PAY_ORDER = "yl_pay_order";

    private static SharedPreferences getSp(Context context) {
        // A null context throws NullPointerException here, and none of the accessors catch it.
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void save(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * 以 long 保存，getLong 读取同一类型。
     */
    public static void save(Context context, String key, long value) {
        // Reading a long key with get, or a string key with getLong, throws ClassCastException, so
        // each key must keep one type.
        getSp(context).edit().putLong(key, value).apply();
    }

    /**
     * 没有保存过时返回 0。
     */
    public static long getLong(Context context, String key) {
        return getSp(context).getLong(key, 0L);
    }

    /**
     * 是否已同意隐私协议，默认未同意。
     */
    public static boolean isPrivacyAgreement(Context context) {
        return getSp(context).getBoolean(KEY_PRIVACY_AGREEMENT, false);
    }

    public static void setPrivacyAgreement(Context context, boolean agree) {
        getSp(context).edit().putBoolean(KEY_PRIVACY_AGREEMENT, agree).apply();
    }

    /**
     * 登录用户的 json（Utils.toJson(UserBean)），没有时返回 ""。
     */
    public static String getUserBean(Context context) {
        return getSp(context).getString(KEY_USER_BEAN, "");
    }

    /**
     * 传 "" 即清除已保存的用户。
     */
    public static void saveUserBean(Context context, String userBeanJson) {
        getSp(context).edit().putString(KEY_USER_BEAN, userBeanJson).apply();
    }

    /**
     * 保存的账号密码，没有时返回 null。
     */
    public static AccountInfo getAccount(Context context) {
        String json = getSp(context).getString(KEY_ACCOUNT, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Malformed json makes Gson throw here, and it is not caught.
        return Utils.fromJson(json, AccountInfo.class);
    }

    public static void saveAccount(Context context, AccountInfo accountInfo) {
        getSp(context).edit().putString(KEY_ACCOUNT, Utils.toJson(accountInfo)).apply();
    }

    /**
     * 公告“今日不再提示”的日期（yyyy_MM_dd），没有时返回 ""。
     */
    public static String getNoticeTip(Context context) {
        return getSp(context).getString(KEY_NOTICE_TIP, "");
    }

    public static void saveNoticeTip(Context context, String date) {
        getSp(context).edit().putString(KEY_NOTICE_TIP, date).apply();
    }

    /**
     * 还未确认支付结果的订单号（out_trade_no），按加入顺序；没有时返回空列表。
     */
    public static synchronized List<String> getPayOrder(Context context) {
        List<String> list = new ArrayList<>();
        String json = getSp(context).getString(KEY_PAY_ORDER, "");
        // An empty or missing value gives an empty, modifiable list, so addPayOrder can append to
        // it.
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            LogUtil.e("getPayOrder", e);
        }
        return list;
    }

    /**
     * 下单后保存订单号，已存在时不重复加入。
     */
    public static synchronized void addPayOrder(Context context, String outTradeNo) {
        List<String> list = getPayOrder(context);
        // An id that is already present leaves storage untouched; for example, adding "A" twice
        // stores ["A"].
        if (TextUtils.isEmpty(outTradeNo) || list.contains(outTradeNo)) {
            return;
        }
        list.add(outTradeNo);
        savePayOrder(context, list);
    }

    /**
     * 支付结果确认后移除订单号。
     */
    public static synchronized void removePayOrder(Context context, String outTradeNo) {
        List<String> list = getPayOrder(context);
        // List.remove(Object) drops only the first match and reports whether it found one, so
        // nothing is written when the id is absent.
        if (list.remove(outTradeNo)) {
            savePayOrder(context, list);
        }
    }

    private static void savePayOrder(Context context, List<String> list) {
        // A JSONArray built from the list writes strings with JSON escaping, so ids that contain
        // quotes or commas read back unchanged through getPayOrder.
        getSp(context).edit().putString(KEY_PAY_ORDER, new JSONArray(list).toString()).apply();
    }
}
