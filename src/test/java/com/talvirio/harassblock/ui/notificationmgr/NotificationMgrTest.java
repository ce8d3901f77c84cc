/*
 * Robolectric tests that drive the notification-manager screens on the fake device that
 * TestSupport resets before each test. Each test seeds what a screen reads, such as installed
 * apps, intercepted notification rows in the provider, or a cached code file. It then opens the
 * activity, taps views or sends keys, and checks the started intents, dialogs, list rows, stored
 * permission letters and posted notifications. The helpers install and intercept build these
 * fixtures in the same form the screens expect to find them.
 */
package com.talvirio.harassblock.ui.notificationmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;
import com.talvirio.harassblock.ui.perm.PermManager;
import com.talvirio.harassblock.util.notificationmgr.SettingUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StatServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationMgrTest {

	/**
	 * Package used as the ad app in several tests; install always labels it "Ad App", which the
	 * list rows are checked against.
	 */
	private static final String AD_APP = "com.example.adapp";
	/**
	 * Path on the stub stat server that the update check requests; the test compares the server's
	 * hit count for it before and after tapping the update row.
	 */
	private static final String VERSION = "/lmstation/shoujiweishi/700000/version.json";
	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// Application context used for resources, the content resolver and system services in
		// every test.
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers a fake installed app labelled "Ad App" whatever package is given, so only AD_APP's
	 * label is ever asserted.
	 */
	private void install(String pkg, String sourceDir) {
		TestSupport.install(TestSupport.app(pkg, "Ad App", sourceDir));
	}

	/** A notification the companion app intercepted, inserted as it does. */
	private void intercept(String pkg, String text, long time) {
		// The notification is stored as a marshalled RemoteViews, the "contentView" blob the
		// screens turn back into rows; its text goes on R.id.text, where InterceptorMgr's rows are
		// read from below.
		RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.status_bar_ongoing_event);
		view.setTextViewText(R.id.text, text);
		Parcel parcel = Parcel.obtain();
		view.writeToParcel(parcel, 0);
		ContentValues cv = new ContentValues();
		cv.put("package_name", pkg);
		// Only the raw parcel bytes are stored, so the layout must come from this app's package
		// for the screens to inflate it again.
		cv.put("contentView", parcel.marshall());
		cv.put("read", 0);
		// The time orders rows newest first: "Cheap loans" at 2000 is expected above "Win a prize"
		// at 1000 in InterceptorMgr.
		cv.put("time", time);
		context.getContentResolver().insert(Uri.parse("content://" + TestSupport.VEE_AUTHORITY + "/interceptor"), cv);
	}

	@Test
	public void mainScreenOpensItsTwoScreensAndBackFinishes() {
		// setupActivity runs the activity through create, start and resume, so its views exist
		// before they are clicked.
		NotificationMainActivity main = Robolectric.setupActivity(NotificationMainActivity.class);
		main.findViewById(R.id.advert_interceptor_ll).performClick();
		// getNextStartedActivity removes the intent it returns, so each assertion sees the intent
		// from the click just before it.
		assertEquals(NotificationInterceptor.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.advert_manage_ll).performClick();
		assertEquals(ApplicationMgr.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The slidingbutton view acts as this screen's close control; clicking it finishes the
		// activity.
		main.findViewById(R.id.slidingbutton).performClick();
		assertTrue(main.isFinishing());
	}

	/**
	 * Sends a full press because the platform's default back handling tracks the down event and
	 * finishes on the up, so a lone down would not close the screen.
	 */
	private static void press(Activity screen, int keyCode) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void backKeyClosesTheMainScreenAndOtherKeysDoNot() {
		NotificationMainActivity home = Robolectric.setupActivity(NotificationMainActivity.class);
		press(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());

		// A second instance started with "headertype" 1 checks that this variant also ignores a
		// non-back key such as volume down and still closes on back.
		Intent intent = new Intent(context, NotificationMainActivity.class).putExtra("headertype", 1);
		NotificationMainActivity back = Robolectric.buildActivity(NotificationMainActivity.class, intent).setup().get();
		press(back, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertFalse(back.isFinishing());
		press(back, KeyEvent.KEYCODE_BACK);
		assertTrue(back.isFinishing());
	}

	@Test
	public void withoutTheServiceTheScreensSayNoRootAndClose() {
		// With the guard service stopped, both screens must show the no-root warning and close
		// once its positive button is tapped.
		TestSupport.stopGuardService();
		for (Class<? extends Activity> screen : new Class[] { NotificationInterceptor.class, ApplicationMgr.class }) {
			Activity activity = Robolectric.setupActivity(screen);
			// getLatestDialog returns the newest dialog shown, so each pass of the loop reads the
			// dialog of the screen it just opened.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(context.getString(R.string.notification_no_root_warning),
					((TextView) dialog.findViewById(R.id.text)).getText().toString());
			dialog.findViewById(R.id.positiveButton).performClick();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void interceptedAppsListWithCountsAndOpenTheirNotifications() {
		install(AD_APP, "/data/app/adapp.apk");
		intercept(AD_APP, "Win a prize", 1000);
		intercept(AD_APP, "Cheap loans", 2000);
		// Three rows are inserted but one belongs to a package that is not installed, so the
		// header count and the single list row both show 2.
		intercept("com.example.uninstalled", "Gone", 3000);
		NotificationInterceptor screen = Robolectric.setupActivity(NotificationInterceptor.class);
		// No dialog here shows that the no-root warning appears only when the guard service has
		// been stopped.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(context.getString(R.string.intercepted_info, 2),
				((TextView) screen.findViewById(R.id.text_count)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.notification_interceptor_list);
		// populateItems makes the ListView lay out its rows so that getChildAt returns real row
		// views.
		shadowOf(list).populateItems();
		assertEquals("Ad App", ((TextView) list.getChildAt(0).findViewById(R.id.appName)).getText().toString());
		assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.interceptor_number)).getText().toString());
		// Tapping a row must open InterceptorMgr with that row's package in the "package_name"
		// extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(InterceptorMgr.class.getName(), open.getComponent().getClassName());
		assertEquals(AD_APP, open.getStringExtra("package_name"));
	}

	@Test
	public void interceptorMgrShowsOnePackageAndItsMenuDeletesAll() {
		install(AD_APP, "/data/app/adapp.apk");
		intercept(AD_APP, "Win a prize", 1000);
		intercept(AD_APP, "Cheap loans", 2000);
		// A row from another package must stay out of this screen's list and must survive the
		// delete-all below.
		intercept("com.example.other", "Other", 3000);
		InterceptorMgr screen = Robolectric.buildActivity(InterceptorMgr.class,
				new Intent(context, InterceptorMgr.class).putExtra("package_name", AD_APP)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.app_notification_list);
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		assertEquals("Cheap loans", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
		// MENU opens a popup whose content view performs the delete; the header then counts 0 for
		// this package.
		screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		assertEquals(context.getString(R.string.intercepted_info, 0),
				((TextView) screen.findViewById(R.id.text_count)).getText().toString());
		// One row is left, the other package's, so delete-all removes only the shown package's
		// notifications.
		assertEquals(1, com.talvirio.harassblock.database.notificationmgr.NotificationInterceptorDB
				.getInstance(context).getCount());
	}

	@Test
	public void applicationMgrForbidsAndAllowsAnAppsNotifications() throws Exception {
		install(AD_APP, "/data/app/adapp.apk");
		File code = new File("/data/dalvik-cache/data@app@adapp.apk@classes.dex");
		code.getParentFile().mkdirs();
		// ISO-8859-1 maps each character to exactly one byte, so the NUL separators and ASCII text
		// are written unchanged.
		Files.write(code.toPath(), "dex\0com/waps/AppConnect\0".getBytes("ISO-8859-1"));
		try {
			ApplicationMgr screen = Robolectric.setupActivity(ApplicationMgr.class);
			ListView list = (ListView) screen.findViewById(R.id.app_notification_list);
			// The list fills in the background, so the test polls until its single row is present
			// before touching it.
			TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
			shadowOf(list).populateItems();
			list.performItemClick(list.getChildAt(0), 0, 0);
			assertEquals('f', PermManager.getInstance(context).getPermission(AD_APP, PermManager.TYPE_NOTIFICATION));
			assertEquals(R.drawable.checkbox_forbid, shadowOf(((ImageView) list.getChildAt(0)
					.findViewById(R.id.bAllow)).getDrawable()).getCreatedFromResId());
			android.database.Cursor row = com.talvirio.harassblock.database.notificationmgr.ApplicationForbidDB
					.getInstance(context).getDatabase().rawQuery("select perm from forbid where package=?", new String[] { AD_APP });
			assertTrue(row.moveToFirst());
			// The notification type is the first of eight letters; the tap changes only that
			// letter to 'f' and leaves the others at 'n'.
			assertEquals("fnnnnnnn", row.getString(0));
			row.close();
			// A second tap on the same row flips the stored letter back to 'a'.
			list.performItemClick(list.getChildAt(0), 0, 0);
			assertEquals('a', PermManager.getInstance(context).getPermission(AD_APP, PermManager.TYPE_NOTIFICATION));
		} finally {
			// The file lives on the real filesystem, outside Robolectric's reset, so it is deleted
			// even when an assertion fails.
			code.delete();
		}
	}

	@Test
	public void statusBarSwitchTellsTheServiceAndIsKept() {
		SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.setting_list);
		shadowOf(list).populateItems();
		// The first row of the settings list is the status-bar switch, and its icon is the toggle.
		ImageView toggle = (ImageView) list.getChildAt(0).findViewById(R.id.setting_listitem_icon);
		toggle.performClick();
		// Idling the main looper runs the work the click posted, such as the broadcast and the
		// ongoing notification.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(new SettingUtils(context).getNotifySettingOnOFF());
		assertEquals(R.drawable.toggle_open, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		// The first broadcast sent must carry notification=true so that the service learns the
		// switch is on.
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertTrue(broadcast.getBooleanExtra("notification", false));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Turning the switch on posts exactly one notification, and the second click below removes
		// it again.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		toggle.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void settingShareUpdateAboutAndFeedback() throws Exception {
		SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.setting_list);
		shadowOf(list).populateItems();
		// The rows are, in order, share at 1, update check at 2, about at 3 and feedback at 4;
		// share opens a chooser.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		int checks = StatServer.count(VERSION);
		list.performItemClick(list.getChildAt(2), 2, 2);
		// The update check runs in the background, so the test waits for its dialog and only then
		// compares the server's hit count.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(StatServer.count(VERSION) > checks);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
		list.performItemClick(list.getChildAt(4), 4, 4);
		assertEquals(com.talvirio.harassblock.ui.setting.FeedbackActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(list.getChildAt(3), 3, 3);
		android.app.AlertDialog about = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The about text is the about_message string formatted with the version name, here "1.0".
		assertEquals(context.getString(R.string.about_message, "1.0"),
				shadowOf(about).getMessage().toString());
	}
}
