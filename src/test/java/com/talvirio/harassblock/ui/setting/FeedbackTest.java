package com.talvirio.harassblock.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StatServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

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
		assertEquals(screen.getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) screen.findViewById(R.id.content)).getText().toString());
		TestSupport.waitFor(() -> StatServer.count(COMMENTS) > sent);
		assertEquals("calls at night", StatServer.lastFields(COMMENTS).get("comments"));
		assertEquals("700000", StatServer.lastFields(COMMENTS).get("gameid"));
	}

	@Test
	public void copyPutsTheFeedbackNumberOnTheClipboard() {
		FeedbackActivity screen = Robolectric.setupActivity(FeedbackActivity.class);
		screen.findViewById(R.id.copybutton).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(screen.getString(R.string.feedback_num), clipboard.getText().toString());
	}
}
