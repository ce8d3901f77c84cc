/*
 * Content provider that answers permission checks and takes table writes. A query whose first path
 * segment is "sync-request" runs FoxGuardSync.doSync. Any other query, when setting "2" is on,
 * looks up the permission of the caller's package through PermManager. It returns null for allowed
 * and an EmptyCursor for forbidden. For a notify permission it shows a dialog, saves the answer
 * when asked, and caches it for REQUEST_RESULT_CACHE_TIME ms in requestInfoMap so repeat queries
 * in that window reuse it. insert and delete act directly on the table named by a single path
 * segment, while update only forwards "forbid" values to PermManager.
 */
package com.talvirio.harassblock.database.notificationmgr;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;

import com.talvirio.harassblock.ui.perm.DialogManager;
import com.talvirio.harassblock.ui.perm.PermDialog;
import com.talvirio.harassblock.ui.perm.PermManager;
import com.talvirio.harassblock.util.Log;
import com.talvirio.harassblock.util.setting.SettingManager;

import java.util.HashMap;
import java.util.List;

public class VEEContentProvider extends ContentProvider {
	
	public static VEEContentProvider getInstance() {
		return instance;
	}
    private static VEEContentProvider instance = null;
	private SQLiteDatabase 	mSQLiteDatabase;
	private PermManager mPermChecker;
	private Object mLock = new Object();
	private DialogManager dialogManager;
	private SettingManager settingManager;
	/**
	 * Lifetime in milliseconds of a cached dialog answer.
	 */
	private static final int REQUEST_RESULT_CACHE_TIME = 2000;

	/**
	 * Maps "pkg:type" to the last dialog answer; each access synchronizes on the map itself.
	 */
	private HashMap<String, Boolean> requestInfoMap;

