/*
 * Exercises the phone-check result screens and the safe-pay screen. CheckResultActivity hosts
 * DangerAppActivity, AutoRunActivity and VirusActivity as child activities, picked by the "id"
 * extra, radio buttons and flings, and each tab reads its lists from the extras built by result. A
 * danger row opens DangerContentActivity. That screen starts a package delete and finishes with
 * result 1 once the package-removed broadcast arrives, and the danger tab then updates its rows.
 * Other tests cover the autorun toggle moving apps between lists, the dialog shown when the guard
 * service is stopped, and SafePayActivity's download links with and without a network.
 */
package com.talvirio.harassblock.ui.checkshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckshotTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Installs a package through TestSupport with an apk path under /data/app; the returned
	 * PackageInfo is what the screens receive.
	 */
	private PackageInfo app(String pkg, String label, String... permissions) {
		return TestSupport.install(TestSupport.app(pkg, label, "/data/app/" + pkg + ".apk", permissions));
	}

	/**
	 * One-entry map keyed by autorun state: true for allowed and false for forbidden, matching the
	 * "auto" and "auto_forbid" extras.
	 */
	private static HashMap<Boolean, PackageInfo> state(boolean allowed, PackageInfo info) {
		HashMap<Boolean, PackageInfo> map = new HashMap<Boolean, PackageInfo>();
		map.put(allowed, info);
		return map;
	}

	/** The extras the phone check hands its result screen. */
	private Intent result(int tab) {
		ArrayList<List<PackageInfo>> found = new ArrayList<List<PackageInfo>>();
		PackageInfo spy = app("com.example.spy", "Spy", "android.permission.READ_SMS");
		found.add(new ArrayList<PackageInfo>(Arrays.asList(spy)));
		found.add(new ArrayList<PackageInfo>(Arrays.asList(spy, app("com.example.diary", "Diary"))));
		ArrayList<Object> permission = new ArrayList<Object>();
		permission.add(found);
		ArrayList<List<ComponentInfo>> components = new ArrayList<List<ComponentInfo>>();
		components.add(new ArrayList<ComponentInfo>());
		ArrayList<HashMap<Boolean, PackageInfo>> auto = new ArrayList<HashMap<Boolean, PackageInfo>>();
		auto.add(state(true, app("com.example.booter", "Booter")));
		ArrayList<HashMap<Boolean, PackageInfo>> forbid = new ArrayList<HashMap<Boolean, PackageInfo>>();
		forbid.add(state(false, app("com.example.quiet", "Quiet")));
		return new Intent(context, CheckResultActivity.class).putExtra("id", tab).putExtra("permission", permission)
				.putExtra("compoent", components).putExtra("auto", auto).putExtra("auto_forbid", forbid)
				.putExtra("perCount", 2).putExtra("autoCount", 1);
	}

	/**
	 * Tabs are child activities of the LocalActivityManager, and the current one is the tab on
	 * screen.
	 */
	private static Activity currentTab(CheckResultActivity screen) {
		return screen.getLocalActivityManager().getCurrentActivity();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void resultTabsFollowTheRadioButtonsAndSwipesAndBackReturnsOne() {
		CheckResultActivity screen = Robolectric.buildActivity(CheckResultActivity.class, result(0)).setup().get();
		assertEquals(context.getString(R.string.dangersoft_item, 2),
				((RadioButton) screen.findViewById(R.id.radio_button0)).getText().toString());
		// The "id" extra 0 opens the danger tab; checking radio_button2 switches to the virus tab.
		assertTrue(currentTab(screen) instanceof DangerAppActivity);
		((RadioButton) screen.findViewById(R.id.radio_button2)).setChecked(true);
		assertTrue(currentTab(screen) instanceof VirusActivity);
		// Moving from x=300 to x=100 with x velocity -1000 is a leftward fling. From the virus tab
		// it lands on the danger tab, and radio_button0 becomes checked to match.
		long now = SystemClock.uptimeMillis();
		screen.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0),
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0), -1000, 0);
		assertTrue(currentTab(screen) instanceof DangerAppActivity);
		assertTrue(((RadioButton) screen.findViewById(R.id.radio_button0)).isChecked());
		// Back sets result code 1 and finishes the screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf((Activity) screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void dangerAppsListOpensCloseAndOpenTheirDetails() {
		CheckResultActivity screen = Robolectric.buildActivity(CheckResultActivity.class, result(0)).setup().get();
		DangerAppActivity danger = (DangerAppActivity) currentTab(screen);
		ListView privacy = (ListView) danger.findViewById(R.id.listview1);
		ListView permissions = (ListView) danger.findViewById(R.id.listview2);
		// populateItems builds row views for the adapter so getChildAt works without a layout
		// pass.
		shadowOf(privacy).populateItems();
		shadowOf(permissions).populateItems();
		assertEquals("Spy", text(privacy.getChildAt(0), R.id.text1));
		assertEquals("Spy", text(permissions.getChildAt(0), R.id.text1));
		// The second line of a permission row is the installed version name, here 2.1.
		assertEquals(context.getString(R.string.version_name, "2.1"), text(permissions.getChildAt(0), R.id.text2));

		// Clicking the layout1 header hides the privacy list, and clicking it again shows it.
		danger.findViewById(R.id.layout1).performClick();
		assertEquals(View.GONE, privacy.getVisibility());
		danger.findViewById(R.id.layout1).performClick();
		assertEquals(View.VISIBLE, privacy.getVisibility());

		// Handing result 1 back with the same extras reports the app as removed. The row then gets
		// the uninstalled suffix, and a toast names the app.
		permissions.performItemClick(permissions.getChildAt(0), 0, 0);
		Intent details = shadowOf(danger).getNextStartedActivity();
		assertEquals(DangerContentActivity.class.getName(), details.getComponent().getClassName());
		shadowOf(danger).receiveResult(details, 1, new Intent().putExtras(details.getExtras()));
		shadowOf(permissions).populateItems();
		assertEquals("Spy" + context.getString(R.string.dangersoft_uninstalled), text(permissions.getChildAt(0), R.id.text1));
		assertEquals(context.getString(R.string.dangersoft_uninstall_success, "Spy"), ShadowToast.getTextOfLatestToast());

		// Spy leaves the privacy list; the row now showing Diary opens Diary.
		privacy.performItemClick(privacy.getChildAt(0), 0, 0);
		// This result removes the app from the privacy list. The final click's "info" extra shows
		// the first row now opens Diary and not stale Spy data.
		details = shadowOf(danger).getNextStartedActivity();
		shadowOf(danger).receiveResult(details, 1, new Intent().putExtras(details.getExtras()));
		shadowOf(privacy).populateItems();
		assertEquals("Diary", text(privacy.getChildAt(0), R.id.text1));
		privacy.performItemClick(privacy.getChildAt(0), 0, 0);
		ArrayList<PackageInfo> shown = shadowOf(danger).getNextStartedActivity().getParcelableArrayListExtra("info");
		assertEquals("com.example.diary", shown.get(0).packageName);
	}

	@Test
	public void dangerContentShowsTheAppsPermissionGroupsAndUninstalls() {
		// The app requests READ_SMS, which is registered in a Messages group, and an unknown
		// permission with no PermissionInfo. The group list has one row, so the unknown permission
		// adds no row.
		PermissionGroupInfo group = new PermissionGroupInfo();
		group.name = "android.permission-group.SMS";
		group.nonLocalizedLabel = "Messages";
		shadowOf(context.getPackageManager()).addPermissionGroupInfo(group);
		PermissionInfo readSms = new PermissionInfo();
		readSms.name = "android.permission.READ_SMS";
		readSms.group = group.name;
		readSms.nonLocalizedLabel = "read your messages";
		shadowOf(context.getPackageManager()).addPermissionInfo(readSms);
		ArrayList<PackageInfo> info = new ArrayList<PackageInfo>();
		info.add(app("com.example.spy", "Spy", "com.example.permission.UNKNOWN", readSms.name));
		// "position" 0 picks which entry of "info" is shown; the info field shows its version
		// name.
		DangerContentActivity screen = Robolectric.buildActivity(DangerContentActivity.class,
				new Intent(context, DangerContentActivity.class).putExtra("info", info).putExtra("position", 0)).setup().get();
		assertEquals("Spy", text(screen.getWindow().getDecorView(), R.id.name));
		assertEquals("2.1", text(screen.getWindow().getDecorView(), R.id.info));
		ListView groups = (ListView) screen.findViewById(R.id.listview);
		shadowOf(groups).populateItems();
		assertEquals(1, groups.getCount());
		assertEquals("Messages", text(groups.getChildAt(0), R.id.text1));
		assertEquals("read your messages", text(groups.getChildAt(0), R.id.text2));

		// Uninstall starts the system delete screen with a package: URI. The screen sets result 1
		// and finishes only after ACTION_PACKAGE_REMOVED for that package arrives.
		screen.findViewById(R.id.uninstall).performClick();
		Intent delete = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.spy", delete.getDataString());
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.spy")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void autorunToggleMovesTheAppToTheOtherList() {
		// Tab 1 is autorun. Toggling Booter moves it from the allowed list to the forbidden list,
		// which already held Quiet, so the forbidden list holds 2. A toast says Booter is
		// forbidden.
		CheckResultActivity screen = Robolectric.buildActivity(CheckResultActivity.class, result(1)).setup().get();
		AutoRunActivity autorun = (AutoRunActivity) currentTab(screen);
		ListView allowed = (ListView) autorun.findViewById(R.id.listview1);
		ListView forbidden = (ListView) autorun.findViewById(R.id.listview2);
		shadowOf(allowed).populateItems();
		assertEquals("Booter", text(allowed.getChildAt(0), R.id.text));
		allowed.getChildAt(0).findViewById(R.id.button).performClick();
		assertEquals(0, allowed.getAdapter().getCount());
		assertEquals(2, forbidden.getAdapter().getCount());
		assertEquals("Booter" + context.getString(R.string.hasfobid) + "!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheServiceAutorunTogglesAreOffAndItSaysSoOnce() {
		// With the guard service stopped, toggles are not clickable and exactly one autorun_root
		// dialog is shown, though both lists were populated. After 3 seconds of main-looper time,
		// that dialog is no longer showing.
		TestSupport.stopGuardService();
		CheckResultActivity screen = Robolectric.buildActivity(CheckResultActivity.class, result(1)).setup().get();
		AutoRunActivity autorun = (AutoRunActivity) currentTab(screen);
		ListView allowed = (ListView) autorun.findViewById(R.id.listview1);
		shadowOf(allowed).populateItems();
		shadowOf((ListView) autorun.findViewById(R.id.listview2)).populateItems();
		assertFalse(allowed.getChildAt(0).findViewById(R.id.button).isClickable());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(context.getString(R.string.autorun_root),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void virusTabShowsItsPage() {
		CheckResultActivity screen = Robolectric.buildActivity(CheckResultActivity.class, result(2)).setup().get();
		Activity virus = currentTab(screen);
		assertTrue(virus instanceof VirusActivity);
		assertTrue(virus.getWindow().getDecorView().findViewById(android.R.id.content) != null);
	}

	@Test
	public void safePayOffersEachAppsDownloadAddress() {
		com.talvirio.harassblock.ui.safepay.SafePayActivity screen =
				Robolectric.setupActivity(com.talvirio.harassblock.ui.safepay.SafePayActivity.class);
		ListView apps = (ListView) screen.findViewById(R.id.paygrid);
		shadowOf(apps).populateItems();
		assertEquals(8, apps.getCount());
		assertEquals(context.getResources().getStringArray(R.array.safepay_app)[3], text(apps.getChildAt(3), R.id.text));
		apps.getChildAt(3).findViewById(R.id.button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		LinearLayout content = (LinearLayout) ((LinearLayout) dialog.findViewById(R.id.content)).getChildAt(1);
		TextView link = (TextView) content.getChildAt(0);
		assertEquals(context.getString(R.string.safepay_app_adress), link.getText().toString());
		String address = ((android.text.Spanned) link.getText()).getSpans(0, link.length(), android.text.style.URLSpan.class)[0].getURL();
		assertEquals(context.getResources().getStringArray(R.array.safepay_app_adress)[3] + "?c=web&e=-00013ad027a87cb4", address);

		// With no active network, tapping the link shows the no_network toast and dismisses the
		// dialog.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		link.performClick();
		assertEquals(context.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}
}
