/*
 * A dialog-style screen takes a phone number, checks its format and submits it from a worker
 * thread through the guard service's addActivity call. The worker never touches views. It posts a
 * message code to LocalHandler, which runs on the main thread, dismisses the progress dialog and
 * turns the code into a toast. A successful submission also clears a preference and finishes with
 * a result code. onCreate must build mHandler and mDialog before any click, because both are used
 * on every submit.
 */
package com.talvirio.harassblock.ui.promotion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talvirio.guard.service.FoxGuardService;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.util.DataMethod;
import com.talvirio.harassblock.util.FoxGuardClient;
import com.talvirio.harassblock.util.SharedPreferenceUtil;

import java.lang.ref.WeakReference;

public class AttendActivity extends Activity implements View.OnClickListener {

    /**
     * Message codes for LocalHandler: NUM_REPEAT is 0, NO_NET is 1 and ATTEND_SUCESS is 2.
     * ATTEND_SUCESS is also the result code handed to the calling activity.
     */
    private static final int NUM_REPEAT = 0;
	private static final int NO_NET = 1;
	public static final int ATTEND_SUCESS = 2;
    private EditText mPhoneNum;
    private ProgressDialog mDialog;
    private LocalHandler mHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread, so messages sent from the worker thread are handled on the
        // UI thread.
        mHandler = new LocalHandler(this);
        
        setContentView(R.layout.promotion_dialog);
        initViews();
    }

    private void initViews() {

        mPhoneNum = (EditText) findViewById(R.id.promotion_dialog_input_phone_num);

        Button okBtn = (Button) findViewById(R.id.promotion_dialog_ok);
        okBtn.setOnClickListener(this);
        Button cancelBtn = (Button) findViewById(R.id.promotion_dialog_cancel);
        cancelBtn.setOnClickListener(this);
        
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.promotion_attend_wait));
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back presses cannot close the spinner while a request is in flight. Only handleMessage
        // dismisses it.
        mDialog.setCancelable(false);
    }

    private void attendActivity() {

        final String number = mPhoneNum.getText().toString();
        // matches() tests the whole string: "13812345678" passes (1, then 3, then nine digits),
        // while "14812345678" and any number that is not 11 digits fail.
        if (number.equals("") || !number.matches("1(3|5|8)[0-9]{9}")) {
            DataMethod.showShortToast(this, R.string.promotion_input_phone_num_error);
            return;
        }
        
        showAttendActivityDialog();

		// The service call runs off the UI thread, and each valid tap starts its own thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					FoxGuardService service = FoxGuardClient.getInstance().getFoxGuardService();
					// Only a reply of exactly 100 counts as success. Any other value is reported
					// as a repeated number, and any exception from getting the service or calling
					// it is reported as no network.
					if(100 == service.addActivity(number).intValue()){
						mHandler.sendEmptyMessage(ATTEND_SUCESS);
					}else{
						mHandler.sendEmptyMessage(NUM_REPEAT);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(NO_NET);
				}
			}
		}).start();
    }

    private void showAttendActivityDialog() {
        mDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.promotion_dialog_ok:
                attendActivity();
                break;
            case R.id.promotion_dialog_cancel:
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    static class LocalHandler extends Handler {
    	WeakReference<AttendActivity> mActivity;
    	
    	LocalHandler(AttendActivity activity) {
    		mActivity = new WeakReference<AttendActivity>(activity);
    	}
    	
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so the spinner closes whatever the outcome.
			mActivity.get().mDialog.dismiss();
			switch (msg.what) {
			case NUM_REPEAT:
				DataMethod.showShortToast(mActivity.get(), R.string.promotion_input_phone_num_repeat);
				break;
			case NO_NET:
				DataMethod.showShortToast(mActivity.get(), R.string.promotion_no_net_warn);
				break;
			case ATTEND_SUCESS:
				// Sets the promotion_show preference to false before the success toast and result.
				SharedPreferenceUtil.setBooleanPref(mActivity.get(), "promotion_show", false);
				DataMethod.showShortToast(mActivity.get(), R.string.promotion_attend_sucess);
				mActivity.get().setResult(ATTEND_SUCESS);
				mActivity.get().finish();
				break;
			default:
				break;
			}
		}	
    }
}
