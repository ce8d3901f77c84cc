package com.talvirio.harassblock;

import android.app.ActivityManager;
import android.net.TrafficStats;
import android.os.Debug;
import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's part that Robolectric leaves out (robolectric.properties): the telecom service
 * counts the calls it is asked to end, each process has its memory figures, and each app's uid
 * its received and sent bytes.
 */
public class PhoneShadows {

	@Implements(TelecomManager.class)
	public static class EndCallCounter extends ShadowTelecomManager {
		/**
		 * Static, so it counts across instances; the resetter zeroes it before each test.
		 */
		public static int endedCalls;

		@Override
		@Implementation
		public boolean endCall() {
			endedCalls++;
			return true;
		}

		@Resetter
		public static void resetCount() {
			endedCalls = 0;
		}
	}

	@Implements(ActivityManager.class)
	public static class ProcessMemory extends ShadowActivityManager {
		/** Each process uses 2048 KB of memory. */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				// Both fields report in kilobytes, so each process shows 2048 KB.
				infos[i].dalvikPrivateDirty = 2048;
				infos[i].dalvikPss = 2048;
			}
			return infos;
		}
	}

	@Implements(TrafficStats.class)
	public static class UidTraffic extends ShadowTrafficStats {
		/**
		 * Per uid: index 0 holds received bytes, index 1 sent bytes.
		 */
		private static final Map<Integer, long[]> bytes = new HashMap<Integer, long[]>();

		public static void set(int uid, long rx, long tx) {
			bytes.put(uid, new long[] { rx, tx });
		}

		@Implementation
		protected static long getUidRxBytes(int uid) {
			// A uid never set reports 0 bytes.
			return bytes.containsKey(uid) ? bytes.get(uid)[0] : 0;
		}

		@Implementation
		protected static long getUidTxBytes(int uid) {
			return bytes.containsKey(uid) ? bytes.get(uid)[1] : 0;
		}

		@Resetter
		public static void resetBytes() {
			// Robolectric runs this between tests, so figures from one test don't reach the next.
			bytes.clear();
		}
	}
}
