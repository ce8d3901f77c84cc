package com.talvirio.harassblock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import stubs.StatServer;

/**
 * What the tests share: the statistics stand-in, fresh program singletons for each test, and
 * waiting for the program's worker threads.
 */
public class TestSupport {

	/** Singletons that keep the first Context they were given; each test starts with none. */
	private static final String[][] SINGLETONS = {
			{ "com.talvirio.harassblock.util.harassblock.CursorManager", "mInstance" },
			{ "com.talvirio.harassblock.util.harassblock.ReadCountSPre", "mInstance" },
			{ "com.talvirio.harassblock.util.setting.SettingManager", "mInstance" },
			{ "com.talvirio.harassblock.util.StatUpdateUtil", "instance" },
			{ "com.talvirio.harassblock.model.NotificationModel", "mInstance" },
	};

	public static void setUp() throws Exception {
		StatServer.start();
		for (String[] s : SINGLETONS) {
			Field f = Class.forName(s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			Thread.sleep(50);
		}
	}
}
