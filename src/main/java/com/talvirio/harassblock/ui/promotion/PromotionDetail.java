/*
 * Shows a bundled HTML page from the app's assets in a WebView that is built in code and placed
 * inside a container from the layout. Loading does not happen in onCreate. Each onResume posts a
 * message that LocalHandler handles 200 ms later, and the handler builds the WebView, swaps it
 * into mContentView and loads the page.
 */
package com.talvirio.harassblock.ui.promotion;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talvirio.harassblock.R;

import java.lang.ref.WeakReference;

public class PromotionDetail extends Activity implements View.OnClickListener {
	
	private static final int LOAD_CONTENT = 0;
	private static final String CONTENT_PATH = "file:///android_asset/promotion.html";
	private LocalHandler mHandler;
	private LinearLayout mContentView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.promotion_detail);
        initViews();
        
        // Built after initViews but before onResume, which is the first place that uses it.
        mHandler = new LocalHandler(this);
    }
    
    private void initViews() {
        Button headerBtn = (Button) findViewById(R.id.promotion_header_btn);
        headerBtn.setOnClickListener(this);
        
        mContentView = (LinearLayout) findViewById(R.id.promotion_detail_content);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including a return from the background, schedules a fresh WebView, so the
		// page reloads each time the screen comes back.
		mHandler.sendEmptyMessageDelayed(LOAD_CONTENT, 200);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.promotion_header_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Holds the activity weakly so a pending delayed message does not keep a finished screen in
	 * memory.
	 */
	static class LocalHandler extends Handler {
		WeakReference<PromotionDetail> mActivity;
		
		LocalHandler(PromotionDetail activity) {
			mActivity = new WeakReference<PromotionDetail>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOAD_CONTENT:
					// A new WebView is made on every load and tinted with the view background
					// color before the asset URL is loaded.
					WebView webView = new WebView(mActivity.get());
					webView.setBackgroundColor(mActivity.get().getResources().getColor(R.color.view_bg_color));
					webView.loadUrl(CONTENT_PATH);
					// Replaces the page that an earlier resume added.
					mActivity.get().mContentView.removeAllViews();
					mActivity.get().mContentView.addView(webView);
					break;
			}
		}
	}
}
