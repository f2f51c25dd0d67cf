/*
 * Read-only reply envelope holding code, msg and a result whose type the caller picks through T.
 */
package com.fenmevel.core.model;

/**
 * 服务器返回的统一结构 {"code":200,"msg":"...","result":...}，code 200 为成功
 */
public class BaseBean<T> {

    private int code;
    private String msg;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
