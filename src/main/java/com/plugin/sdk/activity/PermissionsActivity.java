/*
 * Requests the single runtime permission named in the launch intent and reports the outcome to
 * PermissionUtil. onCreate reads the "permission" and "message" extras, and the lifecycle runs it
 * before onStart. onStart then issues the request with code 100101. onRequestPermissionsResult
 * reports 1 for a grant and 0 otherwise, and then finishes the activity.
 */
package com.plugin.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.plugin.sdk.utils.PermissionUtil;

public class PermissionsActivity extends Activity {

    private String permission;
    private String message;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        Intent intent = getIntent();
        permission = intent.getStringExtra("permission");
        message = intent.getStringExtra("message");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100101) {
            // An empty grantResults array, as happens when the request is interrupted, counts as a
            // denial. Only the first entry is checked because exactly one permission is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.requestPermissionCallBack(1);
            } else {
                PermissionUtil.requestPermissionCallBack(0);

            }
            activity.finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible, so returning to it before finish()
        // issues the request again with the same code.
        ActivityCompat.requestPermissions(this, new String[]{permission}, 100101);
    }
}
