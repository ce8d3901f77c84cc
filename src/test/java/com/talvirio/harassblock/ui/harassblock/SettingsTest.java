/*
 * Robolectric tests of the blocking settings screens: the on/off switch, the mode chooser and
 * custom plan, the call-back tone dialog, and the update, about, share and feedback rows. Tests
 * tap views or send raw touch events, then check the values stored in SettingManager or in a
 * SharedPreferences file, the drawables and texts shown, and the intents started. Some rows
 * respond to an ACTION_UP touch event rather than a click, so touchUp sends one directly. The
 * update check finishes in the background, so those tests poll with TestSupport.waitFor instead of
 * asserting at once.
 */
package com.talvirio.harassblock.ui.harassblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;
import com.talvirio.harassblock.model.NotificationModel;
import com.talvirio.harassblock.util.setting.SettingManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		context = RuntimeEnvironment.getApplication();
	}

	static void touchUp(View row) {
		// Sends a lone ACTION_UP at the origin; the mode and plan rows act on it without a
		// preceding down event.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private SharedPreferences safePrefs() {
		// The preferences file where the mode, the custom plan and the call-back tone are stored.
		return context.getSharedPreferences("17vee_safe", Context.MODE_PRIVATE);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void interceptionSwitchFlipsSettingImageAndNotifies() {
		final List<Integer> changes = new ArrayList<Integer>();
		// Collects every code NotificationModel passes to its listener, so the switch's
		// notification can be checked.
		NotificationModel.getInstance(context).setListener(new NotificationModel.NotificationListener() {
			@Override
			public void onNotificationListener(int which) {
				changes.add(which);
			}
		});
		HarassSettingActivity screen = Robolectric.setupActivity(HarassSettingActivity.class);
		ImageView image = (ImageView) screen.findViewById(R.id.switchimg);
		// The switch starts open; one tap sets setting "3" to false, shows the closed image and
		// reports code 1, and a second tap sets it back to true.
		assertEquals(R.drawable.toggle_open, shadowOf(image.getDrawable()).getCreatedFromResId());
		screen.findViewById(R.id.switchlayout).performClick();
		assertFalse(SettingManager.getInstance(context).getSettingFromName("3"));
		assertEquals(R.drawable.toggle_close, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(1, (int) changes.get(0));
		screen.findViewById(R.id.switchlayout).performClick();
		assertTrue(SettingManager.getInstance(context).getSettingFromName("3"));
	}

	@Test
	public void modeChosenInHarassModeIsSavedAndShown() {
		HarassSettingActivity screen = Robolectric.setupActivity(HarassSettingActivity.class);
		// Before any choice, the screen shows the default mode text.
		assertEquals(context.getString(R.string.setting_cutmo_now), text(screen, R.id.modetext));
		screen.findViewById(R.id.modelayout).performClick();
		assertEquals(HarassMode.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Rows are found by name, safe_tr_cutmodle0 to safe_tr_cutmodle5, and touching row n
		// stores n as cutmodel. A new HarassMode is set up each pass because a choice finishes the
		// screen.
		for (int mode = 0; mode < 6; mode++) {
			HarassMode modes = Robolectric.setupActivity(HarassMode.class);
			int row = context.getResources().getIdentifier("safe_tr_cutmodle" + mode, "id", context.getPackageName());
			touchUp(modes.findViewById(row));
			assertEquals(mode, safePrefs().getInt("cutmodel", -1));
			assertTrue(modes.isFinishing());
		}
		// The loop ends on mode 5, so a new chooser has radio button 5 checked, which shows the
		// saved value is read back.
		HarassMode modes = Robolectric.setupActivity(HarassMode.class);
		assertTrue(((android.widget.RadioButton) modes.findViewById(R.id.safe_model5)).isChecked());
		modes.findViewById(R.id.safe_edit_cutmodel).performClick();
		assertEquals(HarassCustomMode.class.getName(),
				shadowOf(modes).getNextStartedActivity().getComponent().getClassName());

		// A new settings screen shows the text for mode 5, so it reads the stored mode when it is
		// created.
		screen = Robolectric.buildActivity(HarassSettingActivity.class).setup().get();
		assertEquals(context.getString(R.string.setting_cutmo_now5), text(screen, R.id.modetext));
	}

	@Test
	public void customPlanSwitchIsSavedAndReadBack() {
		HarassCustomMode plan = Robolectric.setupActivity(HarassCustomMode.class);
		// Plan 0 starts as cut; one touch stores safe_userplan_0 as true and shows nocut, so true
		// means not blocked.
		assertEquals(context.getString(R.string.cut), text(plan, R.id.tv_user_plan0));
		touchUp(plan.findViewById(R.id.safe_tr_0));
		assertTrue(safePrefs().getBoolean("safe_userplan_0", false));
		assertEquals(context.getString(R.string.nocut), text(plan, R.id.tv_user_plan0));
		// A new screen reads the saved plan back, while plan 7, which was not touched, still shows
		// cut.
		plan = Robolectric.setupActivity(HarassCustomMode.class);
		assertEquals(context.getString(R.string.nocut), text(plan, R.id.tv_user_plan0));
		assertEquals(context.getString(R.string.cut), text(plan, R.id.tv_user_plan7));
	}

	@Test
	public void callBackToneIsSavedAndItsCodeDialledOnce() {
		// Both settings screens must handle the tone dialog the same way, so the loop runs the
		// same checks on each.
		for (Class<? extends Activity> type : new Class[] { HarassSetting.class, HarassSettingActivity.class }) {
			Activity screen = Robolectric.setupActivity(type);
			screen.findViewById(R.id.soundlayout).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			View row = dialog.findViewById(R.id.tableRow3);
			// A down followed by an up on the third row picks the tone stored as 2; idling the
			// looper runs the posted work that closes the dialog and places the call.
			row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			touchUp(row);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(2, safePrefs().getInt("callback_sounds", -1));
			assertFalse(dialog.isShowing());
			assertEquals(context.getString(R.string.call_answer2), text(screen, R.id.soundtext));
			// Picking a tone dials its code with ACTION_CALL, and the next lookup finding nothing
			// shows the call is started only once.
			Intent call = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:**67*13444444444%23", call.getDataString());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void harassSettingSwitchAndModeRow() {
		// HarassSetting has the same switch and mode row as HarassSettingActivity.
		HarassSetting screen = Robolectric.setupActivity(HarassSetting.class);
		screen.findViewById(R.id.switchlayout).performClick();
		assertFalse(SettingManager.getInstance(context).getSettingFromName("3"));
		screen.findViewById(R.id.modelayout).performClick();
		assertEquals(HarassMode.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateAboutShareAndFeedbackRows() throws Exception {
		HarassSettingActivity screen = Robolectric.setupActivity(HarassSettingActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.updateShareAbout);
		shadowOf(list).populateItems();

		// Item 1 opens the about dialog with the version text.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.versiontext)).getText().toString());

		// Item 2 shares through a chooser; the inner intent's text holds the download address
		// string.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(context.getString(R.string.download_adress)));

		// Item 0 shows a ProgressDialog while it checks. The test waits until another dialog
		// replaces it; that dialog has a positive button and the progress dialog is then closed.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof ProgressDialog);
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != waiting);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
		assertFalse(waiting.isShowing());

		// The feedback view opens FeedbackActivity.
		screen.findViewById(R.id.feedback).performClick();
		assertEquals(com.talvirio.harassblock.ui.setting.FeedbackActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateCheckSaysSoWhenThereIsNoNewerVersion() throws Exception {
		android.content.pm.PackageInfo own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		// The installed version code is raised to 5 and the package reinstalled before the screen
		// opens, and the check is then expected to report no newer version.
		own.versionCode = 5;
		shadowOf(context.getPackageManager()).installPackage(own);
		HarassSettingActivity screen = Robolectric.setupActivity(HarassSettingActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.updateShareAbout);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		String none = context.getString(R.string.update_noversion);
		// The result comes from background work, so the test polls for the toast rather than
		// asserting at once.
		TestSupport.waitFor(() -> none.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}
}
