/*
 * Settings screen with five fixed entries: a notification on/off toggle, share, update check,
 * about and feedback. onCreate creates SettingUtils, and initView binds to the inject service and
 * fills the list. onDestroy unbinds using the token from that bind, so the two calls are paired.
 * Row taps are dispatched on the string resource id stored as each item. The toggle entry works
 * only through its icon: clicking it broadcasts SETTING_CHANGED, stores the new value, and redraws
 * the icon from the stored value.
 */
package com.talvirio.harassblock.ui.notificationmgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenex.stat.utils.CheckVersionUtil;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.adapter.notificationmgr.BaseUIAdapter;
import com.talvirio.harassblock.ui.setting.FeedbackActivity;
import com.talvirio.harassblock.ui.widget.notificationmgr.TitleBar;
import com.talvirio.harassblock.util.Log;
import com.talvirio.harassblock.util.notificationmgr.InjectServiceUtils;
import com.talvirio.harassblock.util.notificationmgr.IntentUtil;
import com.talvirio.harassblock.util.notificationmgr.SettingUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SettingActivity";
    private TitleBar mTitle = null;
    private boolean old_notify_setting=true;
    private List<Integer> mSettingList;
    private static final String INJECT_SERVICE = "techfaith";
    private InjectServiceUtils.ServiceToken mServiceToken = null;
    private SettingUtils mSettingUtils;
    
    /**
     * The order matters, because getView attaches the toggle only at position 0, so the on/off
     * entry must stay first. Each id serves both as the row label and as the switch key in
     * onItemClick.
     */
    private Integer[] mSettingListId = {R.string.setting_notify_nooff, R.string.setting_shared, R.string.setting_update,
            R.string.setting_about, R.string.setting_feedback};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        mSettingUtils = new SettingUtils(this);
        initView();
    }

    private class SettingAdapter extends BaseUIAdapter {
        public SettingAdapter(Context context, List<?> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each list item is a string resource id, shown here as the row text.
            Integer id = (Integer) mList.get(position);
            // A new row is inflated on every call instead of reusing convertView, so each toggle
            // icon gets its own listener.
            LinearLayout ll = (LinearLayout) mLI.inflate(R.layout.list_item_setting, null);
            TextView name = (TextView) ll.findViewById(R.id.setting_item_text);
            name.setText(getString(id));
            if (position == 0) {
                final ImageView image = (ImageView) ll.findViewById(R.id.setting_listitem_icon);
                setOnOFFImage(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("toggle_debug", "OnOFFImage onClick");
                        // Flips the stored value. For example, if it is stored as true, false is
                        // broadcast and saved, and setOnOFFImage then reads false and shows
                        // toggle_close.
                        setNotifySettingOnOFF(!mSettingUtils.getNotifySettingOnOFF());
                        setOnOFFImage(image);

                    }
                });
            }
            return ll;
        }
    }

    void initView() {
        Log.e(TAG, " InjectServiceUtils.bindToService -s- ");
        // The token is kept so that onDestroy can release this binding.
        mServiceToken = InjectServiceUtils.bindToService(this);
        Log.e(TAG, " InjectServiceUtils.bindToService -e- ");
        mSettingList = new ArrayList<Integer>();
        for (Integer id : mSettingListId) {
            mSettingList.add(id);
        }
        mTitle = (TitleBar) findViewById(R.id.title);
        mTitle.setText(R.string.interceptor);
        mTitle.setLeftImage(R.drawable.header_icon_back_nor);
        mTitle.setBackgroundLeftImage(R.drawable.back_bg);
        mTitle.setOnLeftImageClickListener(new TitleBar.OnImageClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed drawable is set just before the activity finishes.
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_icon_back_pressed));
                finish();
            }

        });

        ListView list = (ListView) findViewById(R.id.setting_list);
        list.setAdapter(new SettingAdapter(this, mSettingList));
        list.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Uses the token from initView, which onCreate always runs, so the binding made there is
        // the one released.
        InjectServiceUtils.unbindFromService(mServiceToken);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        // getItem returns the resource id that was placed in mSettingList.
        SettingAdapter adapter = (SettingAdapter) parent.getAdapter();
        Integer id = (Integer) adapter.getItem(position);
        switch (id) {
            case R.string.setting_notify_nooff:
                // Tapping the toggle row itself does nothing; switching happens only through the
                // icon's click listener.
                break;
            case R.string.setting_update:
                update();
                break;
            case R.string.setting_shared:
                shared();
                break;
            case R.string.setting_about:
                about();
                break;
            case R.string.setting_feedback:
                feedback();
                break;
        }
    }

    private void update() {
        new CheckVersionUtil(this).checkVersion();
    }

    private void shared() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain"); // 分享内容
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)); // 分享名称
        // The shared intent carries the app name as its subject and no body text; the chooser is
        // titled with this activity's title.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getTitle()));
    }

    private void about() {
        String data = getResources().getString(R.string.about_message);
        // about_message is a format pattern that receives the version name, or "1.0" when the
        // lookup fails.
        data = String.format(data, getVersion());
        new AlertDialog.Builder(this).setMessage(data).
                setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                    // The handler is empty; clicking the button still closes the dialog, as
                    // AlertDialog buttons do by default.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }).show();
    }

    private void feedback() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    private void setNotifySettingOnOFF(boolean onoff) {
        // The new value is broadcast under the "notification" extra first, and only then written
        // to SettingUtils.
        Intent broadcast = new Intent(IntentUtil.SETTING_CHANGED);
        broadcast.putExtra("notification", onoff);
        sendBroadcast(broadcast);
        mSettingUtils.setNotifySettingOnOFF(onoff);
    }

    private String getVersion() {
        // This is what gets returned if the app cannot look up its own package.
        String version = "1.0";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private void setOnOFFImage(ImageView image) {
        // The icon always reflects the stored value, not any value passed in by a caller.
        boolean new_onoff = mSettingUtils.getNotifySettingOnOFF();
        Log.d("toggle_debug", "new_onoff = " + new_onoff);
        if (new_onoff) {
            image.setImageResource(R.drawable.toggle_open);
        } else {
            image.setImageResource(R.drawable.toggle_close);
        }
    }
}
