// 替身：渠道的登录与支付SDK。每个调用都以方法名为action通过监听器回应；支付总是回应未支付
package com.norvofen.union.stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norvofen.union.NorvofenListener;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/**
 * Echoes each call back through the listener stored by init, with code 0 for every call except
 * pay, and reports nothing before init has run. onKeyDown never consumes a key. The user JSON is
 * built by string concatenation: its userId is the channel id, an underscore and an account
 * counter that starts at 1 and is raised only by switchAccount.
 */
public class StubChannelAdapter extends NorvofenAdapter {

	private static final int CODE_UNPAID = 1;// 支付未完成
	private NorvofenListener mListener = null;
	private String mChannelId = "";
	private int mAccount = 1;// 当前账号序号，切换账号时递增

	// 通过监听器回应
	private void answer(String action, int code, String msg) {
		if (mListener != null) {
			mListener.onCallBack(action, code, msg);
		}
	}

	// 当前用户的JSON
	private String user() {
		return "{\"channelId\":\"" + mChannelId + "\",\"userId\":\"" + mChannelId + "_" + mAccount + "\"}";
	}

	@Override
	public void init(Activity activity, NorvofenListener listener, boolean isFullScreen, boolean isLandScape) {
		mListener = listener;
		mChannelId = PropertyUtil.getConfig(activity, "lt_channelid", "");
		answer("init", 0, "fullScreen=" + isFullScreen + ",landScape=" + isLandScape);
	}

	@Override
	public void login() { answer("login", 0, user()); }

	@Override
	public void switchAccount() {
		mAccount++;
		answer("switchAccount", 0, user());
	}

	@Override
	public void logout() { answer("logout", 0, user()); }

	@Override
	public void quit() { answer("quit", 0, ""); }

	@Override
	public void pay(Map<String, String> map) { answer("pay", CODE_UNPAID, new JSONObject(map).toString()); }

	@Override
	public void setCommon(Map<String, String> map) { answer("setCommon", 0, new JSONObject(map).toString()); }

	@Override
	public void extension(String action, String param) { answer(action, 0, param); }

	@Override
	public void showToolbar() { answer("showToolbar", 0, ""); }

	@Override
	public void hideToolbar() { answer("hideToolbar", 0, ""); }

	@Override
	public void onStart() { answer("onStart", 0, ""); }

	@Override
	public void onRestart() { answer("onRestart", 0, ""); }

	@Override
	public void onResume(Activity activity) { answer("onResume", 0, String.valueOf(activity)); }

	@Override
	public void onPause() { answer("onPause", 0, ""); }

	@Override
	public void onStop() { answer("onStop", 0, ""); }

	@Override
	public void onDestroy() { answer("onDestroy", 0, ""); }

	@Override
	public void finish() { answer("finish", 0, ""); }

	@Override
	public void onNewIntent(Intent intent) { answer("onNewIntent", 0, String.valueOf(intent)); }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		answer("onActivityResult", 0, requestCode + "," + resultCode + "," + data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) { answer("onConfigurationChanged", 0, String.valueOf(newConfig)); }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		answer("onRequestPermissionsResult", 0, requestCode + "," + Arrays.toString(permissions) + "," + Arrays.toString(grantResults));
	}

	@Override
	public void onBackPressed() { answer("onBackPressed", 0, ""); }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		answer("onKeyDown", 0, String.valueOf(keyCode));
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) { answer("onSaveInstanceState", 0, String.valueOf(outState)); }

	@Override
	public void onCreate(Bundle savedInstanceState) { answer("onCreate", 0, String.valueOf(savedInstanceState)); }

	@Override
	public void attachBaseContext(Context base) { answer("attachBaseContext", 0, String.valueOf(base)); }
}
