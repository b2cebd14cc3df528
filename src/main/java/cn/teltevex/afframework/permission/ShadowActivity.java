/*
 * Started by RxPermissions. It asks the system for the permissions named in its intent, hands the
 * answer to the RxPermissions singleton, and then finishes.
 */
package cn.teltevex.afframework.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;

/**
 * RxPermissions用来申请权限的透明Activity
 */
@TargetApi(23)
public class ShadowActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";

    private static final int REQUEST_CODE = 42;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is restored from saved state, so the request is not issued a
        // second time.
        if (savedInstanceState == null) {
            requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RxPermissions.getInstance(this).onRequestPermissionsResult(permissions, grantResults);
        finish();
    }
}
