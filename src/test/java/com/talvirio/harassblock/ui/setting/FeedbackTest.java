/*
 * Tests for FeedbackActivity: text made only of whitespace is refused, a message posts its form to
 * the stat server's comments path, a failed send keeps the typed text, the header buttons can be
 * hidden and tapped, and the copy button fills the clipboard. Delivery is counted through
 * StatServer hits on COMMENTS.
 */
package com.talvirio.harassblock.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;
import com.talvirio.harassblock.ui.widget.HeaderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StatServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Stat server path the feedback form posts to; its hit count and last form fields are checked.
	 */
	private static final String COMMENTS = "/userstatnew/comments.php";

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	@Test
	public void emptyFeedbackIsRefusedAndAMessageReachesTheServer() throws Exception {
		FeedbackActivity screen = Robolectric.setupActivity(FeedbackActivity.class);
		int sent = StatServer.count(COMMENTS);
		((EditText) screen.findViewById(R.id.content)).setText("   ");
		screen.findViewById(R.id.sendbutton).performClick();
		assertEquals(screen.getString(R.string.feedback_error_content), ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.content)).setText("calls at night");
		screen.findViewById(R.id.sendbutton).performClick();
		TestSupport.waitFor(() -> screen.getString(R.string.feedback_send_success).equals(ShadowToast.getTextOfLatestToast()));
		// A successful send clears the input field.
		assertEquals("", ((EditText) screen.findViewById(R.id.content)).getText().toString());
		assertEquals(sent + 1, StatServer.count(COMMENTS));
		assertEquals("calls at night", StatServer.lastFields(COMMENTS).get("comments"));
		// The form sends the message as "comments" along with a "gameid" field of 700000.
		assertEquals("700000", StatServer.lastFields(COMMENTS).get("gameid"));
	}

	@Test
	public void feedbackThatIsNotDeliveredStaysTyped() throws Exception {
		FeedbackActivity screen = Robolectric.setupActivity(FeedbackActivity.class);
		// Clearing earlier toasts lets the null check below see only what this send produced.
		ShadowToast.reset();
		String port = System.getProperty("http.proxyPort");
		// Pointing the HTTP proxy at port 1 stops the request from connecting; the old value is
		// restored in finally.
		System.setProperty("http.proxyPort", "1");
		try {
			((EditText) screen.findViewById(R.id.content)).setText("calls at night");
			screen.findViewById(R.id.sendbutton).performClick();
			// Gives the background send time to fail, then runs whatever it posted back to the
			// main thread.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// A failed send shows no toast and leaves the typed text in place.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("calls at night", ((EditText) screen.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void headerButtonsShowAndTapSafely() {
		FeedbackActivity screen = Robolectric.setupActivity(FeedbackActivity.class);
		HeaderView header = (HeaderView) screen.findViewById(R.id.back);
		// setLeftAction(false) hides the left header button as INVISIBLE rather than GONE.
		header.setLeftAction(false);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.header_lbtn).getVisibility());
		header.setRightShown(true);
		screen.findViewById(R.id.header_rbtn_img).performClick();
		// Tapping the right header image must not close the screen.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void copyPutsTheFeedbackNumberOnTheClipboard() {
		FeedbackActivity screen = Robolectric.setupActivity(FeedbackActivity.class);
		screen.findViewById(R.id.copybutton).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is the feedback_num string resource.
		assertEquals(screen.getString(R.string.feedback_num), clipboard.getText().toString());
	}
}
