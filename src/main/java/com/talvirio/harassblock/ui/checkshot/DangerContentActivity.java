/*
 * Shows details for one installed app whose PackageInfo arrives as the first element of the
 * serializable "info" list in the launching intent's extras. The screen shows the app's icon,
 * label and version name, plus its requested permissions, which are grouped by permission-group
 * label. getPermissions builds two parallel vectors of group titles and newline-joined permission
 * labels, and DangerContentAdapter renders one row per group from them. The uninstall button opens
 * the system delete screen. mAppReceiver is registered in onCreate and unregistered in onDestroy;
 * when it sees the package removed, it finishes the page with result code 1.
 */
package com.talvirio.harassblock.ui.checkshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.service.GuardService;
import com.talvirio.harassblock.ui.widget.CustomDialog;
import com.talvirio.harassblock.ui.widget.HeaderView;
import com.talvirio.harassblock.util.CanvasMethod;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.appmgr.AppSecurityPermissions;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 点击危险软件后的详细页面
 */
public class DangerContentActivity extends Activity {

	/**
	 * The launching intent's extras, kept so that mAppReceiver can return them unchanged as the
	 * result data.
	 */
	Bundle bundle;
	/** 程序图标 */
    ImageView iconView;
    /** 应用程序名称 */
    TextView nameView;
    /** 详细信息 */
    TextView infoView;
    
    ListView textList;
    LinearLayout linear;
    
    PackageInfo packageInfo;
    
