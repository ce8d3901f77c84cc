/*
 * Shows a full screen splash image for 2000 ms, then opens HarassMainActivity and finishes itself
 * so Back does not return to the splash.
 */
package com.talvirio.harassblock.ui.harassblock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talvirio.harassblock.R;

public class WelcomeActivity extends Activity {

	private ImageView welcome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.harassblock_welcome_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		welcome = (ImageView)findViewById(R.id.welcome);
		// The delay is posted on the image view's queue, so the runnable runs on the main thread.
		welcome.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A splash the user has already left opens nothing.
				if (isFinishing()) {
					return;
				}
				Intent intent = new Intent(WelcomeActivity.this, HarassMainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 2000);
	}

}
