/*
 * Tests for the per-app permission feature: the tabbed and list screens, the provider that answers
 * permission checks, the on-screen ask dialog with its countdown, syncing with a companion
 * provider, and the package install receiver. All of them share the PermManager singleton and
 * ApplicationForbidDB's forbid table, which holds one letter per permission type for each package.
 * forbidRow reads that table directly, so a test can check the exact stored string as well as what
 * PermManager reports. The tests that need a companion provider register it with
 * DeviceProvider.installCompanion.
 */
package com.talvirio.harassblock.ui.perm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.DeviceProvider;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;
import com.talvirio.harassblock.database.notificationmgr.ApplicationForbidDB;
import com.talvirio.harassblock.util.setting.SettingManager;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PermTest {

	private static final String READER = "com.example.reader";
	/**
	 * Check endpoint: a null cursor means the app is allowed, and a non-null empty cursor means it
	 * is denied, as providerAnswersByTheStoredLetter shows.
	 */
	private static final Uri CHECK = Uri.parse("content://" + TestSupport.VEE_AUTHORITY + "/check");
	/**
	 * The companion app's forbid provider; it only exists in tests that call
	 * DeviceProvider.installCompanion.
	 */
	private static final Uri COMPANION = Uri.parse("content://com.talvirio.perm.sbarinterp/forbid");

	private Context context;
	private PermManager perms;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		context = RuntimeEnvironment.getApplication();
		perms = PermManager.getInstance(context);
	}

	private void install(String pkg, String dir, String... permissions) {
		TestSupport.install(TestSupport.app(pkg, pkg, dir, permissions));
	}

	/**
	 * The process name and the type number go in as the selection arguments; projection, selection
	 * and sort order are all null.
	 */
	private Cursor ask(String process, int type) {
		return context.getContentResolver().query(CHECK, null, null, new String[] { process, Integer.toString(type) }, null);
	}

	/**
	 * Returns the stored letter string, or null when the package has no row.
	 */
	private String forbidRow(String pkg) {
		Cursor c = ApplicationForbidDB.getInstance(context).getDatabase()
				.rawQuery("select perm from forbid where package=?", new String[] { pkg });
		String perm = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return perm;
	}

	@Test
	public void permActivityTitlesItsTypeWithUserAndSystemTabs() {
		PermActivity screen = Robolectric.buildActivity(PermActivity.class,
				new Intent(context, PermActivity.class).putExtra("permType", PermManager.TYPE_SMS)).setup().get();
		assertEquals(context.getString(R.string.perm_sms),
				((TextView) screen.findViewById(R.id.header_text)).getText().toString());
		// PermActivity hosts its lists as tabs through LocalActivityManager; tab 0 gets USERAPP
		// and tab 1 gets SYSAPP, and both carry the same permType.
		Intent tab = screen.getLocalActivityManager().getCurrentActivity().getIntent();
		assertEquals(PermListActivity.USERAPP, tab.getIntExtra("appType", -1));
		assertEquals(PermManager.TYPE_SMS, tab.getIntExtra("permType", -1));
		screen.getTabHost().setCurrentTab(1);
		assertEquals(PermListActivity.SYSAPP,
				screen.getLocalActivityManager().getCurrentActivity().getIntent().getIntExtra("appType", -1));
	}

	@Test
	public void permListSetsTheTickedAppsAndTellsTheCompanion() throws Exception {
		install(READER, "/data/app/reader.apk", Manifest.permission.READ_SMS);
		install("com.example.nosms", "/data/app/nosms.apk");
		// Of the three apps only READER is a user app holding READ_SMS: nosms lacks the permission
		// and sysreader sits under /system/app, so the user list holds one row.
		install("com.example.sysreader", "/system/app/sysreader.apk", Manifest.permission.READ_SMS);
		DeviceProvider.installCompanion();
		// The companion is given the row annnnnnn; after the loop the local row ends as annnnnnn
		// too, and the companion row is expected to match it.
		ContentValues companionRow = new ContentValues();
		companionRow.put("package", READER);
		companionRow.put("perm", "annnnnnn");
		context.getContentResolver().insert(COMPANION, companionRow);

		PermListActivity screen = Robolectric.buildActivity(PermListActivity.class, new Intent(context, PermListActivity.class)
				.putExtra("appType", PermListActivity.USERAPP).putExtra("permType", PermManager.TYPE_SMS)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.appmgr_apks_list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		assertEquals(READER, ((TextView) list.getChildAt(0).findViewById(R.id.appName)).getText().toString());
		assertEquals(context.getString(R.string.perm_request_allowed),
				((TextView) list.getChildAt(0).findViewById(R.id.appStatus)).getText().toString());

		// Parallel arrays: each button and the letter it must store. SMS is the second letter, so
		// the row becomes afnnnnnn, then aannnnnn, then annnnnnn.
		char[] actions = { 'f', 'a', 'n' };
		int[] buttons = { R.id.perm_apks_forbid, R.id.perm_apks_trust, R.id.perm_apks_monitor };
		for (int i = 0; i < actions.length; i++) {
			// Tapping the row opens the choice buttons again before each button is pressed.
			list.performItemClick(list.getChildAt(0), 0, 0);
			screen.findViewById(buttons[i]).performClick();
			assertEquals(actions[i], perms.getPermission(READER, PermManager.TYPE_SMS));
			assertEquals("a" + actions[i] + "nnnnnn", forbidRow(READER));
		}
		shadowOf(list).populateItems();
		// After the last action, 'n', the row's status shows the notify text instead of allowed.
		assertEquals(context.getString(R.string.perm_request_nofity),
				((TextView) list.getChildAt(0).findViewById(R.id.appStatus)).getText().toString());
		Cursor companion = context.getContentResolver().query(COMPANION, null, "package=?", new String[] { READER }, null);
		assertTrue(companion.moveToFirst());
		assertEquals("annnnnnn", companion.getString(companion.getColumnIndex("perm")));
		companion.close();
	}

	@Test
	public void callTypeListsTheAppsThatReadTheCallLog() throws Exception {
		install(READER, "/data/app/reader.apk", Manifest.permission.READ_CALL_LOG);
		PermListActivity screen = Robolectric.buildActivity(PermListActivity.class, new Intent(context, PermListActivity.class)
				.putExtra("appType", PermListActivity.USERAPP).putExtra("permType", PermManager.TYPE_CALL)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.appmgr_apks_list);
		// No assertion follows; the test relies on the wait reaching a count of one app holding
		// READ_CALL_LOG.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void providerAnswersByTheStoredLetter() {
		// A package with no row gets null, which means it is allowed.
		assertNull(ask("com.example.unknown", PermManager.TYPE_SMS));
		perms.setPermission(READER, PermManager.TYPE_SMS, 'f');
		// The process name READER + ".push" still maps to READER's row, so a process suffix is
		// resolved to its package.
		Cursor denied = ask(READER + ".push", PermManager.TYPE_SMS);
		assertNotNull(denied);
		assertEquals(0, denied.getCount());
		perms.setPermission(READER, PermManager.TYPE_SMS, 'a');
		assertNull(ask(READER, PermManager.TYPE_SMS));
		// A system process with no stored row also gets null.
		assertNull(ask("com.android.phone", PermManager.TYPE_SMS));

		perms.setPermission(READER, PermManager.TYPE_SMS, 'f');
		// With setting "2" saved as false, the same 'f' row no longer produces a denial.
		SettingManager.getInstance(context).saveSettingFromName("2", false);
		assertNull(ask(READER, PermManager.TYPE_SMS));
	}

	/**
	 * Views added through the WindowManager; PermDialog puts its view there instead of into an
	 * activity.
	 */
	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/** Asks on a binder thread, as the companion app does, while the test plays the user. */
	private Cursor askAndAnswer(String pkg, boolean remember, Integer button) throws Exception {
		// One-element array so the lambda can hand the cursor back to the test thread.
		final Cursor[] answer = new Cursor[1];
		// The query blocks until the dialog is answered, so it runs on its own thread while the
		// test plays the user on the main thread.
		Thread binder = new Thread(() -> answer[0] = ask(pkg, PermManager.TYPE_CONTACTS));
		binder.start();
		TestSupport.waitFor(() -> !windows().isEmpty());
		View dialog = windows().get(0);
		assertTrue(((TextView) dialog.findViewById(R.id.appcontent)).getText().toString()
				.contains(context.getString(R.string.perm_contacts_notice)));
		if (remember) {
			dialog.findViewById(R.id.checkBox).performClick();
		}
		if (button != null) {
			Thread.sleep(200);
			dialog.findViewById(button).performClick();
		} else {
			// With no button pressed, the main looper clock is moved on by PermDialog.TIMEOUT
			// seconds, so the countdown runs out and the window is removed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PermDialog.TIMEOUT));
			assertTrue(windows().isEmpty());
			// A further minute with nothing left scheduled shows the countdown stops posting
			// itself once the dialog is closed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		}
		// Waits up to 20 seconds, then asserts the thread has ended, meaning the blocked query has
		// returned.
		binder.join(20000);
		assertFalse(binder.isAlive());
		return answer[0];
	}

	@Test
	public void askingAppsGetTheUsersAnswerSavedOnlyWhenRemembered() throws Exception {
		perms.setPermission(READER, PermManager.TYPE_CONTACTS, 'n');
		// Yes with remember ticked returns null, meaning allowed, and stores 'a'.
		assertNull(askAndAnswer(READER, true, R.id.yesButton));
		assertEquals('a', perms.getPermission(READER, PermManager.TYPE_CONTACTS));

		String other = "com.example.other";
		perms.setPermission(other, PermManager.TYPE_CONTACTS, 'n');
		// No without remember returns an empty cursor, a denial, and leaves the stored letter at
		// 'n'.
		Cursor denied = askAndAnswer(other, false, R.id.noButton);
		assertEquals(0, denied.getCount());
		assertEquals('n', perms.getPermission(other, PermManager.TYPE_CONTACTS));
	}

	@Test
	public void unansweredDialogClosesAfterItsCountdownAndDenies() throws Exception {
		perms.setPermission(READER, PermManager.TYPE_CONTACTS, 'n');
		// A timed-out dialog counts as a denial and stores nothing.
		Cursor denied = askAndAnswer(READER, false, null);
		assertEquals(0, denied.getCount());
		assertEquals('n', perms.getPermission(READER, PermManager.TYPE_CONTACTS));
	}

	@Test
	public void syncRequestPushesTheRowsAndRemoteUpdatesApply() {
		DeviceProvider.installCompanion();
		ContentValues companionRow = new ContentValues();
		companionRow.put("package", READER);
		companionRow.put("perm", "annnnnnn");
		context.getContentResolver().insert(COMPANION, companionRow);
		ApplicationForbidDB.getInstance(context).set(READER, "ffffffff");
		// The sync-request query pushes the local rows to the companion, overwriting its annnnnnn
		// with ffffffff.
		context.getContentResolver().query(Uri.parse("content://" + TestSupport.VEE_AUTHORITY + "/sync-request"), null, null, null, null);
		Cursor companion = context.getContentResolver().query(COMPANION, null, "package=?", new String[] { READER }, null);
		assertTrue(companion.moveToFirst());
		assertEquals("ffffffff", companion.getString(companion.getColumnIndex("perm")));
		companion.close();

		ContentValues remote = new ContentValues();
		remote.put("package", READER);
		remote.put("perm", "tfffffff");
		// An update on /forbid, as sent by the companion, overwrites the local row; type 0 reads
		// the first letter, 't'.
		context.getContentResolver().update(Uri.parse("content://" + TestSupport.VEE_AUTHORITY + "/forbid"), remote, null, null);
		assertEquals('t', perms.getPermission(READER, 0));
		assertEquals("tfffffff", forbidRow(READER));
	}

	/**
	 * The system's package broadcast. Robolectric registers manifest receivers without their data
	 * scheme, so it can't match a package: intent itself; the receivers it keeps for the intent
	 * get it directly.
	 */
	private void packageBroadcast(String action, String pkg) {
		packageBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
	}

	private void packageBroadcast(Intent intent) {
		List<android.content.BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(intent);
		// Exactly one receiver must match the intent; it is then invoked directly with the test's
		// context.
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(context, intent);
	}

	@Test
	public void installedAppGetsItsDefaultRowAndRemovedAppLosesIt() {
		String pkg = "com.example.fresh";
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
		// A newly added package gets DEFAULT_USER_PERM as its row.
		assertEquals(PermManager.DEFAULT_USER_PERM, forbidRow(pkg));
		assertTrue(perms.hasPackage(pkg));
		perms.setPermission(pkg, PermManager.TYPE_SMS, 'f');
		// A remove followed by an add with EXTRA_REPLACING set is an update, so the stored 'f'
		// must survive it.
		for (String action : new String[] { Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED }) {
			packageBroadcast(new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, true));
		}
		assertEquals('f', perms.getPermission(pkg, PermManager.TYPE_SMS));
		// A plain removal deletes the row entirely.
		packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
		assertNull(forbidRow(pkg));
		assertFalse(perms.hasPackage(pkg));
	}
}
