/*
 * Asks at runtime for every permission the manifest declares but the app does not yet hold, and if
 * any is refused, shows a dialog that leads to the app's settings page. The three static methods
 * form a loop through the two request codes. Request asks with REQUEST_CODE.
 * onRequestPermissionsResult reacts only to that code and opens settings with SETTINGS_CODE.
 * onActivityResult reacts only to SETTINGS_CODE and calls Request again. The host activity must
 * forward both result callbacks, or the loop stops after the first step.
 */
package com.norvofen.union.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.norvofen.union.platform.NorvofenAdapter;

import java.util.ArrayList;

/**
 * @Description: 运行时权限管理
 */
public class PermissionTool {

	private static final String TAG = "PermissionTool";
	private static final int REQUEST_CODE = 0x4e01;// 权限请求码
	private static final int SETTINGS_CODE = 0x4e02;// 应用设置页请求码

	// 请求清单中声明且尚未授予的权限
	public static void Request(Activity activity) {
		// Before API 23 the manifest permissions are granted at install, so nothing is asked.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
		ArrayList<String> ungranted = new ArrayList<String>();
		try {
			String[] requested = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requested != null) {
				for (String permission : requested) {
					if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						ungranted.add(permission);
					}
				}
			}
		} catch (Exception e) {
			NorvofenAdapter.ShowLog(TAG, "Exception: " + e.getMessage());
		}
		NorvofenAdapter.ShowLog(TAG, "请求权限 " + ungranted);
		if (!ungranted.isEmpty()) {
			activity.requestPermissions(ungranted.toArray(new String[ungranted.size()]), REQUEST_CODE);
		}
	}

	// 权限请求结果：有被拒绝的权限时，提示去应用设置页开启
	public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE) return;
		// One refused entry is enough, and the return below keeps it to a single dialog per
		// result. An empty result array shows nothing.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.setTitle("提示")
						.setMessage("游戏需要的部分权限被拒绝，请在设置中开启")
						.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
										Uri.fromParts("package", activity.getPackageName(), null));
								activity.startActivityForResult(intent, SETTINGS_CODE);
							}
						})
						.setNegativeButton("取消", null).create();
				// Only the two buttons close the dialog.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				return;
			}
		}
	}

	// 从应用设置页返回后再次请求
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode == SETTINGS_CODE) {
			Request(activity);
		}
	}
}
