/*
 * Delegates to android.util.Base64 and returns a new byte array of ASCII characters.
 */
package com.fenmevel.core.network;

import android.util.Base64;

/**
 * 标准 Base64，不换行
 */
public class YJBase64 {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
