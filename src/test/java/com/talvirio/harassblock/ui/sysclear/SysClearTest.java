/*
 * Robolectric tests drive the cache-clear, process-clear, whitelist and autorun screens against
 * shadowed package and activity managers, then check rows, header text, toasts and the stored
 * kill-ignore list. Each test first fills the shadows through its helpers, and only then creates
 * the screen, because the screen reads the shadows when it is built. Two tests stop the guard
 * service first and expect the reduced behaviour: everything is cleared at once, or the autorun
 * switches are locked. The last test pins the byte formats the other assertions rely on.
 */
package com.talvirio.harassblock.ui.sysclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;
import com.talvirio.harassblock.ui.autorun.AutorunActivity;
import com.talvirio.harassblock.ui.widget.CheckBoxView;
import com.talvirio.harassblock.util.ByteUtil;
import com.talvirio.harassblock.util.ProcessFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SysClearTest {

	/**
	 * The Robolectric application context, used for the package manager, string resources and
	 * ProcessFilter.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Runs before the context is read, at the start of every test.
		TestSupport.setUp();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * For example, "com.example.big" gets the apk path "/data/app/com.example.big.apk".
	 */
	private PackageInfo info(String pkg, String label) {
		return TestSupport.app(pkg, label, "/data/app/" + pkg + ".apk");
	}

	/** An installed app with its cache size, as the phone's package manager keeps them. */
	private void installWithCache(String pkg, String label, long cache) {
		// The package is registered together with its stats, so the cache size set here is the
		// size the screen sees.
		PackageStats stats = new PackageStats(pkg);
		stats.cacheSize = cache;
		shadowOf(context.getPackageManager()).addPackage(info(pkg, label), stats);
	}

	/**
	 * The app's own package gets stats whose cacheSize stays at its default of 0, so the cache
	 * list can report 2 apps even though three packages have stats.
	 */
	private void ownPackageHasNoCache() throws Exception {
		PackageInfo own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		shadowOf(context.getPackageManager()).addPackage(own, new PackageStats(own.packageName));
	}

	/**
	 * Casts the found view, so the id must name a TextView inside v.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Returns only after the adapter holds the expected number of rows, so callers can read the
	 * list at once.
	 */
	private CacheClearActivity cacheScreen(int apps) throws Exception {
		ownPackageHasNoCache();
		installWithCache("com.example.big", "Big", 3 * 1024 * 1024);
		installWithCache("com.example.small", "Small", 2048);
		CacheClearActivity screen = Robolectric.setupActivity(CacheClearActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.cache_clear_list);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == apps);
		return screen;
	}

	@Test
	public void cacheSizesAreListedAndTheTickedAppsCleared() throws Exception {
		CacheClearActivity screen = cacheScreen(2);
		// The header totals both caches: 3 * 1024 * 1024 + 2048 = 3147776 bytes.
		assertEquals(context.getString(R.string.cache_clear_detail, 2, ByteUtil.format(3 * 1024 * 1024 + 2048)),
				text(screen.getWindow().getDecorView(), R.id.top_bar_info));
		ListView list = (ListView) screen.findViewById(R.id.cache_clear_list);
		// The ListView's rows exist only after this call, so getChildAt would give null without
		// it.
		shadowOf(list).populateItems();
		// The test does not fix the row order, so it finds which row is "Big".
		int big = text(list.getChildAt(0), R.id.app_name).equals("Big") ? 0 : 1;
		assertEquals("3.00 MB", text(list.getChildAt(big), R.id.app_info));
		// Only Big is ticked, so clear-all frees 3.00 MB and leaves Small, whose 2048 bytes show
		// as "2.00 KB" in the header.
		list.performItemClick(list.getChildAt(big), big, big);
		screen.findViewById(R.id.cache_clear_all).performClick();
		assertEquals(context.getString(R.string.cache_clear_show, "3.00 MB"), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(context.getString(R.string.cache_clear_detail, 1, "2.00 KB"),
				text(screen.getWindow().getDecorView(), R.id.top_bar_info));
	}

	@Test
	public void withoutTheServiceEveryCacheIsClearedAtOnce() throws Exception {
		TestSupport.stopGuardService();
		CacheClearActivity screen = cacheScreen(2);
		ListView list = (ListView) screen.findViewById(R.id.cache_clear_list);
		shadowOf(list).populateItems();
		// Without the service the tick boxes are hidden, and clear-all removes both apps at once.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.app_check).getVisibility());
		screen.findViewById(R.id.cache_clear_all).performClick();
		assertEquals(context.getString(R.string.cache_clear_show, ByteUtil.format(3 * 1024 * 1024 + 2048)),
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * Installs each package, labelled with the part after its last dot ("com.example.game" becomes
	 * "game"), and gives each a running process with pids 100, 101 and so on.
	 */
	private void running(String... packages) {
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		int pid = 100;
		for (String pkg : packages) {
			shadowOf(context.getPackageManager()).installPackage(info(pkg, pkg.substring(pkg.lastIndexOf('.') + 1)));
			processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid++, new String[] { pkg }));
		}
		// This list replaces the activity manager's running processes.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
	}

	@Test
	public void whitelistTicksAreKeptAndTheProcessClearLeavesThemUnticked() {
		running("com.example.game", "com.example.music");
		ActivityController<ProcessClearWhiteListActivity> white = Robolectric.buildActivity(ProcessClearWhiteListActivity.class).setup();
		ListView apps = (ListView) white.get().findViewById(R.id.process_clear_white_list);
		shadowOf(apps).populateItems();
		int music = -1;
		// If no row is labelled "music", music stays -1.
		for (int i = 0; i < apps.getChildCount(); i++) {
			if (text(apps.getChildAt(i), R.id.app_name).equals("music")) {
				music = i;
			}
		}
		apps.performItemClick(apps.getChildAt(music), music, music);
		// The whitelist screen is torn down before ProcessFilter is read, and by then the tick
		// must already be stored.
		white.pause().stop().destroy();
		assertEquals(Arrays.asList("com.example.music"), new ProcessFilter(context, ProcessFilter.FLAG_KILL_IGNORE).get());

		ProcessClearActivity clear = Robolectric.setupActivity(ProcessClearActivity.class);
		ListView list = (ListView) clear.findViewById(R.id.process_clear_list);
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		for (int i = 0; i < 2; i++) {
			boolean isMusic = text(list.getChildAt(i), R.id.app_name).equals("music");
			// The whitelisted music row comes unticked and the game row comes ticked.
			assertEquals(!isMusic, ((CheckBoxView) list.getChildAt(i).findViewById(R.id.app_check)).isChecked());
			assertEquals(context.getString(R.string.process_clear_meminfo, "2.00 MB"), text(list.getChildAt(i), R.id.app_meminfo));
		}
		clear.findViewById(R.id.process_clear_all).performClick();
		// Only the ticked game is cleared, so the toast reports one process and 2.00 MB.
		assertEquals(context.getString(R.string.process_clear_show, 1, "2.00 MB"), ShadowToast.getTextOfLatestToast());
		// The ticked game is asked to stop; the unticked music, asked after it, would be the last.
		assertEquals("com.example.game",
				shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
		// After the clear the list is hidden.
		assertEquals(View.INVISIBLE, list.getVisibility());
	}

	@Test
	public void processClearHeaderOpensTheWhitelistAndBackFinishes() {
		running("com.example.game");
		ProcessClearActivity clear = Robolectric.setupActivity(ProcessClearActivity.class);
		// The header's right image starts the whitelist screen, and the sliding button finishes
		// this one.
		clear.findViewById(R.id.header_rbtn_img).performClick();
		assertEquals(ProcessClearWhiteListActivity.class.getName(),
				shadowOf(clear).getNextStartedActivity().getComponent().getClassName());
		clear.findViewById(R.id.slidingbutton).performClick();
		assertTrue(clear.isFinishing());
	}

	/**
	 * Installs the package and resolves ACTION_BOOT_COMPLETED to the named receiver, so the
	 * autorun screen lists one app that starts at boot.
	 */
	private void bootApp(String pkg, String receiver) {
		shadowOf(context.getPackageManager()).installPackage(info(pkg, "Booter"));
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = receiver;
		ri.activityInfo.applicationInfo = info(pkg, "Booter").applicationInfo;
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), ri);
	}

	/**
	 * The tests install a single boot app, so the first row is that app.
	 */
	private View autorunRow(AutorunActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.autorun_list);
		shadowOf(list).populateItems();
		return list.getChildAt(0);
	}

	@Test
	public void autorunSwitchesFollowTheServiceAndTheLockIsKept() {
		bootApp("com.example.booter", "com.example.booter.BootReceiver");
		AutorunActivity screen = Robolectric.setupActivity(AutorunActivity.class);
		assertEquals(context.getString(R.string.autorun_detail, 1), text(screen.getWindow().getDecorView(), R.id.top_bar_info));
		View row = autorunRow(screen);
		assertEquals(context.getString(R.string.autorun_boot), text(row, R.id.autorun_info));
		((CheckBox) row.findViewById(R.id.app_lock_unlock)).performClick();
		// Ticking the lock puts the app on the kill-ignore list. The second tick unlocks it, and
		// the allow/forbid tick then forbids the app, so the count drops to 0.
		assertEquals(Arrays.asList("com.example.booter"), new ProcessFilter(context, ProcessFilter.FLAG_KILL_IGNORE).get());
		((CheckBox) row.findViewById(R.id.app_lock_unlock)).performClick();
		((CheckBox) row.findViewById(R.id.app_allow_forbid)).performClick();
		assertEquals(context.getString(R.string.autorun_detail, 0), text(screen.getWindow().getDecorView(), R.id.top_bar_info));
	}

	@Test
	public void withoutTheServiceAutorunGivesItsTip() {
		TestSupport.stopGuardService();
		bootApp("com.example.booter", "com.example.booter.BootReceiver");
		AutorunActivity screen = Robolectric.setupActivity(AutorunActivity.class);
		CheckBox allowed = (CheckBox) autorunRow(screen).findViewById(R.id.app_allow_forbid);
		// Without the service the switch is not clickable. A direct performClick only shows the
		// warning toast and leaves the count at 1.
		assertFalse(allowed.isClickable());
		allowed.performClick();
		assertEquals(context.getString(R.string.no_root_warning), ShadowToast.getTextOfLatestToast());
		assertEquals(context.getString(R.string.autorun_detail, 1), text(screen.getWindow().getDecorView(), R.id.top_bar_info));
	}

	@Test
	public void sizesAreWrittenForPeople() {
		// Values below 1024 stay in bytes. For example, 1536 / 1024 = 1.5 gives "1.50 KB", and
		// formatToMb always writes megabytes, so 512 KB gives "0.50 MB".
		assertEquals("512 B", ByteUtil.format(512));
		assertEquals("1.50 KB", ByteUtil.format(1536));
		assertEquals("3.00 MB", ByteUtil.format(3 * 1024 * 1024));
		assertEquals("2.00 GB", ByteUtil.format(2L * 1024 * 1024 * 1024));
		assertEquals("0.50 MB", ByteUtil.formatToMb(512 * 1024));
	}
}
