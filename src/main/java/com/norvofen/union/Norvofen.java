/*
 * Acts as a single entry point between a game and a platform SDK adapter. `init` reads the
 * permission flag from config, optionally starts runtime permission checks, then `init_process`
 * creates the adapter from the application context and hands it the activity and listener. Every
 * later account, payment, toolbar, extension and lifecycle call is forwarded to that adapter, or
 * only logged while no adapter exists, so `init` must run first. `startLogo` runs independently
 * from config values, and `destroy` drops the adapter, context and singleton. `getUuid` returns
 * the value set through `setUuid` or derives a device UUID from the stored application context.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.norvofen.union.permission.PermissionTool;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SignTool;

import java.util.Map;
import java.util.UUID;

/**
 * @Description: Ltsdk渠道SDK管理器
 */
public class Norvofen {

	// SDK版本号
	public static final String VERSION = "v2019-05-18 10.50";

	private static final String TAG = "Norvofen";
	/**
	 * Created lazily by `getInstance` and cleared by `destroy`, so the next `getInstance` after a
	 * destroy returns a new object that has no adapter until `init` runs again.
	 */
	private static Norvofen mInstance = null;// 单例
	/**
	 * Built once in `init_process` and reused if init runs again; stays null before init, after
	 * `destroy`, or if `NorvofenAdapter.create` returns null, in which case each forwarding method
	 * only logs.
	 */
	private NorvofenAdapter mAdapter = null;
	/**
	 * Application context stored by `init_process`; `login` and `getUuid` read it, so both see
	 * null before init and after `destroy`.
	 */
	private Context mAppContext = null;// 全局上下文
	/**
	 * Set by `init` and passed to `PermissionTool` on activity and permission results; `destroy`
	 * does not clear it.
	 */
	public Activity activityInstance = null;// Activity单例
	/**
	 * Defaults to true but is overwritten by `init` with the "RequestPermission" config, true only
	 * when its trimmed value equals exactly "true".
	 */
	public static boolean RequestPermission = true;// 是否请求运行时权限
	public static boolean ShowLog = true;// 是否显示log
	/**
	 * When non-null and non-empty, `getUuid` returns this unchanged and skips the device lookup.
	 */
	public static String defaultUuid = "";// 设置UUID（可选）

	// 私有构造方法
	private Norvofen(){}

	// 获取单例
	public static Norvofen getInstance() {
		if (mInstance == null) {
			mInstance = new Norvofen();
		}
		return mInstance;
	}
	