    /**
     * Created during field initialization, so the delayed cache removals run on the looper of the
     * thread that constructs the provider.
     */
    private Handler handler = new Handler();

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns -1 unless the path has exactly one segment, which is used as the table name.
		int cnt = -1;
		if (uri.getPathSegments().size() == 1) {
			cnt = mSQLiteDatabase.delete(
					uri.getPathSegments().get(0), selection,
					selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return cnt;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Returns the given URI unchanged, not a row URI, whether or not a row was inserted.
		if (uri.getPathSegments().size() == 1) {
			mSQLiteDatabase
					.insert(uri.getPathSegments().get(0), null, values);
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return uri;
	}

	@Override
	public boolean onCreate() {
		mPermChecker = PermManager.getInstance(getContext());
		ApplicationForbidDB forbidDB = ApplicationForbidDB.getInstance(getContext());
		mSQLiteDatabase = forbidDB.getDatabase();

		requestInfoMap = new HashMap<String, Boolean>();

		dialogManager = DialogManager.getInstance(getContext());

		settingManager = SettingManager.getInstance(getContext());

		return true;
	}

	// selectionArgs[0]: 进程名, selectionArgs[1]: 权限类型
	// 返回null表示允许，返回EmptyCursor表示禁止
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		EmptyCursor emptyCursor = null;
		List<String> segments = uri.getPathSegments();
		// An empty path makes get(0) throw.
		if (FoxGuardSync.SYNC_REQUEST_ID.equals(segments.get(0))) {
			FoxGuardSync.doSync(getContext());
		}else{
			// With setting "2" off, every check is answered as allowed.
			if (!settingManager.getSettingFromName("2")){
				return null;
			}
		
			if ((null == selectionArgs) || (selectionArgs.length < 2)){
				return null;
			}
			
			boolean bAllowed = true;
				String pkg = mPermChecker.getPackageByProcessName(selectionArgs[0]);
				// A non-numeric type throws NumberFormatException.
				int type = Integer.parseInt(selectionArgs[1]);
				char permText = mPermChecker.getPermission(pkg, type);
				/*
				 * Allow 允许
				 * Forbid 禁止
				 * notice 通知
				 * test 测试 
				 */
				switch (permText){
					case PermManager.PERM_ALLOWED:
					case PermManager.PERM_TRUST:
						bAllowed = true;
						break;
				
					case PermManager.PERM_FORBID:
						bAllowed = false;
						break;
					case PermManager.PERM_NOTIFY:
						//考虑对去数据库读取与查询之间的线程互斥的问题。
						synchronized(mLock){
							if(hasRequestInfo(pkg, type)) {
								bAllowed = getRequestInfo(pkg, type);
							} else {
								int permNew = mPermChecker.getPermission(pkg, type);		//防止从set，get完后切换到其他线程，然后其他线程进行获取权限的设置，而其最新值就是该资源没有此权限
								switch (permNew){
								case PermManager.PERM_ALLOWED:
								case PermManager.PERM_TRUST:
									bAllowed = true;
									break;
								case PermManager.PERM_FORBID:
									bAllowed = false;
									break;
								case PermManager.PERM_NOTIFY:
									Log.d("fuchaohong", "firstRequest " + pkg);
									PermDialog.Result result = queryRequest(pkg, type);
									// Only a saved answer becomes the stored permission; otherwise
									// it lives only in the cache.
									if (result.bSave) {
										char newPermChar = result.bYes ? PermManager.PERM_ALLOWED : PermManager.PERM_FORBID;
										mPermChecker.setPermission(pkg, type, newPermChar);
									}
									bAllowed = result.bYes;
									
									break;		
								}		
							}
						}	
					break;	
				}

			// Permission values outside the switch leave bAllowed true.
			if (!bAllowed){
				emptyCursor = new EmptyCursor();
			}
			
			
		}
		return emptyCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (uri.getPathSegments().size() == 1) {
			// Only the "forbid" path is handled, and package and perm are cast to String. The
			// method returns 0 in every case.
			if (uri.getPathSegments().get(0).equals("forbid")) {
				String pkg = (String)values.get("package");
				String perm = (String)values.get("perm");
				mPermChecker.setPermissionByRemoteSync(pkg, perm);
			}
		}
		return 0;
	}

	/**
	 * Unboxing a missing key would throw, which is why query calls hasRequestInfo first.
	 */
	private boolean getRequestInfo(String pkg, int type) {
		synchronized (requestInfoMap) {
			return requestInfoMap.get(pkg+":"+type);
		}

	}

	private boolean hasRequestInfo(String pkg, int type) {
		synchronized (requestInfoMap) {
			return requestInfoMap.containsKey(pkg+":"+type);
		}
	}

	private void addRequestInfo(String pkg, int type, boolean bYes) {
		synchronized (requestInfoMap) {
			requestInfoMap.put(pkg+":"+type, bYes);
		}
	}

	private void deleteRequestInfo(String pkg, int type) {
		synchronized (requestInfoMap) {
			requestInfoMap.remove(pkg+":"+type);
		}
	}

	// 弹框询问，并将结果缓存REQUEST_RESULT_CACHE_TIME毫秒
	private PermDialog.Result queryRequest(String pkg, int type) {
		Log.d("fuchaohong", "queryRequest pkg=" + pkg + " type=" + type);
		PermDialog.Result result = dialogManager.showDialogForResult(pkg, type);
		addRequestInfo(pkg, type, result.bYes);
		handler.postDelayed(new DeleteRequestInfoRunnable(pkg, type), REQUEST_RESULT_CACHE_TIME);
		return result;
	}

	/**
	 * Carries the pkg and type of one cached answer so that the delayed run can remove exactly
	 * that key.
	 */
	class DeleteRequestInfoRunnable implements Runnable {

		String pkg;
		int type;

		public DeleteRequestInfoRunnable(String pkg, int type) {
			super();
			this.pkg = pkg;
			this.type = type;
		}

		@Override
		public void run() {
			deleteRequestInfo(pkg, type);
		}

	}
}