    boolean isRoot;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.checkshot_danger_content);
		
		isRoot=GuardService.isServiceAlive();
		
		bundle=getIntent().getExtras();
		// Every later step reads packageInfo, so the header, icon, permission list and uninstall
		// all depend on this extra being present.
		if(bundle!=null){
			//获取包信息
			packageInfo=(PackageInfo) ((ArrayList<?>)bundle.getSerializable("info")).get(0);
			
		}
		
		//程序图标
		iconView=(ImageView)findViewById(R.id.icon);
		// The icon is loaded through the package manager, scaled by CanvasMethod and set as the
		// view's background rather than its image.
		iconView.setBackgroundDrawable(CanvasMethod.scaleDrawable(packageInfo.applicationInfo.loadIcon(getPackageManager())));
		//程序名
		nameView=(TextView)findViewById(R.id.name);
		nameView.setText(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
		//版本号
		infoView=(TextView)findViewById(R.id.info);
		infoView.setText(packageInfo.versionName);
		
		// Permissions are looked up afresh from the package manager by package name, not taken
		// from the PackageInfo in the extras.
		getPermissions(this);

		//卸载
		final Button button=(Button)findViewById(R.id.uninstall);
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				uninstall(button);				
			}
		});
		
		// Of the header's buttons, only HEADER_BACK is handled, and it closes the page.
		HeaderView headerView=(HeaderView)findViewById(R.id.phonetester_danger_content_header);
		headerView.setOnHeaderClickListener(new HeaderView.OnHeaderClickListener() {
			@Override
			public void OnHeaderClick(View v,int headerBtnIndex)
			{
				switch (headerBtnIndex) {
				case HeaderView.HEADER_BACK:
					finish();
					break;
				default:
					break;
				}
			}
		});
		
		// 监听应用卸载
		IntentFilter iFilter = new IntentFilter(
				Intent.ACTION_PACKAGE_REMOVED);
		// ACTION_PACKAGE_REMOVED carries a "package:" URI as its data, and a filter with no data
		// scheme does not match intents that have data, so the receiver would never fire without
		// this.
		iFilter.addDataScheme("package");
		this.registerReceiver(mAppReceiver, iFilter);
	}

	/**
	 * Removal of the shown package, not an update of it, finishes this page with result code 1
	 * and the original extras.
	 */
	private BroadcastReceiver mAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// For data "package:com.example.app", getSchemeSpecificPart gives "com.example.app",
			// which is compared to the shown package.
			if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
					&& packageInfo.packageName.equals(intent.getData().getSchemeSpecificPart())
					&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				Intent intent1 = new Intent();
				intent1.putExtras(bundle);
				DangerContentActivity.this.setResult(1, intent1);
				DangerContentActivity.this.finish();
			}
		}
	};
	
	/**
	 * 调用系统机制来完成卸载程序功能
	 */
    private void uninstall(Button button) {
    	// For example, this builds "package:com.example.app"; ACTION_DELETE opens the system
    	// uninstall confirmation, and the outcome is observed through mAppReceiver, not through an
    	// activity result.
    	Uri uri=Uri.parse("package:"+packageInfo.packageName);
    	Intent intent=new Intent(Intent.ACTION_DELETE,uri);
    	startActivity(intent);
    }
    
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; skipping it leaks the receiver past the
		// activity.
		this.unregisterReceiver(mAppReceiver);
		super.onDestroy();
	}
	
	//提示root对话框
    private void showAlert() {
		// Builds a CustomDialog titled with the not-root string and carrying the root message.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle(DataMethod.getString(this,R.string.not_root))
			.setMessage(getResources().getString(R.string.danager_root));
		CustomDialog dialog = customBuilder.create();
		dialog.setDismissShort(dialog);
		dialog.show();
	}
	
    //获取权限详细信息
	private View getPerView(){
		//获取包名
		String pkgName=packageInfo.packageName;
		//新建一个权限规则
		AppSecurityPermissions asp=new AppSecurityPermissions(this,pkgName);
		// Returns the permission view that AppSecurityPermissions builds for this package name.
		return asp.getPermissionsView();
	}

	/**
	 * 获取权限组名以及各名小项描述
	 */
	private void getPermissions(Context context){
		ListView listView=(ListView)findViewById(R.id.listview);
		// title and content stay the same length: an entry is appended to both together, or only
		// content[j] is rewritten in place.
		Vector<String> title=new Vector<String>();
		Vector<String> content=new Vector<String>();
		Vector<Drawable> iconarray=new Vector<Drawable>();
		try {      
			PackageManager pm=context.getPackageManager();
			// Reads the permissions of the app this screen shows.
			PackageInfo pi=pm.getPackageInfo(packageInfo.packageName, 0);
		    String pkgName = pi.packageName;
		    // The second lookup passes GET_PERMISSIONS so that requestedPermissions is filled in.
		    PackageInfo pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
		    String[] requestedPermissions = pkgInfo.requestedPermissions;
		    for (int i = 0; i < requestedPermissions.length; i++) {
		      String permName = requestedPermissions[i];
		      PermissionInfo tmpPermInfo;
		      PermissionGroupInfo pgi;
		      try {
		        tmpPermInfo = pm.getPermissionInfo(permName, 0);
		        pgi = pm.getPermissionGroupInfo(tmpPermInfo.group,0);
		      } catch (PackageManager.NameNotFoundException e) {
		        // An unknown permission, or one without a group, is left out; the rest still show.
		        continue;
		      }
		      // Rows are keyed by the group's label string, not its name. Example: two permissions
		      // labelled "a" and "b" in a group labelled "G" give one row, title "G" and content
		      // "a\nb".
		      String name=pgi.loadLabel(pm).toString();
		      String info=tmpPermInfo.loadLabel(pm).toString();
		      boolean isHas=false;
		      //权限集的个数
		      int size=title.size();
		      // A linear scan finds the first row with the same title and appends to it; if none
		      // matches, a new row is added below.
		      for(int j=0;j<size;j++){
		    	  String tmpTitle=title.elementAt(j);
		    	  if(name.equals(tmpTitle)){
		    		  String con=content.get(j);
		    		  con+="\n"+info;
		    		  isHas=true;
		    		  content.set(j, con);
		    		  break;
		    	  }		    	  
		      }
		      if(!isHas){
			      title.addElement(name);
			      content.addElement(info);
		      }
		    }
		  } catch (PackageManager.NameNotFoundException e) {;  }
		
		// No icons are passed, so the adapter's icon vector is null.
		DangerContentAdapter adapter=new DangerContentAdapter(this,title,content,null);
		listView.setAdapter(adapter);
	}
	
	class DangerContentAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		Vector<String> title;
		Vector<String> content;
		Vector<Drawable> iconarray;

		public DangerContentAdapter(Context context, Vector<String> title,Vector<String> content,Vector<Drawable> iconarray) {
			inflater = LayoutInflater.from(context);
			this.title=title;
			this.content=content;
			this.iconarray=iconarray;
		}

		public int getCount() {
			// One row per permission group; content has the same size, so position is valid in
			// both vectors.
			return title.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, boxed as an Integer, not the row's strings.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,ViewGroup vGroup) {
			ViewHolder holder = null;
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a ViewHolder stored as the view's tag so they are not looked up again. iv is
			// captured but never given an image here.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.checkshot_danger_content_item,null);
				holder.iv=(ImageView)convertView.findViewById(R.id.img);
				holder.tv=(TextView)convertView.findViewById(R.id.text1);
				holder.cv=(TextView)convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(title.elementAt(position));
			holder.cv.setText(content.elementAt(position));
			
			return convertView;
		}

		private class ViewHolder {
			ImageView  iv;
			TextView tv;
			TextView cv;
		}
	}
	
/**
 * Returns a builder with the given title and an OK negative button that cancels the dialog;
 * showDialog turns such a builder into a shown AlertDialog.
 */
public AlertDialog.Builder  createDialogBuild(String title){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setNegativeButton(DataMethod.getString(this,R.string.ok),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});			
		return builder;
	}
	
	public void showDialog(AlertDialog.Builder builder){
		AlertDialog alert = builder.create();
		alert.show();
	}
}
