/*
 * Inflates custom_toast with the constructor's context, puts the text in toasttext and shows it as
 * a Toast made with the context passed to each call, for the duration given, such as
 * Toast.LENGTH_SHORT or LENGTH_LONG.
 */
package com.talvirio.harassblock.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talvirio.harassblock.R;

/**
 * The program's toast (layout custom_toast).
 */
public class CustomToast {

	private final Context mContext;

	public CustomToast(Context context) {
		mContext = context;
	}

	/** Shows the text for the given Toast duration. */
	public void makeCustomText(Context context, String text, int duration) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.custom_toast, null);
		((TextView) view.findViewById(R.id.toasttext)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		toast.show();
	}
}
