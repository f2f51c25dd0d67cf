/*
 * Turns a raw request result into typed hooks for subclasses. onRequestFinished first records the
 * request flag, which getFlag then returns. A null result shows the network-error toast and skips
 * both onSuccess and onFailed. A non-null result goes to onSuccess when its code is 200 and to
 * onFailed for any other code. onResult then runs last in every case, with the same result, null
 * included.
 */
package com.fenmevel.core.network.callback;

import android.content.Context;

import com.fenmevel.core.common.ResLoader;
import com.fenmevel.core.model.BaseBean;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.Utils;

public abstract class DefaultCallback<T extends BaseBean<?>> implements RequestCallback {

    private String reqFlag;
    private Context mContext;


    public DefaultCallback(){
        // The context comes from Utils rather than from the caller, so a callback can be built
        // anywhere.
        mContext = Utils.getContext();
    }
    protected final String getFlag() {
        return reqFlag;
    }

    public abstract void onResult(String reqFlag, T t);

    protected void onSuccess(T t) {

    }

    public boolean isShowErrorTip() {
        return true;
    }

    protected void onFailed(T t) {
        if (isShowErrorTip()) {
            // Returning false from isShowErrorTip is the only way to silence this toast without
            // overriding onFailed.
            ToastUtils.toastShow(mContext, t.getMsg());
        }
    }

    public String getNullTips() {
        return ResLoader.get(mContext).getString("yj_network_error");
    }

    @Override
    public final void onRequestFinished(String reqFlag, Object result) {
        this.reqFlag = reqFlag;
        if (result == null) {
            ToastUtils.toastShow(mContext, getNullTips());
        }
        if(result!=null) {
            T t = (T) result;
            if (t.getCode() != 200) {
                onFailed(t);
            } else {
                onSuccess(t);
            }
        }
        onResult(reqFlag, (T) result);
    }
}
