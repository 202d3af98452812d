/*
 * Example host activity. onCreate shows the splash, and only endLogo starts SDK init and login.
 * Every lifecycle callback is forwarded to the Norvofen singleton after super, except back press
 * and key down, which ask Norvofen first.
 */
package com.norvofen.union.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.norvofen.union.LogoCallBack;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;

/**
 * @Description: 示例：游戏的主Activity。显示闪屏后初始化SDK并登录，并把生命周期转发给Norvofen
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Norvofen.getInstance().onCreate(savedInstanceState);
		// 渠道闪屏，结束后初始化
		Norvofen.getInstance().startLogo(this, new LogoCallBack() {
			@Override
			public void showLogo(int logoImg, int bgColor) {
				ImageView logo = new ImageView(GameActivity.this);
				logo.setImageResource(logoImg);
				logo.setBackgroundColor(bgColor);
				// The splash image replaces the activity content.
				setContentView(logo);
			}

			@Override
			public void endLogo() {
				initSdk();
			}
		});
	}

	// 初始化SDK并登录
	private void initSdk() {
		Norvofen.getInstance().init(this, new NorvofenListener() {
			@Override
			public void onCallBack(String action, int code, String msg) {
				System.out.println("Norvofen 回应: action=" + action + " code=" + code + " msg=" + msg);
			}
		}, true, true);
		// Sent right after init in the same call.
		Norvofen.getInstance().login();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Norvofen.getInstance().start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Norvofen.getInstance().restart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Norvofen.getInstance().resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Norvofen.getInstance().pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Norvofen.getInstance().stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroy ends the singleton, so a later getInstance starts a new instance without an
		// adapter.
		Norvofen.getInstance().destroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Norvofen.getInstance().newIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Norvofen.getInstance().activityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Norvofen.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Norvofen.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Norvofen.getInstance().onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// The adapter hears about it before super, which may finish the activity.
		Norvofen.getInstance().onBackPressed();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True means consumed and skips super. Before init Norvofen returns true, so keys, back
		// included, are swallowed until then.
		if (Norvofen.getInstance().onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
