/*
 * Turns a parameter map into a JSON object and encrypts its text with an RSA public key loaded
 * from an asset, returning Base64. getEncryptionMap builds the JSON and passes it to
 * encryptByPublic. encryptByPublic loads the key text with getPublicKey and runs block encryption
 * from the core RSA helper.
 */
package com.plugin.sdk.utils;

import com.fenmevel.core.SDKConfig;
import com.fenmevel.core.network.YJBase64;
import com.fenmevel.core.service.utils.RSA;
import com.fenmevel.core.utils.CommonUtils;
import com.fenmevel.core.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RSAUtil {

    public static String getEncryptionMap(HashMap<String, Object> map) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            // Copies into a fresh map before building the JSON; a null argument throws
            // NullPointerException here.
            params.putAll(map);
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                json.put(entry.getKey(), params.get(entry.getKey()));
            }
            LogUtil.d("params json:%s"+ json.toString());
            return encryptByPublic(json.toString());

        } catch (JSONException e) {
            // JSON errors are rethrown unchecked instead of returning a value.
            throw new RuntimeException(e);
        }
    }

    protected static String getPublicKey(String keyFileName) {
        try {
            String result = "";
            // Returns the whole asset as text, or "" when no stream is found. Decoding the key
            // format is left to RSA.encryptWithPublicKeyBlock.
            InputStream publicKey = CommonUtils.getAssetsInputStream(Utils.getContext(), keyFileName);
            if (publicKey == null)
                return result;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Reads in 1 KB chunks until read returns -1 at end of stream.
            while ((len = publicKey.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.close();
            publicKey.close();
            result = bos.toString();
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String encryptByPublic(String content) {

        try {

            String key = getPublicKey(SDKConfig.PUBLIC_KEY);
            // Plaintext bytes and key text both use the platform default charset. Any exception is
            // logged and the method returns "".
            byte[] enBytes = RSA.encryptWithPublicKeyBlock(content.getBytes(), key);
            return new String(YJBase64.encode(enBytes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
