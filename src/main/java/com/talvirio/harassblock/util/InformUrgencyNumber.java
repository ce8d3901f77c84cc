/*
 * Background thread that waits for the SIM card to become ready and then texts a fixed message to
 * an emergency contact. run creates a SimCardUtil and polls its state every 2222 ms. When the
 * state equals SIM_STATE_READY it calls sendSms once and stops, and when it equals
 * SIM_STATE_UNKNOWN it stops without sending.
 */
package com.talvirio.harassblock.util;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 类名称：InformUrgencyNumber
 * 类描述：简化短信操作方法，主要功能是发短信
 */
public class InformUrgencyNumber extends Thread{

	private SimCardUtil simcontrol; //SimCardUtil的引用
	private String urgencyNumber; //紧急联系人
	private String msg; //短信内容
	private Context context; //Context引用
	
	public InformUrgencyNumber(String urgencyNumber,String msg,Context context)
	{
		this.urgencyNumber = urgencyNumber;
		this.msg = msg;
		this.context = context;
	}
	
	/**
	 * 
	* 函数名称: sendSms
	* 函数描述: 发送短信
	* 参数说明: []
	* 返回类型: void
	 */
	public void sendSms()
	{
	   SmsManager sms =SmsManager.getDefault();
	   List<String> texts=sms.divideMessage(msg);  //拆分短信
	   for (String text: texts) { //逐条发送拆分后的短信
	    // Null sent and delivery intents mean no result is reported back for any part.
	    sms.sendTextMessage(urgencyNumber,null,text,null,null);
	    Log.e("Sms String------",text);
	   }
	}
	
	@Override
	public void run() {
		this.simcontrol = new SimCardUtil(context);
		while(true) //循环检测手机状态
		{
			if(this.simcontrol.getSimState()==TelephonyManager.SIM_STATE_READY)
			{
				sendSms(); //发送短信
				break;
			}
			else if(this.simcontrol.getSimState()==TelephonyManager.SIM_STATE_UNKNOWN){ //SIM卡状态未知
				break;
			}
			// An interrupt only prints a stack trace and polling continues, so the thread ends
			// only on a ready or unknown state.
			try {
				Thread.sleep(2222);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.e("timer","Timer"); 
		}	
		super.run();
	}
	
	
	
	
}
