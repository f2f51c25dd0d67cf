/*
 * Name and password of one saved account. SDKLoginCredentialsImpl keeps these in a JSON list, most
 * recent first.
 */
package com.fenmevel.core.model;

import java.io.Serializable;

/**
 * 本地保存的账号密码
 */
public class AccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String password;

    public AccountInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
