/*
 * Value object the SDK fills and passes to onLoginResult. It has only the default constructor, so
 * each field keeps its default until its setter runs.
 */
package com.fenmevel.core;

/**
 * 登录结果，通过 YLAPI.SDKCallBack.onLoginResult 交给游戏。
 * code 为 0 表示成功，1 表示未登录，其他值为服务器返回的错误码（此时 msg 为服务器信息）。
 */
public class YLToken {
    private int code;
    private String msg;
    private String userID;
    private String username;
    private String sign;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // sign is left out of this text, so logging a token through toString does not print it.
        return "YLToken{code=" + code + ", msg=" + msg + ", userID=" + userID + ", username=" + username + "}";
    }
}
