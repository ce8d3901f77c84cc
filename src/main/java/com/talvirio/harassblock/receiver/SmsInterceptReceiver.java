package com.talvirio.harassblock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.talvirio.harassblock.util.harassblock.CursorManager;
import com.talvirio.harassblock.util.harassblock.SMSInterceptFilter;
import com.talvirio.harassblock.util.setting.SettingManager;

/**
 * Incoming SMS: with the interception switch (setting "3") on, a message from a whitelisted
 * number passes; one from a blacklisted number, or whose body the keyword filter matches, is
 * recorded and kept from the phone's inbox.
 */
public class SmsInterceptReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!SettingManager.getInstance(context).getSettingFromName("3")) {
			return;
		}
		CursorManager cursorManager = CursorManager.getInstance(context);
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			String number = message.getDisplayOriginatingAddress();
			// List 1 is checked before list 0, so a number on both lists passes.
			if (cursorManager.hasNumber(1, number)) {
				continue;
			}
			if (cursorManager.hasNumber(0, number)
					|| SMSInterceptFilter.isSMSSpam(context, message.getDisplayMessageBody())) {
				cursorManager.addSMS(message);
				// One matching message aborts the broadcast for the whole intent, so the other
				// messages of the same intent are kept from the inbox too.
				abortBroadcast();
			}
		}
	}
}
