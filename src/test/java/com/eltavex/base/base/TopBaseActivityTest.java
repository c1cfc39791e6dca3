/*
 * Tests TopBaseActivity's permission flow and its offline bar, with a subclass that records every
 * onPermissionResult value. Phone state is requested with code 105 and then fine location with
 * 106. The answer helper checks that last request and feeds the user's choice into
 * onRequestPermissionsResult. A refusal that still allows a rationale shows a dialog whose confirm
 * asks again. A refusal without a rationale offers the settings page. Coming back with the
 * permission granted reports 1, and cancelling reports 0. With no active network, a tagged bar
 * opens the airplane-mode settings and removes itself.
 */
package com.eltavex.base.base;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.eltavex.base.R;
import com.eltavex.pick.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopBaseActivityTest {

    private static class Screen extends TopBaseActivity {
        final List<Integer> results = new ArrayList<>();

        @Override
        protected void onPermissionResult(int result) {
            results.add(result);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void grantsRunThePhoneThenLocationRequestsToResultOne() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.checkAndRequestPermissions();
        answer(screen, READ_PHONE_STATE, 105, true);
        answer(screen, ACCESS_FINE_LOCATION, 106, true);
        // Only one result is reported, after both grants, not one per permission.
        assertEquals(Arrays.asList(1), screen.results);
    }

    @Test
    public void refusalsAskAgainThenLeadToSettingsOrResultZero() {
        // Phone state is already granted, so the first request seen is fine location with code
        // 106.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.checkAndRequestPermissions();

        // Refused once: the rationale, and "确定" asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        ShadowActivity.PermissionsRequest asked = answer(screen, ACCESS_FINE_LOCATION, 106, false);
        assertEquals(Arrays.asList("部分权限申请失败", "为保障您的合法收益，请授予以下权限", "取消", "确定"), dialogTexts());
        click(R.id.tv_submit);
        // A different request object means the dialog's confirm issued a fresh request.
        assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());

        // Refused for good: "去设置" opens the app's settings page; coming back granted gives 1.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false);
        answer(screen, ACCESS_FINE_LOCATION, 106, false);
        assertTrue(dialogTexts().contains("去设置"));
        click(R.id.tv_submit);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // The result code is RESULT_CANCELED, yet 1 is reported, so the outcome follows the
        // permission state on return.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(1), screen.results);

        // Refused again and "取消": result 0.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        screen.checkAndRequestPermissions();
        answer(screen, ACCESS_FINE_LOCATION, 106, false);
        click(R.id.tv_cancel);
        assertEquals(Arrays.asList(1, 0), screen.results);
    }

    @Test
    public void noNetworkShowsABarLeadingToTheNetworkSettings() {
        Screen online = Robolectric.buildActivity(Screen.class).setup().get();
        assertNull(online.getWindow().getDecorView().findViewWithTag("snackbar_error"));

        // A null active network makes the next screen start offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Screen offline = Robolectric.buildActivity(Screen.class).setup().get();
        View bar = offline.getWindow().getDecorView().findViewWithTag("snackbar_error");
        assertEquals(Arrays.asList("没有可用的网络链接", "网络设置"), TestSupport.visibleTexts(bar));
        bar.findViewById(R.id.snack_bar_action).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, next.getAction());
        // The action removes the bar from its parent as well as opening settings.
        assertNull(bar.getParent());
    }

    /** Checks the pending request and answers it as the user would. */
    private ShadowActivity.PermissionsRequest answer(Screen screen, String permission, int code, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Each request must ask for exactly this one permission, with the expected code.
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        assertEquals(code, request.requestCode);
        if (grant) {
            // The grant is made before the callback, so code that rechecks the permission also
            // sees it.
            shadowOf(app).grantPermissions(permission);
        }
        screen.onRequestPermissionsResult(code, new String[]{permission}, new int[]{grant ? PERMISSION_GRANTED : PERMISSION_DENIED});
        return request;
    }

    private static List<String> dialogTexts() {
        // Fails unless the latest dialog is actually showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return TestSupport.visibleTexts(dialog.getWindow().getDecorView());
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }
}
