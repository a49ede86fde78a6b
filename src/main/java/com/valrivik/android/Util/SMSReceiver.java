/*
 * Reads incoming SMS broadcasts and keeps the sender and body of the last PDU in the bundle. When
 * the sender address contains either of two fixed strings, it pulls a code out with getOTP and
 * passes it to VerifyPhoneNoActivity_New.receivedSMS.
 */
package com.valrivik.android.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.valrivik.android.Activity.VerifyPhoneNoActivity_New;

public class SMSReceiver extends BroadcastReceiver {
	String senderNum, message;
	Context context;
	SmsMessage currentMessage;

	@Override
	public void onReceive(Context cx, Intent intent) {
		Bundle data = intent.getExtras();
		context = cx;

		if(data != null){
			Object[] pdus = (Object[]) data.get("pdus");

			// Each pass overwrites senderNum and message, so only the last PDU's values reach the
			// checks below.
			for (int i = 0; i < pdus.length; i++) {
				currentMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

				senderNum = currentMessage.getDisplayOriginatingAddress();

				message = currentMessage.getDisplayMessageBody();
			}
			Log.i("SmsReceiver", "senderNum: " + senderNum );


			// Both senders' codes go to VerifyPhoneNoActivity_New.
			if(senderNum.contains("56161174")){
				VerifyPhoneNoActivity_New.receivedSMS(getOTP(message));
			}else if(senderNum.contains("OTP")){
				VerifyPhoneNoActivity_New.receivedSMS(getOTP(message));
			}
		}
	}

	/**
	 * A four-character body is returned whole. A longer one gives its first six characters when
	 * the sender starts with 5, so "123456 is your code" gives "123456", and its last four
	 * otherwise. A shorter one throws.
	 */
	String getOTP(String word) {
		if (word.length() == 4) {
			return word;
		}
		if (word.length() > 4) {
			String otp = "";
			if (senderNum.startsWith("5"))
				otp = word.substring(0, Math.min(word.length(), 6));
			else
				otp = word.substring(word.length() - 4);
			return otp;
		}
		throw new IllegalArgumentException("word has less than 4 characters!");
	}

}
