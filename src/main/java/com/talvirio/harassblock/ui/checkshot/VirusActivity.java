/*
 * Builds a screen with no title bar from the checkshot_virus layout, on top of whatever
 * CheckResultBaseActivity's own onCreate sets up.
 */
package com.talvirio.harassblock.ui.checkshot;

import android.os.Bundle;
import android.view.Window;

import com.talvirio.harassblock.R;

import java.util.List;
import java.util.Map;

/**
 * 发现病毒后的处理
 */
public class VirusActivity extends CheckResultBaseActivity{

	//病毒数据
	private List<Map<String, Object>> listData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this has to
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.checkshot_virus);
	}
}
