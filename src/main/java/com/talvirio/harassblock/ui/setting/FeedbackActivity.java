/*
 * Collects feedback text and posts it, together with StatUpdateUtil's common parameters, to the
 * COMMENTS address on a background thread. When the post completes, runOnUiThread shows a success
 * toast and clears the field. A second button copies the feedback_num string to the clipboard. The
 * send path is send, which validates the text and checks the network, then reportComments for the
 * network work, then sendSuccess for the UI update.
 */
package com.talvirio.harassblock.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.http.HttpClient;
import com.talvirio.harassblock.http.HttpException;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.StatUpdateUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends Activity {
	TextView contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_feedback);
		contentView = (TextView) findViewById(R.id.content);

		HeaderView backView = (HeaderView) findViewById(R.id.back);
		backView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {

			@Override
			public void OnHeaderClick(View v, int option) {
				switch (option) {
				case HeaderView.HEADER_BACK:
					finish();
					break;

				default:
					break;
				}
			}
		});

		Button sendButton = (Button) findViewById(R.id.sendbutton);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
		Button copyButton = (Button) findViewById(R.id.copybutton);
		copyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				copy();
			}
		});
	}

	/**
	 * The toast is shown before the clipboard write happens.
	 */
	private void copy() {
		DataMethod.showShortToast(R.string.feedback_copynum_success,
				FeedbackActivity.this);
		String strText = DataMethod.getString(this,
				R.string.feedback_num);
		// Uses the text-only android.text.ClipboardManager, whose setText replaces whatever the
		// clipboard held.
		ClipboardManager clipboardManager = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(strText);
	}

	private void send() {
		// Trimming makes input of only spaces count as empty, so it is rejected with the error
		// toast.
		String content = contentView.getText().toString().trim();
		if (content == null || content.equals("")) {
			DataMethod.showShortToast(R.string.feedback_error_content,
					FeedbackActivity.this);
			return;
		}

		// If isNetAvailable returns false, nothing is sent.
		if (DataMethod.isNetAvailable(FeedbackActivity.this)) {
			// The success toast and the cleared field follow only a completed post.
			reportComments(FeedbackActivity.this, content);
		}
	}

	private void sendSuccess() {
		DataMethod.showShortToast(
				getString(R.string.feedback_send_success),
				FeedbackActivity.this);
		contentView.setText("");
	}

	/**
	 * Public and takes any Context. StatUpdateUtil gets that context's application context.
	 */
	public void reportComments(final Context context, final String comments) {
		Thread httpsend = new Thread() {
			public void run() {
				HttpClient hc = new HttpClient();
				StatUpdateUtil suu = StatUpdateUtil.getInstance(context
						.getApplicationContext());
				ArrayList<BasicNameValuePair> params = suu
						.getCommonParams();
				// The comment text is appended after the common parameters in the same list.
				params.add(new BasicNameValuePair("comments", comments));
				try {
					hc.post(
							StatUpdateUtil.COMMENTS,
							params);
					// sendSuccess changes views, so it is posted to the UI thread instead of being
					// called from this worker.
					runOnUiThread(new Runnable() {
						public void run() {
							sendSuccess();
						}
					});
				} catch (HttpException e) {
					// A failed post is only printed and the typed text stays. There is no retry.
					e.printStackTrace();
				}

			}
		};
		// Each tap that passes validation starts its own thread, so repeated taps send repeated
		// posts.
		httpsend.start();
	}
}
