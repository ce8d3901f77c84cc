/*
 * Keeps a list of package names as JSON in shared preferences under "applist", with its version
 * number under "appversion". At construction, a stored version of 0 makes the list get seeded from
 * the forbid_list string array resource. getAppListHttp asks the remote service for the white-list
 * version on a new thread and, if it is newer than nowVer, fetches the list and stores it together
 * with that version. getNowAppList decodes whatever JSON is stored.
 */
package com.talvirio.harassblock.util.applist;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvirio.guard.bean.v1_5.VersionCode;
import com.talvirio.guard.service.FoxGuardService;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.util.FoxGuardClient;
import com.talvirio.harassblock.util.SharedPreferenceUtil;

import java.util.List;

public class AppListHttp {
	Context context;
	/**
	 * Read once in the constructor; updateList writes the preference but leaves this field as it
	 * was.
	 */
	int nowVer;

	public AppListHttp(Context context) {
		this.context = context;
		nowVer = SharedPreferenceUtil.getIntPref(context, "appversion", 0);
		initAppList();
	}

	private void initAppList() {
		// 0 means no server list has been saved yet, so each construction until then rewrites
		// "applist" from the bundled resource.
		if (nowVer == 0) {
			String[] list = context.getResources().getStringArray(
					R.array.forbid_list);
			Gson gson = new Gson();
			String str = gson.toJson(list);
			SharedPreferenceUtil.setStringPref(context, "applist", str);
		}
	}

	/**
	 * Returns at once; the check and the update run on the new thread, and any failure there is
	 * only printed.
	 */
	public void getAppListHttp() {
		Thread t = new Thread() {
			public void run() {
				try {
					FoxGuardService infosService = FoxGuardClient
							.getInstance().getFoxGuardService();
					int version = infosService
							.getVersionCode(VersionCode.VERSION_ENUM.WHITE_LIST.getIndex());
					if (isUpdate(version)) {
						List<String> applist = infosService.getWhiteList();
						updateList(applist, version);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		};
		t.start();
	}

	private boolean isUpdate(int version) {
		if (version > nowVer) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A null or empty list is ignored, so an empty reply cannot wipe the stored list, and the
	 * version is saved only together with a list.
	 */
	public void updateList(List<String> applist, int version) {
		if (applist == null)
			return;
		if (applist.size() == 0)
			return;
		Gson gson = new Gson();
		String str = gson.toJson(applist);
		SharedPreferenceUtil.setStringPref(context, "applist", str);
		SharedPreferenceUtil.setIntPref(context, "appversion", version);
	}

	/**
	 * The "empty" default marks a missing preference, and in that case null is returned instead of
	 * a list.
	 */
	protected List<String> getNowAppList() {
		Gson gson = new Gson();
		String str = SharedPreferenceUtil.getStringPref(context, "applist",
				"empty");
		List<String> jsonList = null;
		if (!str.equals("empty")) {

			jsonList = gson.fromJson(str, new TypeToken<List<String>>() {
			}.getType());

		}
		return jsonList;
	}
}
