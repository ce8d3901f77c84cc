package com.talvirio.harassblock;

import android.app.ActivityManager;
import android.os.Debug;
import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * The phone's part that Robolectric leaves out (robolectric.properties): the telecom service
 * counts the calls it is asked to end, and each process has its memory figures.
 */
public class PhoneShadows {

	@Implements(TelecomManager.class)
	public static class EndCallCounter extends ShadowTelecomManager {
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
				infos[i].dalvikPrivateDirty = 2048;
				infos[i].dalvikPss = 2048;
			}
			return infos;
		}
	}
}
