/*
 * Checks that the hourly statistics alarm reaches the stub stat server. Opening the main screen
 * must schedule a repeating one-hour alarm aimed at the stat library's receiver. Broadcasting to
 * that receiver, or to the program's own receiver of the same simple name, must post a record
 * whose "timekey" field is the current hour of day.
 */
package com.talvirio.harassblock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talvirio.harassblock.ui.harassblock.HarassMainActivity;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.StatServer;

@RunWith(RobolectricTestRunner.class)
public class TimedStatTest {

	/**
	 * Key for the stub server's post counter and for its last posted fields.
	 */
	private static final String STATPATH = "/userstatnew/starttimekeycount.php";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/**
	 * Takes the post count first, sends an explicit broadcast, and waits until the count grows, so
	 * only a post made after this broadcast ends the wait. It then compares the last post's
	 * timekey with the hour; at 14:05 the expected value is "14", and just after midnight it is
	 * "0".
	 */
	private void receive(Class<?> receiver) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int before = StatServer.count(STATPATH);
		app.sendBroadcast(new Intent(app, receiver));
		TestSupport.waitFor(() -> StatServer.count(STATPATH) > before);
		assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)),
				StatServer.lastFields(STATPATH).get("timekey"));
	}

	@Test
	public void mainScreenSetsTheHourlyAlarmAndItsReceiverPostsTheHour() throws Exception {
		Robolectric.setupActivity(HarassMainActivity.class);
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The saved intent inside the alarm's PendingIntent is unwrapped to prove the alarm
		// targets the library's receiver class, not the program's own receiver class.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(com.quatenex.stat.utils.AlermReceiver.class.getName(), fired.getComponent().getClassName());
		receive(com.quatenex.stat.utils.AlermReceiver.class);
	}

	@Test
	public void programsOwnAlarmReceiverPostsTheHourToo() throws Exception {
		receive(com.talvirio.harassblock.receiver.AlermReceiver.class);
	}
}
