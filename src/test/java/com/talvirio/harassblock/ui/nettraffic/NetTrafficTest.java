/*
 * Robolectric tests of the network traffic screens and service: the main list, the firewall, the
 * per-app traffic list, the warning service and dialog, and the settings list. Apps with the
 * INTERNET permission are installed through TestSupport with chosen uids. Tests then read the
 * firewall and traffic tables through the app's content provider and compare them with the texts
 * shown. PhoneShadows and ShadowTrafficStats supply the byte counts the service reads, and each
 * warning threshold and switch is written to shared preferences before the service is set up.
 */
package com.talvirio.harassblock.ui.nettraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.PhoneShadows;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;
import com.talvirio.harassblock.service.NetTrafficService;
import com.talvirio.harassblock.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class NetTrafficTest {

	/**
	 * The provider tables the tests read: firewall rules by uid, and traffic recorded for each
	 * app.
	 */
	private static final Uri FIREWALL = Uri.parse("content://com.talvirio.harassblock/firewall");
	private static final Uri APP_TRAFFIC = Uri.parse("content://com.talvirio.harassblock/nettrafficapp");

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		context = RuntimeEnvironment.getApplication();
	}

	private void internetApp(String pkg, String label, int uid) {
		// Requests INTERNET so the firewall and traffic lists include the app, and sets the uid so
		// its rule and traffic rows can be matched to it.
		PackageInfo info = TestSupport.app(pkg, label, "/data/app/" + pkg + ".apk", Manifest.permission.INTERNET);
		info.applicationInfo.uid = uid;
		TestSupport.install(info);
	}

	private int rows(Uri uri) {
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list's row that shows the name, after the list has laid its rows out. */
	private static int row(ListView list, int nameId, String name) {
		shadowOf(list).populateItems();
		// Row order is not assumed, so each laid-out child is searched for the name.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), nameId).equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void mainScreenSecondEntryOpensTheInternetManagerWithItsTabs() {
		NetTrafficMainActivity main = Robolectric.setupActivity(NetTrafficMainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.nettraffic_main_list);
		shadowOf(list).populateItems();
		// The first entry starts nothing; the second opens InternetManager.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent manager = shadowOf(main).getNextStartedActivity();
		assertEquals(InternetManager.class.getName(), manager.getComponent().getClassName());

		// Built with the started intent; tab 0 holds Firewall and tab 1 holds NetTrafficAppList.
		InternetManager tabs = Robolectric.buildActivity(InternetManager.class, manager).setup().get();
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof Firewall);
		tabs.getTabHost().setCurrentTab(1);
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof NetTrafficAppList);
	}

	@Test
	public void firewallTapForbidsAndAllowsAnApp() {
		internetApp("com.example.browser", "Browser", 10101);
		internetApp("com.example.chat", "Chat", 10102);
		Firewall screen = Robolectric.setupActivity(Firewall.class);
		// the two apps and the program itself
		assertEquals(context.getString(R.string.nettraffic_firewall_total, 3),
				text(screen.getWindow().getDecorView(), R.id.nettraffic_firewall_total));
		ListView list = (ListView) screen.findViewById(R.id.nettraffic_app_list);
		int chat = row(list, R.id.nettraffic_firewall_item_name, "Chat");
		// Tapping Chat writes a firewall row with its uid, 10102, and the disabled count becomes
		// 1; a second tap deletes the row and the count returns to 0.
		list.performItemClick(list.getChildAt(chat), chat, chat);
		Cursor rule = context.getContentResolver().query(FIREWALL, null, null, null, null);
		assertTrue(rule.moveToFirst());
		assertEquals(10102, rule.getInt(rule.getColumnIndex("uid")));
		rule.close();
		assertEquals(context.getString(R.string.nettraffic_firewall_disabled, 1),
				text(screen.getWindow().getDecorView(), R.id.nettraffic_firewall_disabled));
		list.performItemClick(list.getChildAt(chat), chat, chat);
		assertEquals(0, rows(FIREWALL));
		assertEquals(context.getString(R.string.nettraffic_firewall_disabled, 0),
				text(screen.getWindow().getDecorView(), R.id.nettraffic_firewall_disabled));
	}

	@Test
	public void withoutTheServiceTheFirewallOnlyTellsSo() {
		// With the guard service stopped, a tap only shows the warning in the toast's custom view
		// and writes no rule.
		TestSupport.stopGuardService();
		internetApp("com.example.browser", "Browser", 10101);
		Firewall screen = Robolectric.setupActivity(Firewall.class);
		ListView list = (ListView) screen.findViewById(R.id.nettraffic_app_list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(context.getString(R.string.no_root_warning), text(ShadowToast.getLatestToast().getView(), R.id.toasttext));
		assertEquals(0, rows(FIREWALL));
	}

	@Test
	public void serviceRecordsEachAppsTrafficThatTheListShows() {
		internetApp("com.example.browser", "Browser", 10101);
		// The browser's uid reports 3 MiB received and 1 MiB sent.
		PhoneShadows.UidTraffic.set(10101, 3 * 1024 * 1024, 1024 * 1024);
		Robolectric.setupService(NetTrafficService.class);
		Robolectric.setupService(NetTrafficService.class);
		// one row a uid: the browser and the program itself, however often the service starts
		assertEquals(2, rows(APP_TRAFFIC));
		NetTrafficAppList screen = Robolectric.setupActivity(NetTrafficAppList.class);
		ListView list = (ListView) screen.findViewById(R.id.nettraffic_list);
		View row = list.getChildAt(row(list, R.id.nettraffic_list_item_name, "Browser"));
		assertEquals(Formatter.formatShortFileSize(screen, 3 * 1024 * 1024), text(row, R.id.nettraffic_list_item_rx));
		assertEquals(Formatter.formatShortFileSize(screen, 1024 * 1024), text(row, R.id.nettraffic_list_item_tx));
		// The total column is received plus sent, 3 + 1 = 4 MiB, formatted the same way as the
		// other columns.
		assertEquals(Formatter.formatShortFileSize(screen, 4 * 1024 * 1024), text(row, R.id.nettraffic_list_item_totle));
	}

	@Test
	public void serviceWarnsOnlyWhenSwitchedOnAndOverALimit() {
		// 2 MiB received on mobile; with the warning switch still off, a day limit of 1 starts no
		// warning.
		ShadowTrafficStats.setMobileRxBytes(2 * 1024 * 1024);
		SharedPreferenceUtil.setIntPref(context, "warning_day", 1);
		Robolectric.setupService(NetTrafficService.class);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// With the switch on, 2 MiB is under the day limit of 5 but over the month limit of 1,
		// where the settings screen shows limits in M. So only the month warning is started,
		// carrying its text in the message extra.
		SharedPreferenceUtil.setBooleanPref(context, "warning_OnOff", true);
		SharedPreferenceUtil.setIntPref(context, "warning_day", 5);
		SharedPreferenceUtil.setIntPref(context, "warning_month", 1);
		Robolectric.setupService(NetTrafficService.class);
		Intent warn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NetTrafficWarn.class.getName(), warn.getComponent().getClassName());
		assertEquals(context.getString(R.string.dialog_month_warning), warn.getStringExtra("message"));

		// Raising the month limit to 5 leaves both limits above 2 MiB, so nothing is started.
		SharedPreferenceUtil.setIntPref(context, "warning_month", 5);
		Robolectric.setupService(NetTrafficService.class);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void warnClosesMobileDataOrGoesOn() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Mobile data starts on, so the effect of each button can be seen.
		tm.setDataEnabled(true);
		Intent intent = new Intent(context, NetTrafficWarn.class).putExtra("title", "Warning").putExtra("message", "Over");
		NetTrafficWarn goOn = Robolectric.buildActivity(NetTrafficWarn.class, intent).setup().get();
		// The negative button only finishes, and data stays on; a second screen shows the message
		// extra, and its positive button finishes and turns data off.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertTrue(goOn.isFinishing());
		assertTrue(tm.isDataEnabled());
		NetTrafficWarn close = Robolectric.buildActivity(NetTrafficWarn.class, intent).setup().get();
		assertEquals("Over", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(close.isFinishing());
		assertFalse(tm.isDataEnabled());
	}

	@Test
	public void settingsKeepTheSwitchAndLimitsAndClearTheData() {
		// One row in each traffic table, so clearing them can be checked.
		ContentValues row = new ContentValues();
		row.put("uid", 10101);
		context.getContentResolver().insert(APP_TRAFFIC, row);
		context.getContentResolver().insert(Uri.parse("content://com.talvirio.harassblock/nettraffic"), new ContentValues());
		NetTrafficSetting screen = Robolectric.setupActivity(NetTrafficSetting.class);
		ListView list = (ListView) screen.findViewById(R.id.setting_list);
		shadowOf(list).populateItems();
		// Item 0 turns warning_OnOff on; until a day limit is set, row 1 shows the none text.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(SharedPreferenceUtil.getBooleanPref(context, "warning_OnOff", false));
		assertEquals(context.getString(R.string.setting_none), text(list.getChildAt(1), R.id.item_info));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Dialog day = ShadowDialog.getLatestDialog();
		EditText field = (EditText) day.findViewById(R.id.day_edit);
		// The field takes numbers only. 50 is stored as warning_day, and row 1 shows 50M once the
		// list is laid out again.
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, field.getInputType());
		field.setText("50");
		day.findViewById(R.id.positiveButton).performClick();
		assertEquals(50, SharedPreferenceUtil.getIntPref(context, "warning_day", -1));
		shadowOf(list).populateItems();
		assertEquals("50M", text(list.getChildAt(1), R.id.item_info));

		list.performItemClick(list.getChildAt(2), 2, 2);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.day_edit)).setText("");
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(-1, SharedPreferenceUtil.getIntPref(context, "warning_month", -1));

		// Item 3 asks first; confirming empties both tables and shows the finished message in the
		// toast's custom view.
		list.performItemClick(list.getChildAt(3), 3, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(context.getString(R.string.nettraffic_clear_data_finish),
				text(ShadowToast.getLatestToast().getView(), R.id.toasttext));
		assertEquals(0, rows(APP_TRAFFIC));
		assertEquals(0, rows(Uri.parse("content://com.talvirio.harassblock/nettraffic")));
	}
}
