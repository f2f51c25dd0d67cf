/*
 * Folds the success and failure hooks of DefaultCallback into one callback(flag, isSuccess, bean)
 * call, then always calls enforce. For a non-null response, callback runs from onSuccess or
 * onFailed before enforce. The hooks are final, so subclasses only implement callback and enforce.
 */
package com.fenmevel.core.network.callback;

import com.fenmevel.core.model.BaseBean;

public abstract class EnforceCallBack<T extends BaseBean> extends DefaultCallback{

    private boolean showErrorTip;


    /**
     * With this constructor showErrorTip stays false, so a failed response shows no toast.
     */
    public EnforceCallBack(){

    }

    public EnforceCallBack(boolean showErrorTip){
        this.showErrorTip = showErrorTip;
    }


    @Override
    public boolean isShowErrorTip() {
        return showErrorTip;
    }

    public abstract void enforce(T t);

    public abstract void callback(String flag,boolean isSuccess,T t);

    @Override
    protected final void onFailed(BaseBean t) {
        super.onFailed(t);
        // getFlag is already set here, because onRequestFinished stores the flag before it
        // dispatches.
        callback(getFlag(),false,(T) t);
    }

    @Override
    protected final void onSuccess(BaseBean t) {
        super.onSuccess(t);
        callback(getFlag(),true,(T) t);
    }

    /**
     * A null response reports failure through callback. enforce is then given the response, null
     * included.
     */
    @Override
    public final void onResult(String reqFlag, BaseBean baseBean) {
        if(baseBean == null){
            callback(reqFlag,false,null);
        }
        enforce((T) baseBean);
    }
}
