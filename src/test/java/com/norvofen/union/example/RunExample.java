/*
 * A runnable walkthrough rather than an assertion test. It sets up GameActivity, lets the splash
 * end so that init and login run, then pays, switches account, logs out, quits and destroys.
 * Finally it repeats init, login and pay through NorvofenUnity with a Unity callback name.
 */
package com.norvofen.union.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 示例运行器：在Robolectric中启动GameActivity，走完闪屏、登录、支付、切换账号、注销、退出，
 * 再通过NorvofenUnity以Unity回调名初始化、登录、支付。运行：mvn test -Dtest=RunExample
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();
		// 闪屏结束后游戏初始化并登录
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Map<String, String> order = new HashMap<String, String>();
		order.put("orderId", "game-0001");
		order.put("productId", "gold_60");
		order.put("price", "6");
		Norvofen.getInstance().pay(order);
		Norvofen.getInstance().switchAccount();
		Norvofen.getInstance().logout();
		Norvofen.getInstance().quit();
		// destroy ends the Norvofen singleton, so the Unity part below needs its own init.
		controller.pause().stop().destroy();

		// Unity一方：回应通过 UnityPlayer.UnitySendMessage 发给名为 GameCallback 的对象
		NorvofenUnity.init(activity, true, true, "GameCallback");
		NorvofenUnity.login();
		NorvofenUnity.pay("{\"orderId\":\"game-0002\",\"productId\":\"gold_300\",\"price\":\"30\"}");
		// Clears the static state, since this class has no teardown of its own.
		NorvofenUnity.destroy();
	}
}
