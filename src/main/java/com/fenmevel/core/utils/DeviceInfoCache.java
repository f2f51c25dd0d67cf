/*
 * Caches four device identifiers (OAID, IMEI, Android ID and a derived devid) in volatile static
 * fields mirrored in YLSharePreferences. Values are handed out only once YLSharePreferences
 * reports privacy agreement. Fields are loaded from storage once, on first use.
 * initAfterPrivacyConsent then fills an empty Android ID and IMEI a single time, and
 * refreshOaidAsyncAfterPrivacyConsent fetches OAID once on a background thread. Writes, devid
 * recomputation and persistence run under LOCK, while getters read the volatile fields without
 * locking; onPrivacyAgreementAccepted runs the two steps in that order, and atomic counters feed
 * log summaries.
 */
package com.fenmevel.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 设备信息缓存：
 * 1) 同步初始化只采集 android_id/imei 并计算 devid，不同步等待 oaid
 * 2) 任意时机 refreshOaidAsyncAfterPrivacyConsent：隐私同意后异步刷新 oaid（加锁）
 * 3) 提供获取接口：获取 oaid/imei/android_id/devid 任一可用
 */
public final class DeviceInfoCache {
    private static final String TAG = "DeviceInfoCache";

    private static final String KEY_CACHE_OAID = "yl_cache_oaid";
    private static final String KEY_CACHE_IMEI = "yl_cache_imei";
    private static final String KEY_CACHE_ANDROID_ID = "yl_cache_android_id";
    private static final String KEY_CACHE_DEVID = "yl_cache_devid";

    /**
     * Guards the storage load and every compound update of the four fields plus persistLocked, so
     * devid matches the values it was picked from when written.
     */
    private static final Object LOCK = new Object();
    /**
     * Set before the first sync init does its work and never cleared. Later calls are skipped even
     * if that first run found every identifier empty.
     */
    private static final AtomicBoolean SYNC_INIT_DONE = new AtomicBoolean(false);
    private static final AtomicBoolean OAID_REFRESHING = new AtomicBoolean(false);
    /**
     * One-shot and never cleared, so at most one OAID refresh thread starts while the class stays
     * loaded.
     */
    private static final AtomicBoolean OAID_ASYNC_TRIGGERED = new AtomicBoolean(false);

    /**
     * These counters only feed buildStatsSummary and the log lines.
     */
    private static final AtomicInteger INIT_INVOCATION_COUNT = new AtomicInteger(0);
    private static final AtomicInteger INIT_SKIP_COUNT = new AtomicInteger(0);
    private static final AtomicInteger ASYNC_INVOCATION_COUNT = new AtomicInteger(0);
    private static final AtomicInteger ASYNC_SKIP_COUNT = new AtomicInteger(0);
    private static final AtomicInteger RAW_OAID_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger RAW_IMEI_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger RAW_ANDROID_ID_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger CACHE_OAID_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger CACHE_IMEI_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger CACHE_ANDROID_ID_READ_COUNT = new AtomicInteger(0);
    private static final AtomicInteger CACHE_DEVID_READ_COUNT = new AtomicInteger(0);

    /**
     * Volatile so a getter on another thread sees the fields written under LOCK once it observes
     * sLoadedFromStorage as true.
     */
    private static volatile boolean sLoadedFromStorage = false;
    private static volatile String sOaid = "";
    private static volatile String sImei = "";
    private static volatile String sAndroidId = "";
    private static volatile String sDevid = "";

    private DeviceInfoCache() {
    }

    /**
     * Produces one line such as
     * "initInvoke=1,initSkip=0,...,cacheRead(oaid/imei/androidId/devid)=3/0/1/5".
     */
    public static String buildStatsSummary() {
        return "initInvoke=" + INIT_INVOCATION_COUNT.get()
                + ",initSkip=" + INIT_SKIP_COUNT.get()
                + ",asyncInvoke=" + ASYNC_INVOCATION_COUNT.get()
                + ",asyncSkip=" + ASYNC_SKIP_COUNT.get()
                + ",rawOaid=" + RAW_OAID_READ_COUNT.get()
                + ",rawImei=" + RAW_IMEI_READ_COUNT.get()
                + ",rawAndroidId=" + RAW_ANDROID_ID_READ_COUNT.get()
                + ",cacheRead(oaid/imei/androidId/devid)="
                + CACHE_OAID_READ_COUNT.get() + "/"
                + CACHE_IMEI_READ_COUNT.get() + "/"
                + CACHE_ANDROID_ID_READ_COUNT.get() + "/"
                + CACHE_DEVID_READ_COUNT.get();
    }

