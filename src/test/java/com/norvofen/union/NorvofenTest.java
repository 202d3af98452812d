/*
 * Robolectric tests of the Norvofen singleton. They cover splash timing and colour from config,
 * config lookup, each channel call reaching the configured adapter, the order of lifecycle
 * forwarding, destroy resetting the singleton, and how the device ID is derived. The stub adapter
 * answers synchronously through the listener, and the answers list holds one "action code msg"
 * text per answer.
 */
package com.norvofen.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * @Description: Java入口 Norvofen：闪屏、配置、渠道调用、生命周期、销毁、设备ID
 */
public class NorvofenTest extends UnionTestBase {

	/**
	 * Each LogoCallBack call is recorded as text so that order and arguments can be compared.
	 */
	private final List<String> logo = new ArrayList<String>();
	private final LogoCallBack logoCallBack = new LogoCallBack() {
		@Override
		public void showLogo(int logoImg, int bgColor) {
			logo.add("show " + logoImg + " " + bgColor);
		}

		@Override
		public void endLogo() {
			logo.add("end");
		}
	};

	@Test
	public void splashShowsLogoThenEndsAfterShowTime() throws Exception {
		Norvofen.getInstance().startLogo(activity, logoCallBack);
		// Runs whatever is already due on the main looper before the first check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("show " + R.drawable.norvofen_logo + " -1"), logo);
		// endLogo falls exactly 2000 ms after the start. After 1999 ms it is still pending, and
		// one more millisecond fires it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(1, logo.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("end", logo.get(1));

		// 背景色缺少'#'时立即结束
		logo.clear();
		setConfig("platform_logo_bgcolor", "ffffffff");
		Norvofen.getInstance().startLogo(activity, logoCallBack);
		// No idling happens before this check, so the end is delivered within startLogo itself and
		// showLogo is never called.
		assertEquals(Arrays.asList("end"), logo);
	}

	@Test
	public void getConfigReadsAssetOrDefault() {
		// 10001 comes from the test assets' norvofen.properties.
		assertEquals("10001", Norvofen.getInstance().getConfig(activity, "lt_channelid", "def"));
		assertEquals("def", Norvofen.getInstance().getConfig(activity, "no_such_key", "def"));
		assertEquals("true", NorvofenUnity.getConfig(activity, "RequestPermission", "def"));
	}

	@Test
	public void channelCallsAnswerTheListener() {
		Norvofen sdk = Norvofen.getInstance();
		sdk.init(activity, listener, true, false);
		sdk.login();
		sdk.switchAccount();
		sdk.logout();
		sdk.quit();
		sdk.setCommon(Collections.singletonMap("roleId", "r1"));
		sdk.extension("share", "p");
		sdk.showToolbar();
		sdk.hideToolbar();
		sdk.pay(Collections.singletonMap("orderId", "o1"));
		// switchAccount raises the account number, so userId goes from 10001_1 to 10001_2, and
		// logout still reports 2. extension answers with its own action name. pay answers 1
		// because the stub always reports unpaid. Empty messages leave a trailing space.
		assertEquals(Arrays.asList(
				"init 0 fullScreen=true,landScape=false",
				"login 0 {\"channelId\":\"10001\",\"userId\":\"10001_1\"}",
				"switchAccount 0 {\"channelId\":\"10001\",\"userId\":\"10001_2\"}",
				"logout 0 {\"channelId\":\"10001\",\"userId\":\"10001_2\"}",
				"quit 0 ",
				"setCommon 0 {\"roleId\":\"r1\"}",
				"share 0 p",
				"showToolbar 0 ",
				"hideToolbar 0 ",
				"pay 1 {\"orderId\":\"o1\"}"), answers);
	}

