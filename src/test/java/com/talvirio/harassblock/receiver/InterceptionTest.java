/*
 * Drives call and SMS interception through the same broadcasts the phone sends. The fixture holds
 * one blacklisted number, one whitelisted number, one contact and one unknown number. A call
 * counts as ended when the shadowed end-call counter grows. An SMS counts as held when a
 * low-priority receiver, registered for the same ordered broadcast, never sees it. Modes are
 * picked through the "cutmodel" and "safe_userplan_N" preferences, and outcomes are read back from
 * CursorManager's call and message logs and their unread counters.
 */
package com.talvirio.harassblock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvirio.harassblock.DeviceProvider;
import com.talvirio.harassblock.PhoneShadows;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;
import com.talvirio.harassblock.util.harassblock.CursorManager;
import com.talvirio.harassblock.util.setting.SettingManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class InterceptionTest {

	/**
	 * The four numbers differ only in the last digit. setUp puts the first on the blacklist and
	 * the second on the whitelist, and enters the third as a phone contact.
	 */
	private static final String BLACK = "13800100001";
	private static final String WHITE = "13800100002";
	private static final String CONTACT = "13800100003";
	private static final String STRANGER = "13800100004";

	private Context context;
	private CursorManager store;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		DeviceProvider.install();
		context = RuntimeEnvironment.getApplication();
		store = CursorManager.getInstance(context);
		// The blacklist is stored as type 0 and the whitelist as type 1.
		store.addDataContact(entry(BLACK), "blacklist", 0);
		store.addDataContact(entry(WHITE), "whitelist", 1);
		ContentValues contact = new ContentValues();
		contact.put("display_name", "Cat");
		contact.put("data1", CONTACT);
		// CONTACT exists only in the contacts data, on neither list, so the modes that consult
		// contacts are the ones that treat it differently from STRANGER.
		context.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), contact);
	}

	private static ContentValues entry(String number) {
		ContentValues v = new ContentValues();
		v.put("name", "");
		v.put("phone_number", number);
		return v;
	}

	private SharedPreferences safePrefs() {
		return context.getSharedPreferences("17vee_safe", Context.MODE_PRIVATE);
	}

	/** A ringing call as the phone broadcasts it; true when the program ended it. */
	private boolean ring(String number) {
		// The counter is read before each ring and compared after it, so each call reports only
		// the ending it caused.
		int ended = PhoneShadows.EndCallCounter.endedCalls;
		context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Idling the main looper runs the receivers queued by sendBroadcast before the counter is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		return PhoneShadows.EndCallCounter.endedCalls > ended;
	}

	/** An incoming SMS as the radio broadcasts it; true when the program kept it from the inbox. */
	private boolean receiveSms(String from, String body) {
		final boolean[] reachedInbox = { false };
		IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// Ordered broadcasts go to higher priorities first. At -1 this receiver runs after any
		// receiver at the default priority 0, so it is reached only if no earlier receiver aborted
		// the broadcast.
		filter.setPriority(-1);
		BroadcastReceiver inbox = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				reachedInbox[0] = true;
			}
		};
		context.registerReceiver(inbox, filter);
		// One PDU built by TestSupport; "format" tells the SMS parser to read it as 3GPP.
		context.sendOrderedBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { TestSupport.deliverPdu(from, body) })
				.putExtra("format", "3gpp"), null);
		shadowOf(Looper.getMainLooper()).idle();
		// Unregistering after each message means every call of this helper only hears its own
		// message.
		context.unregisterReceiver(inbox);
		return !reachedInbox[0];
	}

	@Test
	public void blacklistedCallIsEndedRecordedAndCountedUnread() {
		assertTrue(ring(BLACK));
		// STRANGER passes in the default mode, and the call log stays at one row.
		assertEquals(1, store.getCount("calllog", 1));
		assertEquals(BLACK, store.getDataInfo("calllog", 1).get(0).number);
		assertEquals(1, store.getReadCountSPre().getNoReadCount(1));
		assertFalse(ring(STRANGER));
		assertEquals(1, store.getCount("calllog", 1));
	}

	@Test
	public void eachCutModeBlocksItsCallers() {
		List<String> callers = Arrays.asList(BLACK, WHITE, CONTACT, STRANGER);
		// Rows are cutmodel 0 to 4, and columns follow the order of callers. For example, mode 2
		// ends WHITE and STRANGER because neither is a contact but lets CONTACT through. Mode 3
		// ends CONTACT because it is not whitelisted. BLACK is ended in every mode.
		boolean[][] blocked = {
				{ true, false, false, false }, // 0 standard
				{ true, false, false, false }, // 1 blacklist
				{ true, true, false, true }, // 2 not in contacts
				{ true, false, true, true }, // 3 not in the whitelist
				{ true, true, true, true }, // 4 all
		};
		for (int mode = 0; mode < blocked.length; mode++) {
			safePrefs().edit().putInt("cutmodel", mode).commit();
			for (int i = 0; i < callers.size(); i++) {
				assertEquals("mode " + mode + " caller " + callers.get(i), blocked[mode][i], ring(callers.get(i)));
			}
		}
	}

	@Test
	public void noContactsModeKnowsFormattedContactsAndEndsWithheldCalls() {
		safePrefs().edit().putInt("cutmodel", 2).commit();
		ContentValues contact = new ContentValues();
		contact.put("display_name", "Dot");
		// The contact is stored with a country code, spaces and dashes, yet the bare number
		// 13800100005 rings through, so matching ignores that formatting. A null number, a
		// withheld caller, is ended in this mode.
		contact.put("data1", "+86 138-0010-0005");
		context.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), contact);
		assertFalse(ring("13800100005"));
		assertTrue(ring(null));
	}

	@Test
	public void blockedCallLeavesOtherNumbersInTheCallLog() {
		// One log row holds the exact number and one holds the same digits with a leading 0. Only
		// the exact match is removed, so the prefixed row is the one left.
		for (String number : new String[] { BLACK, "0" + BLACK }) {
			ContentValues call = new ContentValues();
			call.put(CallLog.Calls.NUMBER, number);
			context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		}
		assertTrue(ring(BLACK));
		Cursor log = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		assertEquals(1, log.getCount());
		log.moveToFirst();
		assertEquals("0" + BLACK, log.getString(log.getColumnIndex(CallLog.Calls.NUMBER)));
		log.close();
	}

	@Test
	public void customPlanFollowsItsSwitches() {
		// Mode 5 is the custom plan. With no plan switches set, even the whitelisted caller is
		// ended. With switches 0, 2 and 7 on, only BLACK is ended.
		safePrefs().edit().putInt("cutmodel", 5).commit();
		assertTrue(ring(WHITE));
		safePrefs().edit().putBoolean("safe_userplan_0", true).putBoolean("safe_userplan_2", true)
				.putBoolean("safe_userplan_7", true).commit();
		assertFalse(ring(WHITE));
		assertTrue(ring(BLACK));
		assertFalse(ring(CONTACT));
		assertFalse(ring(STRANGER));
	}

	@Test
	public void switchOffLetsCallsAndMessagesThrough() {
		// Setting "3" turned off stops neither the call nor the SMS, and adds no row to either
		// log.
		SettingManager.getInstance(context).saveSettingFromName("3", false);
		assertFalse(ring(BLACK));
		assertFalse(receiveSms(BLACK, "hello"));
		assertEquals(0, store.getCount("calllog", 1) + store.getCount("msglog", 0));
	}

	@Test
	public void smsFromTheBlacklistOrWithAKeywordIsKeptAndRecorded() {
		// A "+86" sender still matches the blacklist entry and is logged as the bare number.
		assertTrue(receiveSms("+86" + BLACK, "hello"));
		assertEquals(BLACK, store.getDataInfo("msglog", 0).get(0).number);
		// A built-in spam phrase is held, and so is a body whose letters are split by hyphens; a
		// plain body passes.
		assertTrue(receiveSms(STRANGER, "恭喜您中奖了"));
		assertTrue(receiveSms(STRANGER, "your p-r-i-z-e is ready"));
		assertFalse(receiveSms(STRANGER, "see you at noon"));
		// A keyword added at runtime applies to the next message. Four held messages give four log
		// rows and four unread, and get(0) returns the latest body.
		store.addDataKeyword("meeting", "keyword");
		assertTrue(receiveSms(STRANGER, "the meeting moved"));
		assertEquals(4, store.getCount("msglog", 0));
		assertEquals(4, store.getReadCountSPre().getNoReadCount(0));
		assertEquals("the meeting moved", store.getDataInfo("msglog", 0).get(0).other);
	}

	@Test
	public void whitelistPassesOverKeywords() {
		// A whitelisted sender passes even with a body that is held when it comes from a stranger.
		assertFalse(receiveSms(WHITE, "恭喜您中奖了"));
		assertEquals(0, store.getCount("msglog", 0));
	}

	@Test
	public void wiretapGuardStopsRecordersAndShowsTheRegion() throws Exception {
		// A running process, pid 4242, belongs to an installed app that requests RECORD_AUDIO.
		// TelephonyManager is made to report a ringing call.
		PackageInfo recorder = TestSupport.install(TestSupport.app("com.example.recorder", "Recorder",
				"/data/app/recorder.apk", "android.permission.RECORD_AUDIO"));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				recorder.packageName, 4242, new String[] { recorder.packageName });
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process));
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, STRANGER);

		// The ring result is ignored; this number is on no list. The test expects the recorder's
		// background process to be killed and one overlay window showing the number's region. That
		// window must then go away without further input.
		ring("13800100015");
		assertEquals(recorder.packageName, shadowOf(am).getBackgroundPackage());
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl windows = Shadow.extract(wm);
		List<View> views = windows.getViews();
		assertEquals(1, views.size());
		assertEquals("Beijing", ((TextView) views.get(0).findViewById(R.id.location)).getText().toString());
		TestSupport.waitFor(() -> windows.getViews().isEmpty());
	}
}
