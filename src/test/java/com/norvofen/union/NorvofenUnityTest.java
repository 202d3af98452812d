/*
 * Tests the static NorvofenUnity entry point in three ways. Initialised with a callback object
 * name, every answer reaches the UnityPlayer stub as one JSON text. Initialised with a listener,
 * answers arrive exactly as they do through Norvofen. setUrl either fills all four address fields
 * from one JSON object or leaves all of them unchanged.
 */
package com.norvofen.union;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description: Unity入口 NorvofenUnity：Unity回调、监听器形式的初始化与渠道调用、服务器地址
 */
public class NorvofenUnityTest extends UnionTestBase {

	// Unity收到的消息参数
	private static List<String> unityMessages() {
		// Each recorded message is object, method and text, flattened to "object.method text".
		List<String> params = new ArrayList<String>();
		for (String[] message : UnityPlayer.messages) {
			params.add(message[0] + "." + message[1] + " " + message[2]);
		}
		return params;
	}

	@Test
	public void unityCallbackGetsJsonAnswers() {
		NorvofenUnity.init(activity, true, true, "GameCallback");
		NorvofenUnity.login();
		NorvofenUnity.pay("{\"orderId\":\"o1\",\"price\":\"6\"}");
		// It sends nothing, so the expected list has four entries for five calls.
		NorvofenUnity.pay("{orderId");// 格式错误，丢弃
		NorvofenUnity.setCommon("{\"roleId\":\"r1\"}");
		// msg is itself JSON text, so it appears escaped inside the outer string; the pay code 1
		// comes from the stub.
		assertEquals(Arrays.asList(
				"GameCallback.onCallBack {\"action\":\"init\",\"code\":0,\"msg\":\"fullScreen=true,landScape=true\"}",
				"GameCallback.onCallBack {\"action\":\"login\",\"code\":0,\"msg\":\"{\\\"channelId\\\":\\\"10001\\\",\\\"userId\\\":\\\"10001_1\\\"}\"}",
				"GameCallback.onCallBack {\"action\":\"pay\",\"code\":1,\"msg\":\"{\\\"orderId\\\":\\\"o1\\\",\\\"price\\\":\\\"6\\\"}\"}",
				"GameCallback.onCallBack {\"action\":\"setCommon\",\"code\":0,\"msg\":\"{\\\"roleId\\\":\\\"r1\\\"}\"}"),
				unityMessages());
	}

	@Test
	public void listenerInitAndChannelCallsAnswer() {
		// fullScreen false shows that the flags are passed through as given.
		NorvofenUnity.init(activity, false, true, listener);
		NorvofenUnity.login();
		NorvofenUnity.switchAccount();
		NorvofenUnity.logout();
		NorvofenUnity.extension("share", "p");
		NorvofenUnity.showToolbar();
		NorvofenUnity.hideToolbar();
		NorvofenUnity.quit();
		assertEquals(Arrays.asList(
				"init 0 fullScreen=false,landScape=true",
				"login 0 {\"channelId\":\"10001\",\"userId\":\"10001_1\"}",
				"switchAccount 0 {\"channelId\":\"10001\",\"userId\":\"10001_2\"}",
				"logout 0 {\"channelId\":\"10001\",\"userId\":\"10001_2\"}",
				"share 0 p",
				"showToolbar 0 ",
				"hideToolbar 0 ",
				"quit 0 "), answers);
	}

	@Test
	public void setUrlFillsAllFieldsOrNone() {
		List<String> urls = Arrays.asList("http://h/p", "http://h/o", "http://h/n", "/data/p");
		NorvofenUnity.setUrl("{\"productlist\":\"http://h/p\",\"order\":\"http://h/o\",\"notify\":\"http://h/n\",\"ProductListFilePath\":\"/data/p\"}");
		assertEquals(urls, Arrays.asList(NorvofenUnity.productlist, NorvofenUnity.order, NorvofenUnity.notify, NorvofenUnity.ProductListFilePath));
		// Truncated JSON leaves all four values from the previous call, so no field is set unless
		// the whole parse succeeds.
		NorvofenUnity.setUrl("{\"productlist\":\"http://x\"");// 格式错误，不改变任何字段
		assertEquals(urls, Arrays.asList(NorvofenUnity.productlist, NorvofenUnity.order, NorvofenUnity.notify, NorvofenUnity.ProductListFilePath));
	}
}
