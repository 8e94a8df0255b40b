/*
 * Reads incoming SMS broadcasts and decodes each PDU into an SmsMessage. For a message containing
 * MONEYBAY and a TAC Code label, it takes the six characters after the label as the OTP. The code
 * is stored in RegOTPActivity.otpCode and RegOTPActivity.otpActivity.continueReg() is called. The
 * receiver then returns without looking at any later PDUs. Errors while parsing a message are
 * caught and printed, and the loop moves on.
 */
package org.app.mbooster.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

import org.app.mbooster.activities.RegOTPActivity;
import org.app.mbooster.data.DeviceInfo;

public class SmsReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras(); 
		if ( extras != null ) 
		{ 
			Object[] pdus = (Object[]) extras.get("pdus");
			
			SmsMessage[] message = new SmsMessage[pdus.length];
			
			for (int i = 0; i < message.length; i++) {
				message[i] = getIncomingMessage(pdus[i], extras);
			
			String msg = message[i].getMessageBody();
        	
        	// extract the 6-digit TAC code that follows the identifier
        	try{
        		DeviceInfo.prtlg("msg body received");
        		
            	if ( msg.contains("MONEYBAY") )
            	{
    				String TAC_CODE = "TAC Code:";
    				if ( msg.contains(TAC_CODE) )
    					TAC_CODE = "TAC Code:";

    				// The label with a trailing space wins when it is present. For "TAC Code:
    				// 123456", the digits are then taken from just after the space rather than
    				// from the space itself.
    				if ( msg.contains("TAC Code: ") )
    					TAC_CODE = "TAC Code: ";
    				
            		int tacStart = msg.indexOf(TAC_CODE);
    				
    				DeviceInfo.prtlg("Tc Code pos: "+tacStart);
            		String trimed = msg.trim();
            		trimed = trimed.substring(tacStart+TAC_CODE.length());
            		DeviceInfo.prtlg("Tc Code found");
            		
					// Exactly six characters are taken as they are. A tail shorter than six
					// throws, and the exception is caught below.
					RegOTPActivity.otpCode = trimed.substring(0, 6);
					RegOTPActivity.otpActivity.continueReg();

                	return;
					
            	}
        	}
        	catch(Throwable e){
        		e.printStackTrace();
        	}
			}
		}
		
	}
	
	private SmsMessage getIncomingMessage(Object pdu, Bundle bundle) {
	    SmsMessage currentSMS;
	    // From API 23 the PDU is decoded with the format string (3gpp or 3gpp2) that the broadcast
	    // carries in its extras.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        String format = bundle.getString("format");
	        currentSMS = SmsMessage.createFromPdu((byte[]) pdu, format);
	    } else {
	        currentSMS = SmsMessage.createFromPdu((byte[]) pdu);
	    }
	    return currentSMS;
	}
}
