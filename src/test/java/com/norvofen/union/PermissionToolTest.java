/*
 * Drives the whole permission loop through Norvofen. init asks for the ungranted manifest
 * permissions. A refusal brings up a dialog whose positive button opens the app settings page. The
 * result coming back from that page asks again.
 */
package com.norvofen.union;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * @Description: 运行时权限：初始化时请求，拒绝后引导去设置页，返回后再次请求
 */
public class PermissionToolTest extends UnionTestBase {

	@Test
	public void refusalOffersSettingsAndReturnAsksAgain() {
		// That leaves READ_PHONE_STATE as the only ungranted one, so the request holds exactly one
		// entry.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);// 普通权限安装时即授予
		Norvofen sdk = Norvofen.getInstance();
		sdk.init(activity, listener, true, true);
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE }, request.requestedPermissions);

		// 全部授予时不提示
		sdk.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		// An all-granted result returns before any dialog is built.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		sdk.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's listener is delivered through the main looper, so idle runs it before the
		// started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		// The data is the package: URI built by Uri.fromParts.
		assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

		// The settings request code, forwarded through Norvofen, makes PermissionTool call Request
		// again. READ_PHONE_STATE is still ungranted, so a new request object appears.
		sdk.activityResult(settings.requestCode, 0, null);
		assertNotSame(request, shadow.getLastRequestedPermission());
	}
}
