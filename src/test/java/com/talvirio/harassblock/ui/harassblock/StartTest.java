/*
 * Robolectric tests of the app's start: the splash delay, the main screen's navigation rows and
 * exit prompt, and the statistics and version requests sent when the main screen opens. Those
 * requests go to the StatServer stub. A test reads its per-path hit counts before starting the
 * screen and checks that they rose, so requests from earlier tests do not matter. The network work
 * runs in the background, so those tests poll with TestSupport.waitFor.
 */
package com.talvirio.harassblock.ui.harassblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StatServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void splashOpensMainScreenAfterTwoSeconds() {
		WelcomeActivity splash = Robolectric.setupActivity(WelcomeActivity.class);
		// At 1900 ms nothing has started and at 2100 ms the main screen has, so the splash delay
		// falls between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HarassMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainScreenRowsAndHeaderOpenTheirScreens() {
		HarassMainActivity main = Robolectric.setupActivity(HarassMainActivity.class);
		main.findViewById(R.id.harassinfo).performClick();
		assertEquals(HarassInfoActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.listmgr).performClick();
		assertEquals(ListMgrActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.header_rbtn_img).performClick();
		assertEquals(HarassSettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksToExitAndOkFinishes() {
		HarassMainActivity main = Robolectric.setupActivity(HarassMainActivity.class);
		// The back key goes straight to onKeyDown, which shows an exit prompt instead of
		// finishing; only the positive button finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_des),
				((TextView) dialog.findViewById(R.id.text)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void startReportsToTheServerAndOffersTheNewerVersion() throws Exception {
		int starts = StatServer.count("/userstatnew/startcount.php");
		int checks = StatServer.count("/lmstation/shoujiweishi/700000/version.json");
		Robolectric.setupActivity(HarassMainActivity.class);
		// Waits for all three: a start report, a fetch of the version file and a dialog on screen.
		TestSupport.waitFor(() -> StatServer.count("/userstatnew/startcount.php") > starts
				&& StatServer.count("/lmstation/shoujiweishi/700000/version.json") > checks
				&& ShadowDialog.getLatestDialog() != null);
		// The start report sends 700000 as gameid, the same number that appears in the version
		// file's path.
		assertEquals("700000", StatServer.lastFields("/userstatnew/startcount.php").get("gameid"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.positiveButton));
		// The dialog that appears offers the update, with a positive button to accept it.
		assertEquals(dialog.getContext().getString(R.string.updated_message),
				((TextView) dialog.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void installIsCountedOnceAndEveryStartAgain() throws Exception {
		String installs = "/userstatnew/installcount.php";
		String starts = "/userstatnew/startcount.php";
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		int started = StatServer.count(starts);
		Robolectric.setupActivity(HarassMainActivity.class);
		// The first start is complete once a start is counted and stat_installed is set, which
		// marks the install as reported.
		TestSupport.waitFor(() -> StatServer.count(starts) > started
				&& com.talvirio.harassblock.util.SharedPreferenceUtil.getBooleanPref(context, "stat_installed", false));
		int installed = StatServer.count(installs);
		int startedTwice = StatServer.count(starts);
		Robolectric.setupActivity(HarassMainActivity.class);
		TestSupport.waitFor(() -> StatServer.count(starts) > startedTwice);
		// A second start adds a start report but no new install report.
		assertEquals(installed, StatServer.count(installs));
	}
}
