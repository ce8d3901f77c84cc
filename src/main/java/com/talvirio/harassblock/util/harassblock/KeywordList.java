/*
 * Fetches the server's keyword list on a background thread. When the server's version number is
 * higher than the one saved in shared preferences, it clears keywordweb and adds each keyword
 * through CursorManager.addDataKeyword. The saved version is read once, in the constructor, so
 * isUpdate compares against that snapshot.
 */
package com.talvirio.harassblock.util.harassblock;

import android.content.Context;

import com.talvirio.guard.bean.v1_5.VersionCode;
import com.talvirio.guard.service.FoxGuardService;
import com.talvirio.harassblock.util.FoxGuardClient;
import com.talvirio.harassblock.util.SharedPreferenceUtil;

import java.util.List;

public class KeywordList {

	Context context;
	int nowVer;
	CursorManager cursorManager;
	public KeywordList(Context context) {
		this.context=context;
		nowVer=SharedPreferenceUtil.getIntPref(context, "keywordversion", 0);
		cursorManager = CursorManager.getInstance(context);
		
	}
	private void initAppList() {
		

	}

	public void getKeywordListHttp() {
		// The network calls run off the calling thread, and any exception is printed and then
		// dropped.
		new Thread() {
			@Override
			public void run() {
				try {
					FoxGuardService service = FoxGuardClient.getInstance()
							.getFoxGuardService();
					int ver = service.getVersionCode(VersionCode.VERSION_ENUM.FILTER_KEY_WORD_LIST
							.getIndex());
					if (isUpdate(ver)) {
						updateList(service.getFilterKeyWords(), ver);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private boolean isUpdate(int ver){
		return  ver>nowVer;
	}
    /**
     * 更新数据库
     */
	public void updateList(List<String> keywordlist, int version) {
		// The new version is saved before the rows are replaced, so the same version is not
		// fetched again even if adding keywords fails. keywordweb is emptied even when the new
		// list is null or empty.
		SharedPreferenceUtil.setIntPref(context, "keywordversion", version);
		cursorManager.deleteAll("keywordweb");
		if (keywordlist == null || keywordlist.size() == 0) {
			return;
		}
		for (String keyword : keywordlist) {
			cursorManager.addDataKeyword(keyword, "keywordweb");
		}

	}
}
