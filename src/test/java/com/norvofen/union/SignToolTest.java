/*
 * Checks the signature verification run by init. When SignUrl points at a local server that always
 * refuses, the activity is finished and a process exit with status 0 is attempted. When SignUrl is
 * empty, no server check happens.
 */
package com.norvofen.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Looper;

import com.norvofen.union.stub.SignServer;

import org.junit.Before;
import org.junit.Test;

import java.security.Permission;

/**
 * @Description: 签名校验：不在列表中的签名经服务器校验，被拒绝时结束Activity并退出进程
 */
public class SignToolTest extends UnionTestBase {

	/**
	 * volatile because the exit is requested from a thread other than the test thread.
	 */
	private volatile Integer exitStatus = null;// 被拦截的 System.exit 状态

	@Before
	public void signApp() {
		// Gives the package a fixed signature so that init has one to check.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
	}

	@Test
	public void refusedSignatureFinishesAndExits() throws Exception {
		SignServer server = new SignServer();
		setConfig("SignUrl", server.url());
		// Turns System.exit into a recorded status plus an exception, so the JVM keeps running;
		// every other permission check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Norvofen.getInstance().init(activity, listener, true, true);
			assertFalse(Norvofen.ShowLog);// 未安装日志工具
			// Polls for up to 200 × 50 ms = 10 s for the background check and the exit. idle may
			// rethrow the exit's SecurityException, which is ignored.
			for (int i = 0; i < 200 && exitStatus == null; i++) {
				Thread.sleep(50);
				try {
					shadowOf(Looper.getMainLooper()).idle();
				} catch (SecurityException e) {}
			}
		} finally {
			// Removes the manager and stops the server even when the wait fails.
			System.setSecurityManager(null);
			server.stop();
		}
		assertEquals(Integer.valueOf(0), exitStatus);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptySignUrlSkipsTheServerCheck() throws Exception {
		Norvofen.getInstance().init(activity, listener, true, true);
		// A short wait plus idle gives any background work time to finish; the activity must still
		// be running.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
	}
}
