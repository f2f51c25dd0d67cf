/*
 * Read-only username and password pair, filled from the server reply.
 */
package com.fenmevel.core.model;

/**
 * 服务器生成的随机账号，用于预填注册表单
 */
public class RandomAccountBean {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
