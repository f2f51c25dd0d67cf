/*
 * Stand-in for the Douyin (TikTok China) open-platform authorisation: in a real build the Douyin
 * SDK / web OAuth page asks the user to authorise the app and hands back an auth code. No Douyin
 * SDK is served here, so given the app id this hands back a fresh auth code string, asynchronously
 * on the main looper, to the callback. The server stand-in turns such a code into a user.
 */
package com.sdkstub.douyin;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class DouyinAuthStub {

    public interface AuthCallback {
        void onAuthCode(String code);
    }

    /** The last code handed out, so a run or test can see what was sent to the server. */
    private static volatile String lastCode;

    public static void authorize(final String appId, final AuthCallback callback) {
        final String code = "dy_" + appId + "_" + UUID.randomUUID().toString().replace("-", "");
        lastCode = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAuthCode(code);
            }
        });
    }

    public static String getLastCode() {
        return lastCode;
    }
}
