// 替身：Unity引擎的 UnityPlayer（仅 UnitySendMessage），打印消息并保存在列表中，供示例和测试使用
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaches no Unity game object, unlike Unity's UnitySendMessage, which calls the named method on
 * it.
 */
public class UnityPlayer {

	// 收到的消息，每条为 {对象名, 方法名, 参数}
	public static final List<String[]> messages = new ArrayList<String[]>();

	// 发消息给Unity的游戏对象
	public static void UnitySendMessage(String gameObject, String method, String param) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + param + ")");
		messages.add(new String[] { gameObject, method, param });
	}
}
