/*
 * Menu screen with two entries: the interceptor row opens NotificationInterceptor and the manager
 * row opens ApplicationMgr. The header is wired through BaseActivity after the layout is inflated.
 * A static helper runs su and reports whether root access appears to be granted.
 */
package com.talvirio.harassblock.ui.notificationmgr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.main.BaseActivity;
import com.talvirio.harassblock.ui.widget.HeaderView;

import java.io.InputStreamReader;

public class NotificationMainActivity extends BaseActivity {
    private LinearLayout interceptor_ll = null;
    private LinearLayout manager_ll = null;
    
    private final String TAG = "InterceptorMainActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interceptor_main);
        interceptor_ll = (LinearLayout)findViewById(R.id.advert_interceptor_ll);
        manager_ll = (LinearLayout)findViewById(R.id.advert_manage_ll);
        interceptor_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(NotificationMainActivity.this, NotificationInterceptor.class);
				NotificationMainActivity.this.startActivity(i);
			}
        	
        });
 
        manager_ll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(NotificationMainActivity.this, ApplicationMgr.class);
				NotificationMainActivity.this.startActivity(i);
			}
        	
        });
        // The inherited headerView field is assigned before the base-class setup calls that
        // follow.
        super.headerView = (HeaderView)findViewById(R.id.header);
        super.setHeaderType();
        super.addAction(7);
    }
    
    /**
     * Returns true only when su starts and writes nothing to its error stream before that stream
     * ends; any exception leaves the result false.
     */
    public static boolean upgradeRootPermission() {
        boolean granted = false; 
        Process process = null;
        
        try {
            // Only one read is made; the buffer contents are never inspected, only whether
            // anything arrived.
            char[] buf = new char[1024];
            process = Runtime.getRuntime().exec("su");
            // closing stdin ends the shell that su starts, so its error stream reaches its end
            process.getOutputStream().close();
            InputStreamReader r = new InputStreamReader(process.getErrorStream());
            // no output on the error stream means su succeeded
            if(r.read(buf) == -1){
                granted = true;
            }
        } catch (Exception e) {
        } finally {
            try {
                // Runs on every path to end the su process; an exception here is ignored.
                process.destroy();
            } catch (Exception e) {
            }
        }
        return granted;
    }
}
