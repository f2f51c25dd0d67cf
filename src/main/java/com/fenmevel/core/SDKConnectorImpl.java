/*
 * Sends every SDK server request. Each public method picks a base URL, builds a map of common
 * fields plus its own pairs, and passes it to post. post encrypts the map into one form field and
 * enqueues the request on a shared OkHttpClient. The reply is parsed with Gson as a BaseBean whose
 * result has the type each method names. deliver then hands the outcome, tagged with the request
 * path, to the callback on the main looper. The base URL depends on whether YLManager already
 * holds a PackageDetailBean, so activation switches all later requests to the domains it returned.
 */
package com.fenmevel.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenmevel.core.base.CommonConnector;
import com.fenmevel.core.enums.DriveEnum;
import com.fenmevel.core.enums.VerifyEnum;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.model.PackageDetailBean;
import com.fenmevel.core.model.PayBean;
import com.fenmevel.core.model.PayResultBean;
import com.fenmevel.core.model.ProtocolBean;
import com.fenmevel.core.model.RandomAccountBean;
import com.fenmevel.core.model.UserBean;
import com.fenmevel.core.model.VoucherItem;
import com.fenmevel.core.network.callback.RequestCallback;
import com.fenmevel.core.service.BaseService;
import com.fenmevel.core.utils.DeviceInfoCache;
import com.fenmevel.core.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.plugin.sdk.utils.RSAUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK 服务器接口。参数经 RSAUtil 加密后以表单字段 data 提交，回复为 {"code":..,"msg":..,"result":..}。
 * 回调都在主线程，请求失败（网络错误或无法解析）时结果为 null。
 */
public class SDKConnectorImpl implements CommonConnector {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SDKConnectorImpl instance;

    /**
     * A single client serves every request, so all of them share its connection pool and
     * dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks run there even though OkHttp calls back on its own
     * threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    // BaseChannle 通过反射调用
    private SDKConnectorImpl() {
    }

    public static SDKConnectorImpl getInstance() {
        // The check and the creation both happen under the class lock, so two threads racing here
        // still get one instance.
        synchronized (SDKConnectorImpl.class) {
            if (instance == null) {
                instance = new SDKConnectorImpl();
            }
        }
        return instance;
    }

    /**
     * 激活前使用配置文件中的域名，激活后使用激活接口返回的域名
     */
    private String sdkUrl() {
        return YLManager.getInstance().getPackageDetailBean() == null ? BaseService.SDK_DOMAIN : YLManager.getInstance().getSDKUrl();
    }

    /**
     * Same switch as sdkUrl, used for pay/order and pay/result.
     */
    private String payUrl() {
        return YLManager.getInstance().getPackageDetailBean() == null ? BaseService.PAY_DOMAIN : YLManager.getInstance().getPayUrl();
    }

    /**
     * Same switch again, used only by reportedData.
     */
    private String reportUrl() {
        return YLManager.getInstance().getPackageDetailBean() == null ? BaseService.REPORT_DOMAIN : YLManager.getInstance().getReportUrl();
    }

    /**
     * 公共参数加上 key, value, key, value ... 形式的业务参数
     */
    private HashMap<String, Object> params(Object... kv) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("gameid", Utils.getMeteData(SDKConfig.YL_GAME_ID));
        map.put("pkgid", Utils.getMeteData(SDKConfig.YL_PKG_ID));
        map.put("pkgbnd", Utils.getContext().getPackageName());
        map.put("sdkver", SDKConfig.sdk_version);
        // kv is read in pairs, so it must have an even length with a String at each even index; an
        // odd count throws ArrayIndexOutOfBoundsException. A pair whose key matches a common field
        // replaces that field; for example, params("sdkver", 2) sends 2.
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * 需要登录的接口带上当前用户的 uid 和 token
     */
    private HashMap<String, Object> userParams(Object... kv) {
        HashMap<String, Object> map = params(kv);
        UserBean user = YLManager.getInstance().getUserBean();
        // Without a logged-in user the request goes out with no uid or token. These two are put
        // after kv, so they override any uid or token the caller passed.
        if (user != null) {
            map.put("uid", user.getUid());
            map.put("token", user.getToken());
        }
        return map;
    }

