/*
 * Keeps saved account names and passwords, most recent first, as one JSON array string under a
 * single SharedPreferences key. getLocalAccountList parses the whole list on every call.
 * setCurrentAccount reads the list, moves the account to the front and rewrites all of it. Both
 * methods are synchronized on the shared singleton, so calls on it do not interleave.
 */
package com.fenmevel.core.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenmevel.core.model.AccountInfo;
import com.fenmevel.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地保存的账号列表（账号登录、账号注册成功后写入）。列表以 JSON 存在 SharedPreferences 里，
 * 第一项是当前账号。
 */
public class SDKLoginCredentialsImpl {

    private static final String SP_NAME = "yl_login_credentials";
    private static final String KEY_ACCOUNT_LIST = "account_list";

    private static SDKLoginCredentialsImpl instance;

    private Context mContext;

    private SDKLoginCredentialsImpl() {
    }

    /**
     * 每次调用都换成传入的 Application，保证读写的是当前应用的存储。
     */
    public static synchronized SDKLoginCredentialsImpl getInstance(Context context) {
        if (instance == null) {
            instance = new SDKLoginCredentialsImpl();
        }
        // Replaced on every call, so a non-null context must be passed before either list method
        // runs.
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 最近登录的账号在前，没有记录时返回空列表。
     */
    public synchronized List<AccountInfo> getLocalAccountList() {
        String json = getPreferences().getString(KEY_ACCOUNT_LIST, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // If parsing yields null, an empty list is returned, as when nothing is stored.
        AccountInfo[] accounts = Utils.fromJson(json, AccountInfo[].class);
        if (accounts == null) {
            return new ArrayList<>();
        }
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
        // setCurrentAccount removes and inserts entries.
        return new ArrayList<>(Arrays.asList(accounts));
    }

    /**
     * 把账号设为当前账号：已有同名记录时先移除，再放到列表最前面（密码以最新的为准）。
     */
    public synchronized void setCurrentAccount(String account, String password) {
        List<AccountInfo> list = getLocalAccountList();
        // Walks backwards so that removing index i does not shift entries not yet checked, and
        // every entry with the same name is removed. For [a, b, a] and account a, indexes 2 and 0
        // are removed, leaving [b], and the result is [a, b].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (account.equals(list.get(i).getName())) {
                list.remove(i);
            }
        }
        AccountInfo info = new AccountInfo();
        info.setName(account);
        info.setPassword(password);
        list.add(0, info);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new string, so an immediate getLocalAccountList sees it.
        getPreferences().edit().putString(KEY_ACCOUNT_LIST, Utils.toJson(list)).apply();
    }
}
