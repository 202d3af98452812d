/*
 * Provides a static facade that a game engine calls for SDK setup, login and account actions,
 * payment and Android lifecycle events, forwarding each call to one shared NorvofenAdapter. State
 * lives in static fields: the adapter, the application context, the current activity and the URLs
 * parsed by setUrl. One of the init overloads must run first; until then, and after destroy, the
 * forwarding methods do nothing beyond an optional log line. Device ids come from getUuid or
 * getUuidByActivity, which prefer Norvofen.defaultUuid and otherwise hash telephony values and
 * ANDROID_ID into a UUID. A per-activity main-thread Handler can show a blocking warning dialog
 * that ends the process.
 */
package com.norvofen.union;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.norvofen.union.permission.PermissionTool;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SignTool;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NorvofenUnity {
    private static final String TAG = "NorvofenUnity";
    /**游戏列表地址*/
    public static String productlist = "";
    /**远程下单地址*/
    public static String order = "";
    /**支付异步通知地址*/
    public static String notify = "";
    /**游戏列表保存路径*/
    public static String ProductListFilePath = "";
    public static String ProductListData = "";
    /**
     * Set by init_process and reset to null by destroy; getUuid reads it, so calling getUuid
     * outside that window throws inside its try and returns the fallback id.
     */
    private static Context mAppContext = null;
    /**
     * Shared by every forwarding method. init_process creates it only when it is null, so repeated
     * init calls reuse one adapter until destroy clears it.
     */
    private static NorvofenAdapter mAdapter = null;
    /**
     * Recorded by both init overloads and left in place by destroy; the permission callbacks pass
     * it to PermissionTool.
     */
    public static Activity activityInstance = null;

    /**
     * Message code handled by the getHandler handler; a message with this what value and a String
     * obj shows the exit dialog with that text.
     */
    private static final int show_warning_page = 1;

    /**
     * Expects a JSON object holding all four keys. Fields are assigned in order, so if "notify" is
     * missing, productlist and order take the new values, while notify and ProductListFilePath
     * keep their old ones. Malformed JSON changes none of them, and the exception is only printed.
     */
    public static void setUrl(String url){
        NorvofenAdapter.ShowLog(TAG,"执行 setUrl()");
        try{
            JSONObject rjson = new JSONObject(url);
            productlist = rjson.getString("productlist");
            order = rjson.getString("order");
            notify = rjson.getString("notify");
            ProductListFilePath = rjson.getString("ProductListFilePath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void init(Activity activity, boolean isFullScreen, boolean isLandScape, NorvofenListener listener) {
        NorvofenAdapter.ShowLog(TAG, "执行 init() 1");
        activityInstance = activity;
        // Only the exact text "true" after trimming enables this, so "TRUE" or a missing key
        // (default "false") leaves it off. activityResult and onRequestPermissionsResult check the
        // same flag later.
        Norvofen.RequestPermission = PropertyUtil.getConfig(activity, "RequestPermission", "false").trim().equals("true");
        if (Norvofen.RequestPermission) {
            // Permission requests start before the adapter is created or initialised.
            PermissionTool.Request(activity);
        }
        init_process(activity, isFullScreen, isLandScape, listener);
    }

    /**
     * SignTool.ProcessSign runs before any adapter work. On a second init the existing adapter is
     * kept, and its init is called again with the new activity and listener.
     */
    private static void init_process(Activity activity, boolean isFullScreen, boolean isLandScape, NorvofenListener listener) {
        SignTool.ProcessSign(activity);
        NorvofenAdapter.ShowLog(TAG, "执行 init_process()");
        mAppContext = activity.getApplicationContext();
        if (mAdapter == null) {
            mAdapter = NorvofenAdapter.create(mAppContext);
        }
        // create may return null; then init is skipped, and every later forwarding call finds no
        // adapter.
        if (mAdapter != null) {
            mAdapter.init(activity, listener, isFullScreen, isLandScape);
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    /**
     * Same flow as the listener overload, but the adapter receives a callback name string in place
     * of a listener object.
     */
    public static void init(Activity activity, boolean isFullScreen, boolean isLandScape, String unityCallbackName) {
        NorvofenAdapter.ShowLog(TAG, "执行 init() 2");
        activityInstance = activity;
        Norvofen.RequestPermission = PropertyUtil.getConfig(activity, "RequestPermission", "false").trim().equals("true");
        if (Norvofen.RequestPermission) {
            PermissionTool.Request(activity);
        }
        init_process(activity, isFullScreen, isLandScape, unityCallbackName);
    }

    /**
     * Mirrors the listener version of init_process and differs only in the adapter init overload
     * it calls.
     */
    private static void init_process(Activity activity, boolean isFullScreen, boolean isLandScape, String unityCallbackName) {
        SignTool.ProcessSign(activity);
        NorvofenAdapter.ShowLog(TAG, "执行 init_process()");
        addInitLog(activity,"3");
        mAppContext = activity.getApplicationContext();
        if (mAdapter == null) {
            mAdapter = NorvofenAdapter.create(mAppContext);
        }
        if (mAdapter != null) {
            mAdapter.init(activity, isFullScreen, isLandScape, unityCallbackName);
        } else {
            NorvofenAdapter.ShowLog(TAG, "执行 mAdapter == null");
        }
        addInitLog(activity,"4");
    }

    /**
     * Like most forwarders below, a missing adapter (no init yet, create returned null, or after
     * destroy) turns this into a logged no-op.
     */
    public static void login() {
        NorvofenAdapter.ShowLog(TAG, "执行 login()");
        addInitLog(mAppContext,"5");
        if (mAdapter != null) {
            mAdapter.login();
        } else {
            NorvofenAdapter.ShowLog(TAG, "执行 mAdapter == null");
        }
    }

    public static void setCommon(String strCommon) {
        NorvofenAdapter.ShowLog(TAG, "执行 setCommon()" + strCommon);
        if (mAdapter != null) {
            mAdapter.setCommon(strCommon);
        } else {
            NorvofenAdapter.ShowLog(TAG, "执行 mAdapter == null");
        }
    }

    public static void switchAccount() {
        NorvofenAdapter.ShowLog(TAG, "执行 switchAccount()");
        if (mAdapter != null) {
            mAdapter.switchAccount();
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void logout() {
        NorvofenAdapter.ShowLog(TAG, "执行 logout()");
        if (mAdapter != null) {
            mAdapter.logout();
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void quit() {
        NorvofenAdapter.ShowLog(TAG, "执行 quit()");
        if (mAdapter != null) {
            mAdapter.quit();
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void pay(String payInfo) {
        NorvofenAdapter.ShowLog(TAG, "执行 pay()" + payInfo);
        if (mAdapter != null) {
            mAdapter.pay(payInfo);
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void start() {
        NorvofenAdapter.ShowLog(TAG, "执行 start()");
        if (mAdapter != null) {
            mAdapter.onStart();
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void restart() {
        NorvofenAdapter.ShowLog(TAG, "执行 restart()");
        if (mAdapter != null) {
            mAdapter.onRestart();
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void resume(Activity act) {
        NorvofenAdapter.ShowLog(TAG, "执行 resume()");
        if (mAdapter != null) {
            mAdapter.onResume(act);
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void pause() {
        NorvofenAdapter.ShowLog(TAG, "执行 pause()");
        if (mAdapter != null) {
            mAdapter.onPause();
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void stop() {
        NorvofenAdapter.ShowLog(TAG, "执行 stop()");
        if (mAdapter != null) {
            mAdapter.onStop();
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    /**
     * The adapter's onDestroy runs before the reference is cleared, and the next init then builds
     * a new adapter. activityInstance, the permission flag and the parsed URLs survive destroy.
     */
    public static void destroy() {
        NorvofenAdapter.ShowLog(TAG, "执行 destroy()");
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
        mAppContext = null;
        NorvofenAdapter.ShowLog(TAG, "Norvofen destroy()");
    }

    /**
     * finish, onCreate and attachBaseContext stay silent when the adapter is missing, unlike the
     * other forwarders.
     */
    public static void finish() {
        NorvofenAdapter.ShowLog(TAG, "执行 finish()");
        if (mAdapter != null) {
            mAdapter.finish();
        }
    }

    public static void onCreate(Bundle savedInstanceState) {
        NorvofenAdapter.ShowLog(TAG, "执行 onCreate()");
        if (mAdapter != null) {
            mAdapter.onCreate(savedInstanceState);
        }
    }

    /**
     * Forwarded only if an adapter already exists; if this is called from an activity's
     * attachBaseContext before any init has run, nothing happens.
     */
    public static void attachBaseContext(Context context) {
        NorvofenAdapter.ShowLog(TAG, "执行 attachBaseContext()");
        if (mAdapter != null) {
            mAdapter.attachBaseContext(context);
        }
    }

    public static void newIntent(Intent intent) {
        NorvofenAdapter.ShowLog(TAG, "执行 newIntent()");
        if (mAdapter != null) {
            mAdapter.onNewIntent(intent);
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void activityResult(int requestCode, int resultCode, Intent data) {
        NorvofenAdapter.ShowLog(TAG, "执行 activityResult()");
        // PermissionTool sees the result first, and only when permission requests were enabled and
        // an activity was recorded; the adapter then gets the same result either way.
        if (Norvofen.RequestPermission && activityInstance != null) {
            PermissionTool.onActivityResult(activityInstance, requestCode, resultCode, data);
        }
        if (mAdapter != null) {
            mAdapter.onActivityResult(requestCode, resultCode, data);
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        NorvofenAdapter.ShowLog(TAG, "执行 onConfigurationChanged()");
        if (mAdapter != null) {
            mAdapter.onConfigurationChanged(newConfig);
        } else {
            NorvofenAdapter.ShowLog(TAG, " mAdapter == null");
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        NorvofenAdapter.ShowLog(TAG, "执行 onRequestPermissionsResult()");
        // Same routing as activityResult: PermissionTool first when enabled, then the adapter.
        if (Norvofen.RequestPermission && activityInstance != null) {
            PermissionTool.onRequestPermissionsResult(activityInstance, requestCode, permissions, grantResults);
        }
        if (mAdapter != null) {
            mAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void showToolbar() {
        NorvofenAdapter.ShowLog(TAG, "执行 showToolbar()");
        if (mAdapter != null) {
            mAdapter.showToolbar();
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void hideToolbar() {
        NorvofenAdapter.ShowLog(TAG, "执行 hideToolbar()");
        if (mAdapter != null) {
            mAdapter.hideToolbar();
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    /**
     * Thin logging wrapper over PropertyUtil.getConfig; defval is passed through unchanged for
     * PropertyUtil to apply.
     */
    public static String getConfig(Context context,String name,String defval){
        String configTxt = PropertyUtil.getConfig(context,name,defval);
        NorvofenAdapter.ShowLog(TAG, "执行 getConfig()" + name + " ---> " + configTxt);
        return configTxt;
    }

    public static void extension(String action, String json) {
        NorvofenAdapter.ShowLog(TAG, "执行 extension()");
        if (mAdapter != null) {
            mAdapter.extension(action, json);
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static void onBackPressed() {
        NorvofenAdapter.ShowLog(TAG, "执行 onBackPressed()");
        if (mAdapter != null) {
            mAdapter.onBackPressed();
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        NorvofenAdapter.ShowLog(TAG, "执行 onKeyDown()");
        // With no adapter the method returns true, so a caller returning this from
        // Activity.onKeyDown would treat the key as consumed; otherwise the adapter's answer is
        // returned.
        boolean onKeyDown = true;
        if (mAdapter != null) {
            onKeyDown = mAdapter.onKeyDown(keyCode, event);
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
        return onKeyDown;
    }

    public static void onSaveInstanceState(Bundle outState) {
        NorvofenAdapter.ShowLog(TAG, "执行 onSaveInstanceState()");
        if (mAdapter != null) {
            mAdapter.onSaveInstanceState(outState);
        } else {
            NorvofenAdapter.ShowLog(TAG, "mAdapter == null");
        }
    }

    public void setUuid(String uuid) {
        NorvofenAdapter.ShowLog(TAG, "执行 setUuid()");
        // Sets the override that both uuid methods return ahead of any derived value; null or ""
        // brings derivation back.
        Norvofen.defaultUuid = uuid;
    }

    public static String getUuid() {
        NorvofenAdapter.ShowLog(TAG, "执行 getUuid()");
        String uniqueId = "";
        // A non-empty override always wins and skips every device read.
        if (Norvofen.defaultUuid != null && !Norvofen.defaultUuid.equals("")) {
            uniqueId = Norvofen.defaultUuid;
        } else {
            // The fixed fallback stays unless the whole derivation below succeeds. Any exception,
            // such as a null mAppContext or a null TelephonyManager, leaves it in place.
            uniqueId = "00000000-0000-0000-ffff-000000000000";
            try {
                final TelephonyManager tm = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
                String tmDevice = "null", tmSerial = "null";
                final String androidId;
                // Concatenating with "" turns a null return into the text "null", so the hash
                // below never meets a null.
                // 无权限或新系统拒绝读取时按null处理, 仍由ANDROID_ID区分设备
                try {
                    // If getDeviceId succeeds and getSimSerialNumber throws, tmDevice keeps its
                    // value while tmSerial stays "null", so the id still mixes in the device hash.
                    tmDevice = "" + tm.getDeviceId();
                    tmSerial = "" + tm.getSimSerialNumber();
                } catch (SecurityException e) {}
                NorvofenAdapter.ShowLog(TAG, "tmDevice >>" + tmDevice);
                NorvofenAdapter.ShowLog(TAG, "tmSerial >>" + tmSerial);
                // ANDROID_ID is read outside the inner try, so a failure here falls through to the
                // outer catch and the fallback id.
                androidId = "" + Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                NorvofenAdapter.ShowLog(TAG, "androidId >>" + androidId);

                // The high half is androidId's hash widened to long. The low half puts the device
                // hash in the upper 32 bits and ORs in the serial hash as an unsigned 32-bit value;
                // with hashes 1 and 2 the low half is 0x0000000100000002.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
                // toString gives the standard 36-character hyphenated form, so derived and
                // fallback ids share one format.
                uniqueId = deviceUuid.toString();
            }catch (Exception e){
            }
            NorvofenAdapter.ShowLog(TAG, "uniqueId >>" + uniqueId);
        }
        return uniqueId;
    }

    /**
     * Same derivation as getUuid, but the telephony service and content resolver come from the
     * given activity, so it works before init and after destroy. A null activity throws inside the
     * try and returns the fallback. With the same override and device values, both methods return
     * the same string.
     */
    public static String getUuidByActivity(Activity activity){
        NorvofenAdapter.ShowLog(TAG, "执行 getUuidByActivity()");
        String uniqueId = "";
        if (Norvofen.defaultUuid != null && !Norvofen.defaultUuid.equals("")) {
            uniqueId = Norvofen.defaultUuid;
        } else {
            uniqueId = "00000000-0000-0000-ffff-000000000000";
            try {
                final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                String tmDevice = "null", tmSerial = "null";
                final String androidId;
                // 无权限或新系统拒绝读取时按null处理, 仍由ANDROID_ID区分设备
                try {
                    tmDevice = "" + tm.getDeviceId();
                    tmSerial = "" + tm.getSimSerialNumber();
                } catch (SecurityException e) {}
                NorvofenAdapter.ShowLog(TAG, "tmDevice >>" + tmDevice);
                NorvofenAdapter.ShowLog(TAG, "tmSerial >>" + tmSerial);
                androidId = "" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                NorvofenAdapter.ShowLog(TAG, "androidId >>" + androidId);

                // The 0xffffffffL mask matters: a serial hash of -1 widened to long without it
                // would be 0xFFFFFFFFFFFFFFFF, and the OR would erase the device hash in the upper
                // bits.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
                uniqueId = deviceUuid.toString();
            }catch (Exception e){
            }
            NorvofenAdapter.ShowLog(TAG, "uniqueId >>" + uniqueId);
        }
        return uniqueId;
    }

    public static void addInitLog(Context context, String type) {
    }

    public static boolean sendBasicParams(Context context) {
        return true;
    }

    /**
     * Keyed by the Activity object, so repeated lookups for the same activity reuse one handler.
     */
    private static final HashMap<Activity,Handler> handlers = new HashMap<Activity,Handler>();

    /**
     * Builds the handler lazily on the activity's main looper, so messages sent from any thread
     * run handleMessage on the UI thread, where showing a dialog is allowed.
     */
    private static Handler getHandler(final Activity act){
        Handler handler = handlers.get(act);
        if(handler == null){
            handler = new Handler(act.getMainLooper()){

                @Override
                public void handleMessage(Message msg)
                {
                    // Only show_warning_page is handled and other what values are ignored; msg.obj
                    // must be a String or the cast throws.
                    switch (msg.what)
                    {
                        case show_warning_page:
                            String showMsg = (String) msg.obj;
                            exit(act,showMsg);
                            break;
                    }
                }
            };
            handlers.put(act, handler);
        }
        return handler;
    }

    /**
     * context must be an Activity, because the button handler casts it to one to call finish.
     */
    private static void exit(final Context context, String showMsg){
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(showMsg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity)context).finish();
                        // finish alone would close only the activity; System.exit(0) then ends the
                        // whole process.
                        System.exit(0);
                    }
                }).create();
        // Together with setCancelable(false), this blocks both outside touches and the back key,
        // so the button is the only way to dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
