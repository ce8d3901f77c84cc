/*
 * Robolectric tests of the screen that lists blocked messages and blocked calls in two tabs. Each
 * test seeds records through the CursorManager store, opens HarassInfoActivity and finds the
 * current tab's HarassInfoBase through the LocalActivityManager. It then drives that tab's list
 * rows, buttons and popup menu as a user would, and checks toasts, dialogs, started intents and
 * what the store and the system providers hold afterwards. The list helper must run again after
 * every change, because it creates the shadow ListView's rows from the adapter's current data. The
 * confirm helper presses the positive button of the newest dialog, so an action that opens one
 * must come first.
 */
package com.talvirio.harassblock.ui.harassblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talvirio.harassblock.DeviceProvider;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;
import com.talvirio.harassblock.support.NativeManager;
import com.talvirio.harassblock.util.harassblock.CursorManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	private Context context;
	/**
	 * The store used to seed records before a screen opens and to check counts and list membership
	 * after an action.
	 */
	private CursorManager records;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		DeviceProvider.install();
		context = RuntimeEnvironment.getApplication();
		records = CursorManager.getInstance(context);
	}

	private HarassInfoActivity open() {
		return Robolectric.setupActivity(HarassInfoActivity.class);
	}

	private static HarassInfoBase tab(HarassInfoActivity info) {
		// Each tab's content is an embedded activity, so the tab in use comes from the
		// LocalActivityManager; which one it is follows the last setCurrentTab call.
		return (HarassInfoBase) info.getLocalActivityManager().getCurrentActivity();
	}

	private static ListView list(HarassInfoBase tab) {
		ListView list = tab.listView;
		// Robolectric does no layout here, so the rows are created from the adapter before
		// getChildAt is used; without this getChildAt gives null.
		shadowOf(list).populateItems();
		return list;
	}

	private static String rowText(ListView list, int position, int id) {
		// position is a child index; it matches the adapter position because populateItems lays
		// the rows out from the first item.
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private static String tabTitle(HarassInfoActivity info, int index) {
		// Reads the label from the tab widget's own view, which is where the unread count appears
		// in the title.
		return ((TextView) info.getTabHost().getTabWidget().getChildAt(index)
				.findViewById(R.id.tab_label)).getText().toString();
	}

	private static void confirm() {
		// Acts on whatever dialog ShadowDialog saw last; if none was shown, getLatestDialog is
		// null and the call throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
	}

	private int count(String uri) {
		// Counts rows through the content resolver; this expects the provider to return a cursor
		// for the uri.
		Cursor c = context.getContentResolver().query(Uri.parse(uri), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void tabsListRecordsNewestFirstWithUnreadCountsThatClearOnLeaving() {
		// The first number carries a +86 prefix, and the list later shows it as 13800100001, so
		// the prefix is dropped before display.
		records.addSMS(TestSupport.sms("+8613800100001", "first"));
		records.addSMS(TestSupport.sms("13800100002", "second"));
		records.addCALL("13800100003");
		HarassInfoActivity info = open();
		// Both tab titles carry unread counts: two messages and one call.
		assertEquals(context.getString(R.string.harass_sms_count, 2), tabTitle(info, 0));
		assertEquals(context.getString(R.string.harass_call_count, 1), tabTitle(info, 1));
		ListView sms = list(tab(info));
		assertEquals(2, sms.getCount());
		// The second message added is row 0 and the first is row 1, so the list is newest first.
		assertEquals("13800100002", rowText(sms, 0, R.id.number));
		assertEquals("second", rowText(sms, 0, R.id.other));
		assertEquals("13800100001", rowText(sms, 1, R.id.number));

		// Leaving the message tab clears its unread state: its title loses the count and the
		// stored no-read count for index 0 drops to 0.
		info.getTabHost().setCurrentTab(1);
		assertEquals(context.getString(R.string.harass_sms), tabTitle(info, 0));
		assertEquals(0, records.getReadCountSPre().getNoReadCount(0));
		ListView calls = list(tab(info));
		assertEquals("13800100003", rowText(calls, 0, R.id.number));
		// The call row's second column holds the location NativeManager reports for the number,
		// and the next assertion fixes that value.
		assertEquals(NativeManager.getMobileLocation("13800100003"), rowText(calls, 0, R.id.other));
		assertEquals("Beijing", rowText(calls, 0, R.id.other));
	}

	@Test
	public void resumeSendsChosenSmsBackToTheInbox() {
		records.addSMS(TestSupport.sms("13800100001", "hello"));
		HarassInfoBase sms = tab(open());
		// With a single row, select-all ticks it and switches the button label to unselect-all, so
		// resume has something to act on.
		sms.allSelectButton.performClick();
		assertEquals(context.getString(R.string.unselectall), sms.allSelectButton.getText().toString());
		sms.resumeButton.performClick();
		// Resume only asks first; nothing is moved until the dialog is confirmed.
		confirm();
		assertEquals(context.getString(R.string.harass_resume_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(sms).getCount());
		// The restored message must turn up in the system SMS inbox with its number and body.
		Cursor inbox = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
		assertTrue(inbox.moveToFirst());
		assertEquals("13800100001", inbox.getString(inbox.getColumnIndex("address")));
		assertEquals("hello", inbox.getString(inbox.getColumnIndex("body")));
		inbox.close();
	}

	@Test
	public void resumeAndDeleteOfBlockedCalls() {
		records.addCALL("13800100003");
		records.addCALL("13800100004");
		HarassInfoActivity info = open();
		info.getTabHost().setCurrentTab(1);
		HarassInfoBase calls = tab(info);
		ListView list = list(calls);
		// Tapping a row's layout ticks that row only, so just one of the two calls is resumed.
		list.getChildAt(0).findViewById(R.id.layout).performClick();
		calls.resumeButton.performClick();
		confirm();
		// Exactly one call reaches the call log, and the reloaded list keeps the other.
		assertEquals(1, count(CallLog.Calls.CONTENT_URI.toString()));
		list = list(calls);
		assertEquals(1, list.getCount());
		list.getChildAt(0).findViewById(R.id.layout).performClick();
		calls.deleteButton.performClick();
		confirm();
		assertEquals(context.getString(R.string.harass_delete_success), ShadowToast.getTextOfLatestToast());
		// After delete, the store reports no records for the calllog table with the argument 1.
		assertEquals(0, records.getCount("calllog", 1));
	}

	@Test
	public void emptyListAndEmptySelectionGetTheirTips() {
		HarassInfoBase sms = tab(open());
		// With nothing listed, delete shows a tip toast and opens no confirmation dialog.
		sms.deleteButton.performClick();
		assertEquals(context.getString(R.string.harass_not_add, context.getString(R.string.whitelist_add)),
				ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		records.addSMS(TestSupport.sms("13800100001", "hello"));
		// Records added outside the screen only appear after refreshViewUG reloads the tab; resume
		// with no row ticked then shows the not-selected tip.
		sms.refreshViewUG("msglog");
		sms.resumeButton.performClick();
		assertEquals(context.getString(R.string.harass_add_notselecte), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * A long press on row 0 opens the popup menu as a dialog, and item is the child index inside
	 * its content layout, as the HarassInfoBase constants give.
	 */
	private void longPressAndChoose(HarassInfoBase tab, int item) {
		list(tab).getChildAt(0).findViewById(R.id.layout).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		((LinearLayout) menu.findViewById(R.id.popupmenu_content)).getChildAt(item).performClick();
	}

	@Test
	public void longPressAddsToTheListsWithTheirThreeAnswers() {
		records.addSMS(TestSupport.sms("13800100001", "hello"));
		HarassInfoBase sms = tab(open());
		// The first add succeeds and stores the number under list 0; repeating it only says the
		// number is already there.
		longPressAndChoose(sms, HarassInfoBase.ADDBLACK);
		assertEquals(context.getString(R.string.harass_add_success, context.getString(R.string.blacklist)),
				ShadowToast.getTextOfLatestToast());
		assertTrue(records.hasNumber(0, "13800100001"));
		longPressAndChoose(sms, HarassInfoBase.ADDBLACK);
		assertEquals(context.getString(R.string.harass_has_add, context.getString(R.string.blacklist)),
				ShadowToast.getTextOfLatestToast());
		longPressAndChoose(sms, HarassInfoBase.ADDWHITE);
		// Adding to the whitelist a number already on the blacklist is refused with its own
		// message, and the number is not found under list 1.
		assertEquals(context.getString(R.string.harass_has_add_black), ShadowToast.getTextOfLatestToast());
		assertTrue(!records.hasNumber(1, "13800100001"));
	}

	@Test
	public void releasingALongPressDoesNotAlsoTickTheRow() {
		records.addSMS(TestSupport.sms("13800100001", "hello"));
		HarassInfoBase sms = tab(open());
		View row = list(sms).getChildAt(0).findViewById(R.id.layout);
		long down = SystemClock.uptimeMillis();
		// A real ACTION_DOWN is held on the main looper for 200 ms past the long-press timeout, so
		// the long click fires and its menu dialog is shown.
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		assertNotNull(ShadowDialog.getLatestDialog());
		// The following ACTION_UP must not count as a tap; resume still reporting nothing selected
		// shows the row stayed unticked.
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		sms.resumeButton.performClick();
		assertEquals(context.getString(R.string.harass_add_notselecte), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressStartsThePhonesOwnScreens() {
		records.addSMS(TestSupport.sms("13800100001", "hello"));
		HarassInfoBase sms = tab(open());
		longPressAndChoose(sms, HarassInfoBase.CALLNUMBER);
		// Each menu item starts an activity, read in order from the shadow: a call to tel:, the
		// body in sms_body, a reply to smsto: and a contact insert with the number in the phone
		// extra.
		Intent call = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800100001", call.getDataString());
		longPressAndChoose(sms, HarassInfoBase.EXCHANGESMS);
		assertEquals("hello", shadowOf(sms).getNextStartedActivity().getStringExtra("sms_body"));
		longPressAndChoose(sms, HarassInfoBase.SENDBACK);
		assertEquals("smsto:13800100001", shadowOf(sms).getNextStartedActivity().getDataString());
		longPressAndChoose(sms, HarassInfoBase.SAVENUMBER);
		Intent save = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, save.getAction());
		assertEquals("13800100001", save.getStringExtra("phone"));
	}

	@Test
	public void headerBackFinishesAndSettingOpensHarassSetting() {
		HarassInfoActivity info = open();
		// The header's right button starts HarassSetting; that screen is then set up on its own.
		info.findViewById(R.id.header_rbtn_img).performClick();
		assertEquals(HarassSetting.class.getName(),
				shadowOf((Activity) info).getNextStartedActivity().getComponent().getClassName());
		Robolectric.setupActivity(HarassSetting.class);
		// Tapping the sliding button finishes the info screen.
		info.findViewById(R.id.slidingbutton).performClick();
		assertTrue(info.isFinishing());
	}
}
