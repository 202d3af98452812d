/*
 * Base for channel adapters. create builds the class named by the config key platform_adapter
 * through reflection. Subclasses implement the account, payment, toolbar and extension calls,
 * while the lifecycle hooks default to doing nothing. The Unity init overload and the JSON
 * overloads of pay and setCommon turn their input into the abstract listener and map forms, so a
 * subclass implements each call only once. ShowLog writes only while Norvofen.ShowLog is set.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;
import com.norvofen.union.util.PropertyUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @Description: 渠道适配器基类，每个渠道SDK继承此类，类名配置在 platform_adapter
 */
public abstract class NorvofenAdapter {

	private static final String TAG = "NorvofenAdapter";

	// 打印log（仅在 Norvofen.ShowLog 时）
	public static void ShowLog(String tag, String msg) {
		if (Norvofen.ShowLog) {
			Log.i(tag, msg);
		}
	}

	// 按配置 platform_adapter 创建渠道适配器，失败返回null
	public static NorvofenAdapter create(Context ctx) {
		// A missing key gives an empty name, so Class.forName fails and null is returned. The same
		// happens if the class lacks a public no-argument constructor or does not extend this
		// type, because the failed cast is caught too. Callers must handle null.
		String className = PropertyUtil.getConfig(ctx, "platform_adapter", "");
		try {
			return (NorvofenAdapter) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "创建渠道适配器失败 " + className + ": " + e);
			return null;
		}
	}

	// 渠道初始化
	public abstract void init(Activity activity, NorvofenListener listener, boolean isFullScreen, boolean isLandScape);

	// Unity的初始化：结果以JSON发给Unity的回调对象
	public void init(Activity activity, boolean isFullScreen, boolean isLandScape, final String unityCallbackName) {
		// Each answer is wrapped as {"action","code","msg"} and sent to method onCallBack of the
		// named Unity object. For example, ("init", 0, "fullScreen=true,landScape=true") reaches
		// Unity as that JSON text.
		init(activity, new NorvofenListener() {
			@Override
			public void onCallBack(String action, int code, String msg) {
				try {
					JSONObject json = new JSONObject();
					json.put("action", action);
					json.put("code", code);
					json.put("msg", msg);
					// 反射调用，不依赖Unity即可编译
					Class.forName("com.unity3d.player.UnityPlayer")
							.getMethod("UnitySendMessage", String.class, String.class, String.class)
							.invoke(null, unityCallbackName, "onCallBack", json.toString());
				} catch (Exception e) {
					Log.e(TAG, "UnitySendMessage 失败: " + e);
				}
			}
		}, isFullScreen, isLandScape);
	}

	public abstract void login();

	public abstract void switchAccount();

	public abstract void logout();

	public abstract void quit();

	public abstract void pay(Map<String, String> map);

	// JSON形式的支付
	public void pay(String json) {
		// Malformed JSON gives null, so the call is dropped after a log line and the adapter never
		// sees it.
		Map<String, String> map = toMap(json);
		if (map != null) {
			pay(map);
		}
	}

	public abstract void setCommon(Map<String, String> map);

	// JSON形式的公共数据
	public void setCommon(String json) {
		Map<String, String> map = toMap(json);
		if (map != null) {
			setCommon(map);
		}
	}

	public abstract void extension(String action, String param);

	public abstract void showToolbar();

	public abstract void hideToolbar();

	// JSON对象转Map，格式错误时记录log并返回null
	private static Map<String, String> toMap(String json) {
		try {
			JSONObject object = new JSONObject(json);
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// getString turns non-string values into text, so "price":6 arrives as "6".
				map.put(key, object.getString(key));
			}
			return map;
		} catch (JSONException e) {
			Log.e(TAG, "JSON格式错误: " + json);
			return null;
		}
	}

	// 以下为Activity生命周期，渠道按需重写
	public void onStart() {}

	public void onRestart() {}

	public void onResume(Activity activity) {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy() {}

	public void finish() {}

	public void onNewIntent(Intent intent) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

	public void onBackPressed() {}

	/**
	 * False means the adapter did not consume the key, so the host goes on to its own handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onSaveInstanceState(Bundle outState) {}

	public void onCreate(Bundle savedInstanceState) {}

	public void attachBaseContext(Context base) {}
}
