/*
 * Decides whether to end a ringing incoming call and records the calls it ends, driven by the
 * preferences file 17vee_safe and setting "3" from SettingManager. It is not a BroadcastReceiver:
 * a receiver forwards each intent to the single instance through onReceive. onReceive saves the
 * number, picks a rule from cutmodel, and calls call_handle and addCallLog when that rule matches.
 * The context, preferences and CursorManager fields are refreshed on each onReceive, so the other
 * methods must run only after it.
 */
package com.talvirio.harassblock.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.talvirio.harassblock.util.harassblock.CursorManager;
import com.talvirio.harassblock.util.setting.SettingManager;

public class InOutCallReceiver {
	private static final String SPNAME = "17vee_safe";
	private SharedPreferences spSettings = null;
	private SharedPreferences.Editor speEditor = null;
	private String state;
	private CursorManager cursorManager;
	private Context context;
	
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static InOutCallReceiver sInstance = new InOutCallReceiver();
	
	private InOutCallReceiver() {
		
	}
	
	public static InOutCallReceiver getInstance() {
		return sInstance;
	}
	
	
	public void onReceive(Context context, BroadcastReceiver receiver,
			Intent intent) {
		spSettings = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		speEditor = spSettings.edit();
		this.context = context;
		boolean app_switch = SettingManager.getInstance(context).getSettingFromName("3");
		if(app_switch){
			cursorManager  = CursorManager.getInstance(context);

			if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
				state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
				if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
							// May be null for a withheld number; it is still saved and passed to
							// the chosen rule.
							String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
							speEditor.putString("call_number", number);
							speEditor.commit();
							// cutmodel selects the rule. Both 0 and 1 end calls from numbers in
							// CursorManager list 0, 2 ends calls from numbers not in contacts, 3
							// ends calls from numbers not in list 1, 4 ends every call, and 5 runs
							// the user plan. Any other value lets the call through.
							int cut_model = spSettings.getInt("cutmodel", 0);
							switch (cut_model) {
								case 0:
									cut_measure(context, number);
									break;
								case 1:
									cut_blacklist(context, number);
									break;
								case 2:
									cut_nocontacts(context, number);
									break;
								case 3:
									cut_nowhitelist(context, number);
									break;
								case 4:
									cut_all(context, number);
									break;
								case 5:
									cut_userplan(context, number);
									break;
								default:
									break;
							}
							// Clearing the stored number keeps the later non-ringing broadcast
							// from logging this call a second time.
							speEditor.putString("call_number", "");
							speEditor.commit();
				}
				else	{
					// Reached for the offhook and idle states; an empty stored number means there
					// is nothing to log.
					String number = spSettings.getString("call_number", "");
					if(!number.equals("")){
						addCallLog(context, number);
					}
				}
			}
		}
	}
	
	 void cut_measure(Context context, String number) {
		if(cursorManager.hasNumber(0, number)){
			call_handle(context);
			addCallLog(context, number);
		}
	}
	void cut_blacklist(Context context, String number) {
		if(cursorManager.hasNumber(0, number)){
			call_handle(context);
			addCallLog(context, number);
		}
	}
	void cut_nowhitelist(Context context, String number) {
		if (cursorManager.hasNumber(1, number) == false) {
			call_handle(context);
			addCallLog(context, number);
		}
	
	}
	void cut_nocontacts(Context context, String number) {
		if(isInContacts(context, number) == false){
			call_handle(context);
			addCallLog(context, number);
		}
	}
	void cut_all(Context context, String number) {
		call_handle(context);
		addCallLog(context, number);
	}
	/**
	 * Checks four steps in order (list 1, list 0, in contacts, not in contacts) and stops at the
	 * first match. Each step's safe_userplan flag sets the outcome: false ends and logs the call,
	 * true lets it through. For example, if safe_userplan_0 is true and the number is in list 1,
	 * the call is allowed before list 0 is checked.
	 */
	void cut_userplan(Context context, String number) {
		if(spSettings.getBoolean("safe_userplan_0", false) == false){
			if(cursorManager.hasNumber(1, number)){
				call_handle(context);
				addCallLog(context, number);
				return;
			}
		}else{
			if(cursorManager.hasNumber(1, number)){
				return;
			}
		}
		if(spSettings.getBoolean("safe_userplan_1", false) == false){
			if(cursorManager.hasNumber(0, number)){
				call_handle(context);
				addCallLog(context, number);
				return;
			}
		}else{
			if(cursorManager.hasNumber(0, number)){
				return;
			}
		}
		if(spSettings.getBoolean("safe_userplan_2", false) == false){
			if(isInContacts(context, number)){
				call_handle(context);
				addCallLog(context, number);
				return;
			}
		}else{
			if(isInContacts(context, number)){
				return;
			}
		}
		if(spSettings.getBoolean("safe_userplan_7", false) == false){
			if(isInContacts(context, number) == false){
				call_handle(context);
				addCallLog(context, number);
				return;
			}
		}else{
			if(isInContacts(context, number) == false){
			}
		}
	}
	public boolean isInContacts(Context context, String number){
		// A withheld number belongs to no contact.
		if(number == null){
			return false;
		}
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[]{number}, null);
		int count = cursor.getCount();
		cursor.close();
		// A contact saved with spaces, dashes or a country prefix matches as the same number.
		if(count == 0){
			cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
			while(cursor.moveToNext()){
				// Stops at the first equivalent number, so count is at most 1 after the scan.
				if(PhoneNumberUtils.compare(cursor.getString(0), number)){
					count++;
					break;
				}
			}
			cursor.close();
		}
		if(count > 0){
			return true;
		}else{
			return false;
		}
	}
	
	public void addCallLog(Context context, String number){
		cursorManager.addCALL(number);
	}
	
	/**
	 * Each callback_sounds value from 0 to 4 ends the call the same way; any other value leaves it
	 * ringing.
	 */
	void call_handle(Context context){
		int sounds = spSettings.getInt("callback_sounds", 0);
		switch (sounds) {
			case 0:
				endcall();
				break;
			case 1:
				endcall();
				break;
			case 2:
				endcall();
				break;
			case 3:
				endcall();
				break;
			case 4:
				endcall();
				break;

			default:
				break;
		}
	}
	
	/**
	 * Uses the context saved by onReceive. TelecomManager.endCall needs the ANSWER_PHONE_CALLS
	 * permission, and any exception, such as a SecurityException, is printed and swallowed.
	 */
	void endcall(){
		try {   
			TelecomManager telecomMgr = (TelecomManager) context  
	                .getSystemService(Context.TELECOM_SERVICE);  
			telecomMgr.endCall();  
	     } catch (Exception e) {  
	    	 e.printStackTrace();  
	     }  
	}

}
