/*
 * Tests for the jobs that go through FoxGuardService to the stub GuardServer: registering a phone
 * number for a promotion, reporting chosen inbox messages, and the promotion page. setUp resets
 * the device, installs DeviceProvider and starts the server before each test. GuardServer.activity
 * and GuardServer.reports are compared against sizes recorded before each action, so entries from
 * earlier tests do not affect the checks. Server replies arrive off the main thread, so results
 * are awaited through their toast text.
 */
package com.talvirio.harassblock.ui.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvirio.guard.service.FoxGuardService;
import com.talvirio.guard.xmpp.XMPPTransportSE;
import com.talvirio.harassblock.DeviceProvider;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;
import com.talvirio.harassblock.ui.harassblock.SmsReportActivity;
import com.talvirio.harassblock.util.db.ReportDao;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.GuardServer;

@RunWith(RobolectricTestRunner.class)
public class GuardServerJobsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		DeviceProvider.install();
		GuardServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Types the number and taps OK, returning the screen so callers can check whether it finished.
	 */
	private AttendActivity attend(String number) {
		AttendActivity screen = Robolectric.setupActivity(AttendActivity.class);
		((EditText) screen.findViewById(R.id.promotion_dialog_input_phone_num)).setText(number);
		screen.findViewById(R.id.promotion_dialog_ok).performClick();
		return screen;
	}

	/**
	 * Polls for the toast because the server reply is handled after the click returns.
	 */
	private void waitForToast(int resId) throws Exception {
		String text = context.getString(resId);
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registrationOnceThenAlreadyRegistered() throws Exception {
		AttendActivity screen = attend("13912345678");
		waitForToast(R.string.promotion_attend_sucess);
		assertTrue(GuardServer.activity.contains("13912345678"));
		// A successful registration sets ATTEND_SUCESS as the result and closes the screen.
		assertEquals(AttendActivity.ATTEND_SUCESS, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());

		screen = attend("13912345678");
		// Registering the same number again shows the repeat toast and keeps the screen open.
		waitForToast(R.string.promotion_input_phone_num_repeat);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void serverExceptionResultIsTurnedIntoItsCode() throws Exception {
		FoxGuardService service = FoxGuardService.getFoxGuardService();
		// addActivity returns an Integer code: the first call gives REGISTERED, and the second for
		// the same number gives ALREADY_REGISTERED.
		assertEquals(GuardServer.REGISTERED, (int) service.addActivity("15900000001"));
		assertEquals(GuardServer.ALREADY_REGISTERED, (int) service.addActivity("15900000001"));
	}

	@Test
	public void wrongNumberIsRefusedWithoutAskingTheServer() {
		int before = GuardServer.activity.size();
		// A five-digit number is refused locally: an error toast, no dialog and no new server
		// entry.
		attend("12345");
		assertEquals(context.getString(R.string.promotion_input_phone_num_error), ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(before, GuardServer.activity.size());
	}

	@Test
	public void noServerGivesTheNoNetworkTip() throws Exception {
		// Creating the service first makes sure the static transport field is set before it is
		// read through reflection.
		FoxGuardService.getFoxGuardService();
		Field transport = FoxGuardService.class.getDeclaredField("transport");
		transport.setAccessible(true);
		GuardServer.stop();
		try {
			// After stopping the server, the test waits until the transport reports it is
			// disconnected, so the next request meets no connection.
			TestSupport.waitFor(() -> !((XMPPTransportSE) transport.get(null)).isConnected());
			attend("18812345678");
			waitForToast(R.string.promotion_no_net_warn);
		} finally {
			// Restarted in finally so that a failed assertion still leaves a server running.
			GuardServer.start();
		}
	}

	private void inbox(String address, String body) {
		ContentValues sms = new ContentValues();
		sms.put("address", address);
		sms.put("body", body);
		sms.put("date", 1700000000000L);
		context.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
	}

	@Test
	public void chosenMessagesAreReportedAndLeaveTheInbox() throws Exception {
		// The first number has a +86 prefix; the report must carry it without the prefix, as
		// 13800100011.
		inbox("+8613800100011", "cheap loans");
		inbox("13800100012", "you won");
		SmsReportActivity screen = Robolectric.setupActivity(SmsReportActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.smslist);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		screen.findViewById(R.id.report).performClick();
		// Reporting with nothing selected only shows the not-selected toast.
		assertEquals(context.getString(R.string.harass_add_notselecte), ShadowToast.getTextOfLatestToast());
		int reports = GuardServer.reports.size();

		shadowOf(list).populateItems();
		// Clicking a row's layout selects it; the first row is the "cheap loans" message, as the
		// report assertions show.
		list.getChildAt(0).findViewById(R.id.layout).performClick();
		screen.findViewById(R.id.report).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitForToast(R.string.harass_report_success);
		assertEquals(reports + 1, GuardServer.reports.size());
		assertEquals("13800100011", GuardServer.reports.get(reports)[0]);
		assertEquals("cheap loans", GuardServer.reports.get(reports)[1]);
		Cursor left = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
		// The reported message is removed from the inbox while the unchosen one stays.
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals("you won", left.getString(left.getColumnIndex("body")));
		left.close();
		// A copy of the report is kept in the local report table.
		Cursor kept = ReportDao.getInstance(context).getReadableDatabase().rawQuery("select * from report", null);
		assertEquals(1, kept.getCount());
		kept.close();
	}

	@Test
	public void emptyInboxSaysThereIsNothingToReport() throws Exception {
		SmsReportActivity screen = Robolectric.setupActivity(SmsReportActivity.class);
		// The empty-inbox dialog appears once loading finishes; its positive button closes the
		// screen.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void promotionPageIsShownAndBackFinishes() {
		ActivityController<PromotionDetail> controller = Robolectric.buildActivity(PromotionDetail.class).setup();
		PromotionDetail screen = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// A pause and resume between idles checks that the page is not added a second time: the
		// content still has exactly one child.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		LinearLayout content = (LinearLayout) screen.findViewById(R.id.promotion_detail_content);
		assertEquals(1, content.getChildCount());
		WebView page = (WebView) content.getChildAt(0);
		// The page shown is the bundled promotion.html asset.
		assertEquals("file:///android_asset/promotion.html", shadowOf(page).getLastLoadedUrl());
		screen.findViewById(R.id.promotion_header_btn).performClick();
		assertTrue(screen.isFinishing());
	}
}
