/*
 * Checks phone numbers with two precompiled patterns, and masks names and ID numbers. Masking
 * keeps a few characters and replaces each of the others with one asterisk, so the result has the
 * original length. Null and one-character inputs are returned unchanged.
 */
package com.fenmevel.core.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号校验与实名信息脱敏。
 */
public class StringUtils {

    /**
     * 1 开头的 11 位数字。
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * 中国大陆手机号段：13x-19x。
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isChinaPhone(String phone) {
        return phone != null && CHINA_PHONE.matcher(phone).matches();
    }

    /**
     * 只保留姓名第一个字，例如 "张三丰" -> "张**"。
     */
    public static String maskName(String name) {
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            return name;
        }
        return name.charAt(0) + stars(name.length() - 1);
    }

    /**
     * 保留身份证号前 4 位和后 4 位，例如 "110101199003071234" -> "1101**********1234"；
     * 不足 9 位时只保留第一位。
     */
    public static String maskIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard) || idCard.length() < 2) {
            return idCard;
        }
        int len = idCard.length();
        // For lengths 2 to 8, for example "1234567" gives "1******". From 9 characters on, the
        // middle len - 8 characters are masked, so length 9 leaves exactly one star.
        if (len < 9) {
            return idCard.charAt(0) + stars(len - 1);
        }
        return idCard.substring(0, 4) + stars(len - 8) + idCard.substring(len - 4);
    }

    private static String stars(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}
