/*
 * Converts a Serializable object to Base64 text of its Java serialized form and back, so
 * structured values can be stored as strings. SharedPreferencesUtil uses it for its map entries.
 * Both directions catch their errors: reading returns null and writing returns "".
 */
package com.plugin.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 用于序列化 和反序列化
 */

public class SerializationUtil {

    public static Object getDeserializationObject(String str) {
        try {
            // null or "" input returns null without decoding, and callers treat that as "nothing
            // stored".
            if(str != null && !str.equals("")) {
                byte[] bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                // Returns a plain Object for the caller to cast. Decode, stream and class-lookup
                // failures are caught and become null.
                return ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSerializationString(Object object) {
        String base64 = "";
        // A non-Serializable object is logged and gives "". A Serializable container holding
        // non-serializable contents throws NotSerializableException, an IOException, which also
        // gives "".
        if(object instanceof Serializable) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream ous = new ObjectOutputStream(baos);
                ous.writeObject(object);
                // Base64.DEFAULT wraps lines, and decoding with DEFAULT accepts them, so both
                // directions must keep the same flag.
                base64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                ous.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.e("the object must implement Serializble");
        }
        return base64;
    }
}
