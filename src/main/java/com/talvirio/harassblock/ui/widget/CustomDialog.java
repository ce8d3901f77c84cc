/*
 * The Builder collects a title, message, optional content view and two button texts with
 * listeners; create then inflates custom_dialog under style dialog and fills it. A message or
 * button left null is hidden with GONE rather than shown empty. Each shown button first calls its
 * listener, if any, with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, then dismisses the
 * dialog, so listeners need not close it. setDismissShort schedules a dismiss on the main looper.
 */
package com.talvirio.harassblock.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvirio.harassblock.R;

/**
 * The program's dialog (layout custom_dialog): a title, a message or a view of the caller's, and
 * up to two buttons that call their listener and then close the dialog.
 */
public class CustomDialog extends Dialog {

	/** How long a dialog without buttons stays up, in milliseconds. */
	private static final long SHORT = 2000;

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/** The dialog closes by itself a short while after this call. */
	public void setDismissShort(final CustomDialog dialog) {
		// Posting to the main looper lets this be called from any thread; the dialog passed in is
		// dismissed two seconds later.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, SHORT);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * The resource-id overloads resolve the string at once through the builder's context.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getString(message));
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			// A new dialog and layout are built on each call, so one Builder can create several
			// dialogs with the same settings.
			final CustomDialog dialog = new CustomDialog(context, R.style.dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			TextView messageView = (TextView) layout.findViewById(R.id.text);
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			// The caller's view is added to the content container at full width and its own
			// wrapped height.
			if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).addView(contentView,
						new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// No text means no button: the view is hidden and gets no click handler, so setting
			// only a positive text gives a one-button dialog.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss, so it can still read the dialog's views; a
					// null listener just closes the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