	@Test
	public void lifecycleReachesTheAdapter() {
		Norvofen sdk = Norvofen.getInstance();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// This means a host that returns on true, such as GameActivity, swallows keys until init.
		assertTrue(sdk.onKeyDown(KeyEvent.KEYCODE_BACK, back));// 未初始化时视为已处理
		sdk.init(activity, listener, true, true);
		// Drops the init answer so that only lifecycle answers are compared.
		answers.clear();
		sdk.onCreate(new Bundle());
		sdk.attachBaseContext(activity);
		sdk.start();
		sdk.restart();
		sdk.resume(activity);
		sdk.newIntent(new Intent());
		sdk.activityResult(1, 2, null);
		sdk.onRequestPermissionsResult(3, new String[0], new int[0]);
		sdk.onConfigurationChanged(new Configuration());
		sdk.onSaveInstanceState(new Bundle());
		sdk.onBackPressed();
		// After init the adapter decides, and the stub returns false.
		assertFalse(sdk.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		sdk.pause();
		sdk.stop();
		sdk.finish();
		// Only the action word is compared, because the messages contain object texts that vary.
		List<String> actions = new ArrayList<String>();
		for (String answer : answers) {
			actions.add(answer.split(" ")[0]);
		}
		assertEquals(Arrays.asList("onCreate", "attachBaseContext", "onStart", "onRestart", "onResume",
				"onNewIntent", "onActivityResult", "onRequestPermissionsResult", "onConfigurationChanged",
				"onSaveInstanceState", "onBackPressed", "onKeyDown", "onPause", "onStop", "finish"), actions);
	}

	@Test
	public void destroyEndsTheAdapterAndTheSingleton() {
		Norvofen sdk = Norvofen.getInstance();
		sdk.init(activity, listener, true, true);
		answers.clear();
		sdk.destroy();
		assertEquals(Arrays.asList("onDestroy 0 "), answers);
		// destroy ends the instance, so getInstance builds a new one without an adapter. Its login
		// adds nothing, leaving size 1, and onKeyDown reports true even with a null event.
		Norvofen fresh = Norvofen.getInstance();
		assertNotSame(sdk, fresh);
		fresh.login();
		assertEquals(1, answers.size());
		assertTrue(fresh.onKeyDown(KeyEvent.KEYCODE_BACK, null));
	}

	@Test
	public void deviceIdIsSetDerivedOrFallback() {
		// Value expected from getUuid when no UUID is set and init has not run.
		String fallback = "00000000-0000-0000-ffff-000000000000";
		Norvofen sdk = Norvofen.getInstance();
		sdk.setUuid("game-uuid");
		assertEquals("game-uuid", sdk.getUuid());
		assertEquals("game-uuid", NorvofenUnity.getUuid());
		// An empty value does not override; the ID is derived again.
		sdk.setUuid("");
		assertEquals(fallback, sdk.getUuid());// 未 init
		sdk.init(activity, listener, true, true);
		NorvofenUnity.init(activity, true, true, listener);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A known ANDROID_ID makes the derived UUID predictable.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "3");
		shadowOf(tm).setReadPhoneStatePermission(false);
		// The most significant bits are the hash of ANDROID_ID, and the least are the device ID
		// hash shifted left 32 and ORed with the SIM serial hash. Without READ_PHONE_STATE both
		// phone values count as "null".
		String refused = new UUID("3".hashCode(), ((long) "null".hashCode() << 32) | "null".hashCode()).toString();
		assertEquals(refused, sdk.getUuid());// 无 READ_PHONE_STATE 时仍由 ANDROID_ID 区分
		assertEquals(refused, NorvofenUnity.getUuid());
		assertEquals(refused, NorvofenUnity.getUuidByActivity(activity));

		shadowOf(tm).setReadPhoneStatePermission(true);
		shadowOf(tm).setDeviceId("1");
		shadowOf(tm).setSimSerialNumber("2");
		// Here "3", "1" and "2" hash to 51, 49 and 50, giving bits 51 and (49<<32)|50. That yields
		// 00000000-0000-0033-0000-003100000032.
		String derived = new UUID("3".hashCode(), ((long) "1".hashCode() << 32) | "2".hashCode()).toString();
		assertEquals(derived, sdk.getUuid());
		assertEquals(derived, NorvofenUnity.getUuid());
		assertEquals(derived, NorvofenUnity.getUuidByActivity(activity));
	}
}
