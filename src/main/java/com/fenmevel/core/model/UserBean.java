/*
 * Logged-in user data. Identity and session fields are read-only, and setters cover the values
 * that can change after login: verification state, mobile number and the nested identity record.
 * The class is Serializable, and so is its nested Auth.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

/**
 * 登录用户。isfst 1 为首次登录，isauth 0 为未实名
 */
public class UserBean implements Serializable {

    /**
     * A fixed version id, so stored UserBean data still deserializes while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String username;
    private String sign;
    private String token;
    private int isfst;
    private int isauth;
    private String mobile;
    /**
     * Null until setAuth is called; this class gives no way to read it back.
     */
    private Auth auth;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getSign() {
        return sign;
    }

    public String getToken() {
        return token;
    }

    public int getIsfst() {
        return isfst;
    }

    public int getIsauth() {
        return isauth;
    }

    public void setIsauth(int isauth) {
        this.isauth = isauth;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    /**
     * 实名信息（脱敏后的姓名与身份证号）
     */
    public static class Auth implements Serializable {

        private static final long serialVersionUID = 1L;

        private String realname;
        private String card;

        public Auth() {
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public void setCard(String card) {
            this.card = card;
        }
    }
}
