/*
 * Menu entry pairing a title with an icon value; both fields are public and can be changed.
 */
package com.fenmevel.core.model;

/**
 * 用户中心的一个菜单项
 */
public class UserCenterItem {

    public String mTitle;
    public int mIcon;

    public UserCenterItem(String title, int icon) {
        this.mTitle = title;
        this.mIcon = icon;
    }
}
