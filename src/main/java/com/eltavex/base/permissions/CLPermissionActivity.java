/*
 * Shows a translucent activity that asks for the runtime permissions listed in the intent that
 * started it, and passes the outcome to PermissionDispatcher. Fresh starts and later intents both
 * go through handleIntent, which sets the theme from the "isFullScreen" extra before it requests.
 * When the answer arrives, each permission gets a rationale flag, the result is dispatched and the
 * activity finishes.
 */
package com.eltavex.base.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CLPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance has saved state, so it does not request the permissions a second
        // time.
        if(savedInstanceState == null){
            handleIntent(getIntent());
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    //处理请求权限的intent
    private void handleIntent(Intent intent){
        String[] permissions = intent.getStringArrayExtra("permissions");

        if(intent.getBooleanExtra("isFullScreen", false)){
            setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }else {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }

        // Request code 42 comes back as requestCode and is passed unchanged to dispatchResult.
        requestPermissions(permissions, 42);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            boolean rationales[] = new boolean[permissions.length];
            for(int i=0;i<permissions.length;i++){
                // A granted permission always gets true here. A denied one gets the platform's
                // shouldShowRequestPermissionRationale answer.
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    rationales[i] = shouldShowRequestPermissionRationale(permissions[i]);
                }else {
                    rationales[i] = true;
                }
            }
            PermissionDispatcher.getDispatcher(this).dispatchResult(requestCode, permissions, grantResults, rationales);
            // This runs only after a successful dispatch. Any throwable is printed, and the
            // activity is then left open.
            finish();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