	// 渠道SDK的闪屏（如果有的话）
	public void startLogo(Activity activity, LogoCallBack callback) {
		startLogo(activity, callback, null);
	}
	/**
	 * A non-null, non-empty `logo_showtime` replaces the configured show time, e.g. passing "2000"
	 * overrides a config value of "0".
	 */
	public void startLogo(Activity activity, LogoCallBack callback, String logo_showtime) {
		String name = PropertyUtil.getConfig(activity, "platform_logo_img", "");
		String bgcolor = PropertyUtil.getConfig(activity, "platform_logo_bgcolor", "#ffffffff");
		String showtime = PropertyUtil.getConfig(activity, "platform_logo_showtime", "0");
		if (logo_showtime != null && !logo_showtime.equals("")) {// 传入的显示时长优先于配置
			showtime = logo_showtime;
		}
		// Missing image name, empty colour or time, or a colour without a leading '#' skips the
		// splash and ends it at once, so `showLogo` is never called.
		if ("".equals(name) || "".equals(bgcolor) || "".equals(showtime)
				|| !bgcolor.startsWith("#"))
		{
			callback.endLogo();
			return;
		}
		try {
			// Removes one trailing image extension so the name matches a drawable resource name,
			// e.g. "splash.png" becomes "splash"; `getIdentifier` yields 0 when no such drawable
			// exists.
			name = name.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", "");
			int logo_img = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
			// Parsed as a long then cast, so the low 32 bits become the ARGB int: "#ffffffff"
			// gives 0xffffffffL, which is -1 as int; a six-digit "#ff0000" gives 0x00ff0000 with
			// zero alpha.
			final int logo_bgcolor = (int)Long.parseLong(bgcolor.substring(1), 16);
			// Used as the delay in milliseconds for `endLogo`; zero or negative skips the splash
			// in the else branch.
			int logoShowtime = Integer.parseInt(showtime);
			if (logo_img > 0 && logoShowtime > 0) {
				// Both runnables go to the main looper: `showLogo` with zero delay first, then
				// `endLogo` after the show time, e.g. "3000" ends the splash about three seconds
				// later.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						callback.showLogo(logo_img, logo_bgcolor);
					}
				}, 0);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						callback.endLogo();
					}
				}, logoShowtime);
			} else {
				callback.endLogo();
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
			e.printStackTrace();
			callback.endLogo();
		}
	}
	
	// 初始化SDK
	/**
	 * @param activity 必须为第一个加载的Activity的实例，主Activity不可被SDK覆盖和更改
	 * @param listener 游戏的SDK事件监听器
	 * @param isFullScreen 如不是全屏显示，请设置为false
	 * @param isLandScape 如是横屏游戏，请设置为true，如是竖屏游戏，请设置为false
	 */
	public void init(Activity activity, NorvofenListener listener, boolean isFullScreen, boolean isLandScape) {
		NorvofenAdapter.ShowLog(TAG, "执行 init()");
		// Stored before the permission request so later activity and permission results can be
		// routed to `PermissionTool` with this activity.
		activityInstance = activity;
		// 是否需要在运行时增加权限动态请求并且在初始化时增加部分权限
		RequestPermission = PropertyUtil.getConfig(activity, "RequestPermission", "false").trim().equals("true");
		// 开启权限检测管理
		if (RequestPermission)
			PermissionTool.Request(activity);
		// 执行剩余初始化流程
		init_process(activity, listener, isFullScreen, isLandScape);
	}
	// 初始化SDK
	/**
	 * @param activity 必须为第一个加载的Activity的实例，主Activity不可被SDK覆盖和更改
	 * @param listener 游戏的SDK事件监听器
	 * @param isFullScreen 如不是全屏显示，请设置为false
	 * @param isLandScape 如是横屏游戏，请设置为true，如是竖屏游戏，请设置为false
	 */
	public void init_process(Activity activity, NorvofenListener listener, boolean isFullScreen, boolean isLandScape) {
		// 数字签名处理
		SignTool.ProcessSign(activity);
		NorvofenAdapter.ShowLog(TAG, "执行 init_process()");
		// Progress markers "3" and "4" bracket adapter creation and init; `login` adds "5".
		NorvofenUnity.addInitLog(activity, "3");
		mAppContext = activity.getApplicationContext();
		// Adapter creation uses the application context rather than the activity.
		if (mAdapter == null) {
			mAdapter = NorvofenAdapter.create(mAppContext);
		}
		if (mAdapter != null) {
			mAdapter.init(activity, listener, isFullScreen, isLandScape);
		}
		NorvofenUnity.addInitLog(activity, "4");
	}

	// 渠道登录
	public void login() {
		NorvofenAdapter.ShowLog(TAG, "执行 login()");
		// Passes `mAppContext`, which is still null if init never ran.
		NorvofenUnity.addInitLog(mAppContext, "5");
		if (mAdapter != null) {
			mAdapter.login();
		} else{
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	// 设置全局公共数据
	public void setCommon(Map<String, String> map){
		NorvofenAdapter.ShowLog(TAG, "执行 setCommon()");
		if(mAdapter != null) {
			mAdapter.setCommon(map);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	// 渠道的切换账号
	public void switchAccount() {
		NorvofenAdapter.ShowLog(TAG, "执行 switchAccount()");
		if (mAdapter != null){
			mAdapter.switchAccount();
		} else{
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	// 渠道的注销账号
	public void logout() {
		NorvofenAdapter.ShowLog(TAG, "执行 logout()");
		if (mAdapter != null) {
			mAdapter.logout();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	// 渠道的退出
	public void quit() {
		NorvofenAdapter.ShowLog(TAG, "执行 quit()");
		if (mAdapter != null) {
			NorvofenAdapter.ShowLog(TAG, "mAdapter !=null");
			mAdapter.quit();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}
	
	// 渠道的支付
	public void pay(Map<String, String> map) { 
		NorvofenAdapter.ShowLog(TAG, "执行 pay()");
		if (mAdapter != null) {
			mAdapter.pay(map);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		} 
	}

	// 游戏的Activity start()
	public void start(){
		NorvofenAdapter.ShowLog(TAG, "执行 start()");
		if (mAdapter != null){
			mAdapter.onStart();
		} else{
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	// 游戏的Activity restart()
	public void restart(){
		NorvofenAdapter.ShowLog(TAG, "执行 restart()");
		if(mAdapter != null){
			mAdapter.onRestart();
		}else{
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	// 游戏的Activity resume()
	public void resume(Activity act){
		NorvofenAdapter.ShowLog(TAG, "执行 resume()");
		if(mAdapter != null){
			mAdapter.onResume(act);
		}else{
			NorvofenAdapter.ShowLog(TAG, " mAdapter == null");
		}

	}

	// 游戏的Activity pause()
	public void pause() {
		NorvofenAdapter.ShowLog(TAG, "执行 pause()");
		if (mAdapter != null){
			mAdapter.onPause();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		} 
	}

	// 游戏的Activity stop()
	public void stop(){
		NorvofenAdapter.ShowLog(TAG, "执行 stop()");
		if(mAdapter != null){
			mAdapter.onStop();
		}else{
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}

	}

	// 游戏的Activity destroy()
	public void destroy() {
		NorvofenAdapter.ShowLog(TAG, "执行 destroy()");
		if (mAdapter != null) {
			mAdapter.onDestroy(); 
			// `onDestroy` runs on the adapter before the reference is dropped, so the adapter can
			// release its resources first.
			mAdapter = null;
		}
		mAppContext = null;
		// Resets the singleton; callers still holding this object keep a null adapter, so their
		// calls only log, while static fields such as `RequestPermission` and `defaultUuid` keep
		// their values.
		mInstance = null;
		NorvofenAdapter.ShowLog(TAG, "Norvofen destroy()");
	}

	// 游戏的关闭
	public void finish(){
		NorvofenAdapter.ShowLog(TAG, "执行 finish()");
		if (mAdapter != null){
			mAdapter.finish();
		} else{
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	// 游戏的newIntent()
	public void newIntent(Intent intent){
		NorvofenAdapter.ShowLog(TAG, "执行 newIntent()");
		if (mAdapter != null){
			mAdapter.onNewIntent(intent);
		} else{
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}
	
	// 游戏的回调
	public void activityResult(int requestCode, int resultCode, Intent data) {
		NorvofenAdapter.ShowLog(TAG, "执行 activityResult()");
		// 处理权限检测
		if (RequestPermission && activityInstance != null) {
			PermissionTool.onActivityResult(activityInstance, requestCode, resultCode, data);
		}
		// 处理渠道SDK流程
		if (mAdapter != null) {
			mAdapter.onActivityResult(requestCode, resultCode, data);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}
	
	// 游戏的onConfigurationChanged()
	public void onConfigurationChanged(Configuration newConfig){
		NorvofenAdapter.ShowLog(TAG, "执行 onConfigurationChanged()");
		if (mAdapter != null){
			mAdapter.onConfigurationChanged(newConfig);
		} else{
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}
	
	// 游戏的运行时权限事件处理
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		NorvofenAdapter.ShowLog(TAG, "执行 onRequestPermissionsResult()");
		// 处理权限检测
		if (RequestPermission && activityInstance != null) {
			PermissionTool.onRequestPermissionsResult(activityInstance, requestCode, permissions, grantResults);
		}
		// 处理渠道SDK流程
		if (mAdapter != null) {
			mAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}
	
	// 渠道的悬浮窗
	public void showToolbar(){
		NorvofenAdapter.ShowLog(TAG, "执行 showToolbar()");
		if (mAdapter != null) {
			mAdapter.showToolbar();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	// 渠道的悬浮窗
	public void  hideToolbar(){
		NorvofenAdapter.ShowLog(TAG, "执行 hideToolbar()");
		if (mAdapter != null) {
			mAdapter.hideToolbar();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}
	
	// 读取参数
	public String getConfig(Context ctx, String key, String def){
		// Works without init because it reads through the given context, not the stored one.
		String value = PropertyUtil.getConfig(ctx, key, def);
		NorvofenAdapter.ShowLog(TAG, "执行 getConfig()" + key + " ---> " + value);
		return value;
	}

	// 渠道其他扩展业务
	public void extension(String action, String param) {
		NorvofenAdapter.ShowLog(TAG, "执行 extension()");
		if (mAdapter != null) {
			mAdapter.extension(action, param);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}
	
	// 游戏的返回
	public void onBackPressed() {
		NorvofenAdapter.ShowLog(TAG, "执行 onBackPressed()");
		if(mAdapter != null) {
			mAdapter.onBackPressed();
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	// 游戏的KEYDOWN()
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defaults to true, so with no adapter the key event is reported to the caller as handled.
		boolean ret = true;
		NorvofenAdapter.ShowLog(TAG, "执行 onKeyDown()");
		if(mAdapter != null) {
			ret = mAdapter.onKeyDown(keyCode, event);
		} else {
			Log.i(TAG, "mAdapter == null");
		}
		return ret;
	}
	
	// 游戏的onSaveInstanceState()
	public void onSaveInstanceState(Bundle outState) {
		NorvofenAdapter.ShowLog(TAG, "执行 onSaveInstanceState()");
		if(mAdapter != null) {
			mAdapter.onSaveInstanceState(outState);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}
	
	// 游戏的onCreate()
	public void onCreate(Bundle savedInstanceState) {
		NorvofenAdapter.ShowLog(TAG, "执行 onCreate()");
		if(mAdapter != null) {
			mAdapter.onCreate(savedInstanceState);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}

	// 游戏的application的attachBaseContext()
	public void attachBaseContext(Context base) {
		NorvofenAdapter.ShowLog(TAG, "执行 attachBaseContext()");
		if(mAdapter != null) {
			mAdapter.attachBaseContext(base);
		} else {
			NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
		}
	}
	
	// 设置UUID
	public void setUuid(String uuid) {
		defaultUuid = uuid;
	}
	
	// 读取UUID
	public String getUuid() {
		String uuidString = null;
		// Null or empty `defaultUuid` falls through to the device-derived value.
		if (defaultUuid != null && !defaultUuid.equals("")) {
			uuidString = defaultUuid;
		} else {
			// This fixed value is returned whenever the device lookup throws, for example before
			// init() when mAppContext is still null. The empty catch leaves this value in place.
			uuidString = "00000000-0000-0000-ffff-000000000000";
			try {
				final TelephonyManager tm = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
				String tmDevice = "null", tmSerial = "null";
				final String androidId;
				// 无权限或新系统拒绝读取时按null处理, 仍由ANDROID_ID区分设备
				try {
					// Only a `SecurityException` is caught here; any other exception skips to the
					// outer catch and leaves the fixed value.
					tmDevice = "" + tm.getDeviceId();
					tmSerial = "" + tm.getSimSerialNumber();
				} catch (SecurityException e) {}
				androidId = "" + Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
				// The high 64 bits come from the ANDROID_ID hash, the low 64 bits from the
				// device-id hash shifted into the upper 32 bits, ORed with the SIM serial hash in the
				// lower 32 bits. A null from any of these reads becomes the string "null" through the
				// "" + concatenation, so it still hashes.
				UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
				// `String.hashCode` is deterministic, so the same ANDROID_ID, device id and SIM
				// serial give the same 36-character hyphenated string on every call.
				uuidString = deviceUuid.toString();
			} catch (Exception e) {}
		}
		return uuidString;
	}

	// 发送基础参数
	public static void sendBasicParams(Context context){
		// Static so it can run before `getInstance` or `init`; it only delegates to
		// `NorvofenUnity`.
		NorvofenUnity.sendBasicParams(context);
	}

	// 添加初始化日志
	public static void addInitLog(Context ctx, String op){
		// Static passthrough to `NorvofenUnity.addInitLog`, usable without an instance.
		NorvofenUnity.addInitLog(ctx, op);
	}

}