    /**
     * Double-checked load: the volatile flag gives a lock-free fast path, and the second check
     * inside LOCK stops two first callers from both reading storage. The flag is set only after
     * all four fields are assigned, so a reader that sees it true also sees the loaded values.
     * Stored nulls become "".
     */
    private static void ensureLoadedFromStorage(Context context) {
        if (sLoadedFromStorage) {
            return;
        }
        synchronized (LOCK) {
            if (sLoadedFromStorage) {
                return;
            }
            sOaid = nonNull(YLSharePreferences.get(context, KEY_CACHE_OAID, ""));
            sImei = nonNull(YLSharePreferences.get(context, KEY_CACHE_IMEI, ""));
            sAndroidId = nonNull(YLSharePreferences.get(context, KEY_CACHE_ANDROID_ID, ""));
            sDevid = nonNull(YLSharePreferences.get(context, KEY_CACHE_DEVID, ""));
            sLoadedFromStorage = true;
            logTimeline("storage_loaded", "oaid=" + mask(sOaid) + ",imei=" + mask(sImei) + ",androidId=" + mask(sAndroidId));
        }
    }

    public static String getAndroidId() {
        // The no-argument getters pass Utils.getContext(); getAppContext applies the same fallback
        // when given null.
        return getAndroidId(Utils.getContext());
    }

    public static String getAndroidId(Context context) {
        // Counted on every call, including those answered with "" for a missing context or no
        // consent. With consent, this returns the cached value and never reads the device.
        CACHE_ANDROID_ID_READ_COUNT.incrementAndGet();
        Context appContext = getAppContext(context);
        if (appContext == null || !hasPrivacyConsent(appContext)) {
            return "";
        }
        ensureLoadedFromStorage(appContext);
        return nonNull(sAndroidId);
    }

    private static Context getAppContext(Context context) {
        // Keeps only the application context, so no activity is held through static state.
        if (context != null) {
            return context.getApplicationContext();
        }
        Context globalContext = Utils.getContext();
        return globalContext == null ? null : globalContext.getApplicationContext();
    }

    public static String getDevid() {
        return getDevid(Utils.getContext());
    }

    public static String getDevid(Context context) {
        CACHE_DEVID_READ_COUNT.incrementAndGet();
        Context appContext = getAppContext(context);
        if (appContext == null || !hasPrivacyConsent(appContext)) {
            return "";
        }
        ensureLoadedFromStorage(appContext);
        return nonNull(sDevid);
    }

    public static String getImei() {
        return getImei(Utils.getContext());
    }

    public static String getImei(Context context) {
        CACHE_IMEI_READ_COUNT.incrementAndGet();
        Context appContext = getAppContext(context);
        if (appContext == null || !hasPrivacyConsent(appContext)) {
            return "";
        }
        ensureLoadedFromStorage(appContext);
        return nonNull(sImei);
    }

    public static String getOaid() {
        return getOaid(Utils.getContext());
    }

    public static String getOaid(Context context) {
        CACHE_OAID_READ_COUNT.incrementAndGet();
        Context appContext = getAppContext(context);
        if (appContext == null || !hasPrivacyConsent(appContext)) {
            return "";
        }
        ensureLoadedFromStorage(appContext);
        return nonNull(sOaid);
    }

    private static boolean hasAnyCacheValue() {
        // True when at least one of the four cached fields is non-empty.
        return !TextUtils.isEmpty(sOaid)
                || !TextUtils.isEmpty(sImei)
                || !TextUtils.isEmpty(sAndroidId)
                || !TextUtils.isEmpty(sDevid);
    }

    private static boolean hasPrivacyConsent(Context context) {
        return YLSharePreferences.isPrivacyAgreement(context);
    }

    public static void initAfterPrivacyConsent(Context context) {
        INIT_INVOCATION_COUNT.incrementAndGet();
        Context appContext = getAppContext(context);
        // Calls made before consent return without consuming the one-shot flag, so they can be
        // repeated after agreement.
        if (appContext == null || !hasPrivacyConsent(appContext)) {
            logTimeline("sync_init_blocked", "context null or privacy not agreed");
            return;
        }
        if (!SYNC_INIT_DONE.compareAndSet(false, true)) {
            INIT_SKIP_COUNT.incrementAndGet();
            logTimeline("sync_init_skipped", "already initialized once");
            return;
        }
        logTimeline("sync_init_start", "load cache and collect sync ids");

        // Storage is loaded first, so persisted values win; only fields that are still empty are
        // filled from the raw readers.
        ensureLoadedFromStorage(appContext);
        synchronized (LOCK) {
            boolean changed = false;
            // changed becomes true whenever the field was empty, even if the raw read also returns
            // "", so storage may be rewritten with the same values.
            if (TextUtils.isEmpty(sAndroidId)) {
                sAndroidId = nonNull(Utils.getRawAndroidID(appContext));
                changed = true;
            }
            if (TextUtils.isEmpty(sImei)) {
                sImei = nonNull(Utils.getRawIMEI(appContext));
                changed = true;
            }

            // If no OAID is cached yet, devid falls back to IMEI or Android ID here and is
            // replaced once the async OAID arrives.
            String devid = pickDevid(sOaid, sImei, sAndroidId);
            if (!TextUtils.equals(sDevid, devid)) {
                sDevid = devid;
                changed = true;
            }

            if (changed) {
                persistLocked(appContext);
            }
        }
        // The logged value is hasAnyCacheValue(), whether any of the four ids is non-empty, not
        // the local changed flag.
        logTimeline("sync_init_done", "changed=" + hasAnyCacheValue());
    }

