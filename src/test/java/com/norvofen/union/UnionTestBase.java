/*
 * Shared fixture. Each test gets a fresh Activity and a listener that appends every answer to
 * answers. After each test it destroys both singletons and clears the default UUID, the recorded
 * Unity messages and the cached config, so no state carries over into the next test.
 */
package com.norvofen.union;

import android.app.Activity;

import com.norvofen.union.util.PropertyUtil;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * @Description: 测试基类：游戏的Activity、记录回应的监听器，测试后清理单例与静态状态
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnionTestBase {

	protected Activity activity;
	protected final List<String> answers = new ArrayList<String>();// 每条为 "action code msg"
	protected final NorvofenListener listener = new NorvofenListener() {
		@Override
		public void onCallBack(String action, int code, String msg) {
			answers.add(action + " " + code + " " + msg);
		}
	};

	@Before
	public void setUpActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDownStatics() throws Exception {
		Norvofen.getInstance().destroy();
		NorvofenUnity.destroy();
		Norvofen.defaultUuid = "";
		UnityPlayer.messages.clear();
		configField().set(null, null);// 下次重新读取配置文件
	}

	// 改写一项已加载的配置（测试专用，经反射）
	protected void setConfig(String key, String value) throws Exception {
		// Loads the file first so the field is non-null. The change only touches the cached copy,
		// not the asset, and lasts until tearDown clears the field.
		PropertyUtil.getConfig(activity, key, "");
		((Properties) configField().get(null)).setProperty(key, value);
	}

	private static Field configField() throws Exception {
		// Reads the private field by name, so renaming it breaks these tests.
		Field field = PropertyUtil.class.getDeclaredField("mProperties");
		field.setAccessible(true);
		return field;
	}
}
