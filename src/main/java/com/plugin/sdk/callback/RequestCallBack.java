/*
 * Adapts a Retrofit ResponseBody callback to the SDK's pair of listeners. Transport failures and
 * unusable bodies go to BaseOnDetailListener.onFailure with this object's request code. A body
 * whose "code" is 200 passes its "result" string to BaseBeanCallBack.onSuccess. Other server codes
 * forward that code and "msg", and parse errors fall back to the fixed network-error message.
 */
package com.plugin.sdk.callback;

import com.plugin.sdk.base.BaseBeanCallBack;
import com.plugin.sdk.base.BaseOnDetailListener;
import com.plugin.sdk.utils.LogUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * requestCode is the caller's request id. It is passed back as the first argument of onFailure so
 * listeners can route the error.
 */
public class RequestCallBack implements Callback<ResponseBody> {

    private final String ERROR_MESSAGE = "网络错误，请稍后重试";
    private final BaseOnDetailListener baseOnDetailListener;
    private final BaseBeanCallBack baseBeanCallBack;

    private int requestCode;

    public RequestCallBack(int requestCode, BaseOnDetailListener baseOnDetailListener, BaseBeanCallBack baseBeanCallBack) {

        this.requestCode = requestCode;
        this.baseOnDetailListener = baseOnDetailListener;
        this.baseBeanCallBack = baseBeanCallBack;
    }

    /**
     * Reads the whole body as a string. Any exception during the read, including one from a null
     * body, leaves the empty string. Text shorter than 5 characters is treated as no body and
     * returns null.
     */
    private String getJsonData(Response<ResponseBody> response) {

        String data = "";
        try {
            data = response.body().string();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data == null || data.length() < 5) {
            return null;
        }

        return data;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {

        // Transport errors always carry code -1 and a hint to check the network permission
        // appended to the exception message.
        baseOnDetailListener.onFailure(requestCode, -1, t.getMessage() + "\n请确认网络权限是否打开，授权后重新打开应用");
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

        String data = getJsonData(response);

        LogUtil.d("response %s", data);

        // Repeats getJsonData's length test, so a null body and a very short one both end here
        // with code -1.
        if (data == null || data.length() < 5) {
            baseOnDetailListener.onFailure(requestCode, -1, ERROR_MESSAGE);
            return;
        }

        // For request code 5001 a usable body is only logged, and neither listener is called.
        if (requestCode == 5001) {
            return;
        }

        JSONObject dataJson;
        // The server's code. It stays -1 if the body has no integer "code".
        int code = -1;
        try {

            dataJson = new JSONObject(data);
            LogUtil.d("data:%s", dataJson.toString());

            // getInt throws when "code" is missing or not numeric, so the catch reports -1. If
            // "code" is read but "result" or "msg" is missing, the catch reports that server code
            // with the fixed message. For example, {"code":200,"result":"x"} gives onSuccess("x"),
            // while {"code":401,"msg":"m"} gives onFailure(requestCode, 401, "m").
            code = dataJson.getInt("code");

            if (code == 200) {
                String result = dataJson.getString("result");
                baseBeanCallBack.onSuccess(result);
            } else {
                baseOnDetailListener.onFailure(requestCode, code, dataJson.getString("msg"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            baseOnDetailListener.onFailure(requestCode, code, ERROR_MESSAGE);
        }
    }
}