    private static void logStats(String stage) {
        LogUtil.i(TAG, "[stats] " + stage + " | " + buildStatsSummary());
    }

    private static void logTimeline(String stage, String detail) {
        LogUtil.i(TAG, "[timeline] " + stage + " | " + detail);
    }

    /**
     * Examples: "abcdef" gives "ab***ef(len=6)", "abcd" gives "len=4", and null or "" gives
     * "empty".
     */
    private static String mask(String value) {
        if (TextUtils.isEmpty(value)) {
            return "empty";
        }
        int len = value.length();
        if (len <= 4) {
            return "len=" + len;
        }
        return value.substring(0, 2) + "***" + value.substring(len - 2) + "(len=" + len + ")";
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public static void onPrivacyAgreementAccepted(Context context) {
        logTimeline("privacy_accepted", "trigger init and async refresh");
        // Init runs first so the sync ids are cached before the OAID thread starts. Each step has
        // its own one-shot guard, so repeat calls only raise skip counters.
        initAfterPrivacyConsent(context);
        refreshOaidAsyncAfterPrivacyConsent(context);
        logStats("after_privacy_accepted");
    }

    /**
     * Counts raw reads reported by other code; type must be exactly "oaid", "imei" or "androidId",
     * and anything else returns without counting or logging. The first report per type logs info,
     * and later ones warn with the running count.
     */
    public static void onRawCollectionAttempt(String type, String source) {
        int count = 0;
        if ("oaid".equals(type)) {
            count = RAW_OAID_READ_COUNT.incrementAndGet();
        } else if ("imei".equals(type)) {
            count = RAW_IMEI_READ_COUNT.incrementAndGet();
        } else if ("androidId".equals(type)) {
            count = RAW_ANDROID_ID_READ_COUNT.incrementAndGet();
        } else {
            return;
        }
        if (count > 1) {
            LogUtil.w(TAG, "[dedupe] duplicate raw collect type=" + type + ",count=" + count + ",source=" + source);
        } else {
            LogUtil.i(TAG, "[dedupe] first raw collect type=" + type + ",source=" + source);
        }
    }

    /**
     * Both callers hold LOCK; all four fields are written every time, with null stored as "".
     */
    private static void persistLocked(Context context) {
        YLSharePreferences.save(context, KEY_CACHE_OAID, nonNull(sOaid));
        YLSharePreferences.save(context, KEY_CACHE_IMEI, nonNull(sImei));
        YLSharePreferences.save(context, KEY_CACHE_ANDROID_ID, nonNull(sAndroidId));
        YLSharePreferences.save(context, KEY_CACHE_DEVID, nonNull(sDevid));
    }

    /**
     * Priority is OAID, then IMEI, then Android ID. For example ("", "", "a1b2") gives "a1b2", and
     * once OAID "x9" is cached the same call gives "x9".
     */
    private static String pickDevid(String oaid, String imei, String androidId) {
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return "";
    }

    public static void refreshOaidAsyncAfterPrivacyConsent(Context context) {
        ASYNC_INVOCATION_COUNT.incrementAndGet();
        final Context appContext = getAppContext(context);
        if (appContext == null || !hasPrivacyConsent(appContext)) {
            logTimeline("oaid_async_blocked", "context null or privacy not agreed");
            return;
        }
        // Loaded before the one-shot check, so an OAID already in storage reaches the getters even
        // when this refresh is skipped.
        ensureLoadedFromStorage(appContext);
        if (!OAID_ASYNC_TRIGGERED.compareAndSet(false, true)) {
            ASYNC_SKIP_COUNT.incrementAndGet();
            logTimeline("oaid_async_skipped", "already triggered");
            return;
        }
        if (!OAID_REFRESHING.compareAndSet(false, true)) {
            ASYNC_SKIP_COUNT.incrementAndGet();
            logTimeline("oaid_async_skipped", "refresh thread already running");
            return;
        }
        logTimeline("oaid_async_start", "start async oaid collection");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String oaid = nonNull(Utils.getRawOAID(appContext));
                    // An empty OAID leaves the cache and storage untouched.
                    if (!TextUtils.isEmpty(oaid)) {
                        synchronized (LOCK) {
                            boolean updated = false;
                            if (!TextUtils.equals(sOaid, oaid)) {
                                sOaid = oaid;
                                updated = true;
                            }
                            String devid = pickDevid(sOaid, sImei, sAndroidId);
                            if (!TextUtils.equals(sDevid, devid)) {
                                sDevid = devid;
                                updated = true;
                            }
                            if (updated) {
                                persistLocked(appContext);
                            }
                        }
                        // Logged as updated=true whenever a non-empty OAID was read, even if it
                        // matched the cached one.
                        logTimeline("oaid_async_done", "updated=true");
                    } else {
                        logTimeline("oaid_async_done", "updated=false, empty oaid");
                    }
                } finally {
                    // Runs even if the raw read throws, so the refreshing flag is cleared and
                    // stats are logged before the exception ends the thread.
                    OAID_REFRESHING.set(false);
                    logStats("oaid_async_finally");
                }
            }
        }, "yl-oaid-refresh").start();
    }
}
