/*
 * Shows a traffic warning as a dialog on a title-less activity, with the title and message taken
 * from the launching intent's "title" and "message" extras. One button switches mobile data off
 * and the other leaves it on; both end the activity.
 */
package com.talvirio.harassblock.ui.nettraffic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvirio.harassblock.R;
import com.talvirio.harassblock.ui.widget.CustomDialog;

public class NetTrafficWarn extends Activity
{
	Button btnOk;
	TextView text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A window feature must be requested before content is added, so this call comes first in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// A missing extra gives null, which is passed on to the builder as it is.
		String title = getIntent().getStringExtra("title");
		String message = getIntent().getStringExtra("message");
	
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setTitle(title)
				.setMessage(message)		
				.setPositiveButton(getString(R.string.nettraffic_close_mobile_data), 
						new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Turns mobile data off, then the activity finishes.
								((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(false);
								
								finish();
							}
						})
				.setNegativeButton(getString(R.string.nettraffic_go_on),
						new android.content.DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Continuing only closes the activity and leaves mobile data as it
								// was.
								finish();
							}
				});

		Dialog d = customBuilder.create();
		d.show();
	}

}