    /**
     * 后台线程发送请求。unwrap 为 true 时只回调 code 200 的 result，否则回调整个 BaseBean。
     */
    private void post(String baseUrl, final String path, HashMap<String, Object> params, final Type resultType,
                      final boolean unwrap, final RequestCallback callback) {
        // The whole map, common fields included, travels encrypted inside the single data field.
        FormBody body = new FormBody.Builder().add("data", RSAUtil.getEncryptionMap(params)).build();
        // The path is appended directly, so each base URL has to end with a slash.
        Request request = new Request.Builder().url(baseUrl + path).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure reaches the callback as a null result.
                deliver(path, null, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result = null;
                try {
                    // Gson builds BaseBean<resultType> at runtime, so for activateGame the result
                    // field is parsed as a PackageDetailBean. onResponse also runs for HTTP error
                    // statuses, and their bodies are parsed the same way.
                    BaseBean<?> bean = gson.fromJson(response.body().string(),
                            TypeToken.getParameterized(BaseBean.class, resultType).getType());
                    if (!unwrap) {
                        // Without unwrap the caller gets the bean whatever its code, and has to
                        // check getCode itself.
                        result = bean;
                    } else if (bean != null && bean.getCode() == 200) {
                        // With unwrap, any code other than 200 leaves the result null.
                        result = bean.getResult();
                    }
                } catch (Exception e) {
                    // A body that fails to parse is only printed, and the callback then gets null.
                    e.printStackTrace();
                } finally {
                    // Closed in finally so the response is released even when parsing throws.
                    response.close();
                }
                deliver(path, result, callback);
            }
        });
    }

    private void deliver(final String flag, final Object result, final RequestCallback callback) {
        if (callback != null) {
            // The path is passed as the flag, so one callback can tell which request finished.
            // With a null callback nothing is posted at all.
            handler.post(() -> callback.onRequestFinished(flag, result));
        }
    }

    /**
     * 激活，返回包配置
     */
    public void activateGame(Activity activity, RequestCallback<PackageDetailBean> callback) {
        // Unwrapped, so the callback gets the PackageDetailBean itself, or null on any failure.
        post(sdkUrl(), "sdk/activate", params("devid", DeviceInfoCache.getDevid()), PackageDetailBean.class, true, callback);
    }

    /**
     * 获取用户协议与隐私政策地址
     */
    public void inited(Activity activity, RequestCallback<ProtocolBean> callback) {
        post(sdkUrl(), "sdk/inited", params(), ProtocolBean.class, true, callback);
    }

    public void getRandomAccount(Activity activity, RequestCallback callback) {
        post(sdkUrl(), "user/random", params(), RandomAccountBean.class, true, callback);
    }

    public void registerByAccount(Context context, String account, String password, RequestCallback callback) {
        // Register and login send the same field names and keep the whole BaseBean, so a server
        // error code and message reach the caller.
        post(sdkUrl(), "user/register", params("username", account, "password", password), UserBean.class, false, callback);
    }

    public void login(Context context, String account, String password, RequestCallback callback) {
        post(sdkUrl(), "user/login", params("username", account, "password", password), UserBean.class, false, callback);
    }

    /**
     * 调用方传入的是保存的 token 和 uid
     */
    public void autoLogin(Context context, String token, String uid, RequestCallback callback) {
        // Sent under the same keys userParams uses, but the values come from the caller, not from
        // the stored user.
        post(sdkUrl(), "user/autologin", params("token", token, "uid", uid), UserBean.class, false, callback);
    }

    public void loginAndRegWithPhone(String phone, String verify, RequestCallback callback) {
        post(sdkUrl(), "user/phonelogin", params("phone", phone, "code", verify), UserBean.class, false, callback);
    }

    public void loginWithWeChat(String code, RequestCallback callback) {
        post(sdkUrl(), "user/wechat", params("code", code), UserBean.class, false, callback);
    }

    public void loginWithDouyin(String code, RequestCallback callback) {
        post(sdkUrl(), "user/douyin", params("code", code), UserBean.class, false, callback);
    }

    /**
     * 发送短信验证码，target 为手机号
     */
    public void getVerificationCode(DriveEnum driveEnum, VerifyEnum verifyEnum, String target, RequestCallback<BaseBean> callback) {
        // The enum constant names are sent as text, so renaming a DriveEnum or VerifyEnum constant
        // changes what the server receives.
        post(sdkUrl(), "sms/send", params("phone", target, "drive", driveEnum.name(), "type", verifyEnum.name()),
                Object.class, false, callback);
    }

    /**
     * 调用方按 (phone, password, code) 顺序传入
     */
    public void findPasswordByVerify(String phone, String password, String code, RequestCallback<BaseBean> callback) {
        post(sdkUrl(), "user/findpwd", params("phone", phone, "password", password, "code", code), Object.class, false, callback);
    }

    public void realNameVerify(String realName, String idCard, String uid, String token, RequestCallback callback) {
        // Uses params rather than userParams, so uid and token are exactly the ones passed in.
        post(sdkUrl(), "user/realname", params("realname", realName, "idcard", idCard, "uid", uid, "token", token),
                UserBean.class, false, callback);
    }

    public void bindPhone(String phone, String verify, RequestCallback<BaseBean> callback) {
        post(sdkUrl(), "user/bindphone", userParams("phone", phone, "code", verify), Object.class, false, callback);
    }

    public void unbindPhone(String phone, String verify, RequestCallback<BaseBean> callback) {
        post(sdkUrl(), "user/unbindphone", userParams("phone", phone, "code", verify), Object.class, false, callback);
    }

    /**
     * 调用方按 (uid, 旧密码, 新密码, token) 顺序传入
     */
    public void resetPassword(String uid, String oldPassword, String newPassword, String token, RequestCallback<BaseBean<UserBean>> callback) {
        post(sdkUrl(), "user/resetpwd", params("uid", uid, "oldpwd", oldPassword, "newpwd", newPassword, "token", token),
                UserBean.class, false, callback);
    }

    public void userVoucherList(RequestCallback<List<VoucherItem>> callback) {
        // A List type is built at runtime so the result parses as a list of VoucherItem.
        post(sdkUrl(), "user/vouchers", userParams(), TypeToken.getParameterized(List.class, VoucherItem.class).getType(),
                true, callback);
    }

    public void cancleAccount(RequestCallback callback) {
        post(sdkUrl(), "user/cancel", userParams(), Object.class, false, callback);
    }

    public void getPayOrder(YLPayParams payParams, RequestCallback callback) {
        // Sent to the pay domain. Price goes out in fen as the game set it, and the game's own
        // order number goes out as cp_order_id.
        post(payUrl(), "pay/order", userParams("price", payParams.getPrice(), "product_id", payParams.getProductId(),
                "product_name", payParams.getProductName(), "product_desc", payParams.getProductDesc(),
                "role_id", payParams.getRoleId(), "role_name", payParams.getRoleName(), "role_level", payParams.getRoleLevel(),
                "server_id", payParams.getServerId(), "server_name", payParams.getServerName(),
                "cp_order_id", payParams.getOrderID(), "extension", payParams.getExtension()), PayBean.class, false, callback);
    }

    public void getPayResult(String payOrder, RequestCallback<BaseBean<PayResultBean>> callback) {
        // payOrder is sent under the key order. The caller gets the whole bean and checks its
        // code.
        post(payUrl(), "pay/result", userParams("order", payOrder), PayResultBean.class, false, callback);
    }

    /**
     * 上报角色数据，不回调
     */
    public void submitData(YLUserExtraData extraData) {
        // The role is sent as the text of extraData.toString(). With no callback, a failure goes
        // unnoticed.
        post(sdkUrl(), "role/submit", userParams("role", extraData.toString()), Object.class, false, null);
    }

    /**
     * 事件上报，不回调
     */
    @Override
    public void reportedData(String type, String data, String id) {
        // Fire-and-forget like submitData, but sent to the report domain.
        post(reportUrl(), "report/event", userParams("type", type, "data", data, "id", id), Object.class, false, null);
    }
}
