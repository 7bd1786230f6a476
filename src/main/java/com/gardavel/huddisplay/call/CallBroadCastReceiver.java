/*
 * Turns phone call states into packets for the display link. States arrive as system broadcasts in
 * onReceive or, after registerPhoneStateListener, through mStateListener, and both routes end in
 * doReceivePhone. For ringing and off-hook states it looks up the contact name, encodes name and
 * number as length-prefixed gb2312 bytes and sends them with Cmd.CMD_CALL through the
 * WifiNetCenter taken from MainService. Going idle sends the same command without a payload.
 * Nothing is sent unless a WifiNetCenter exists and reports isConnected.
 */
package com.gardavel.huddisplay.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.gardavel.huddisplay.app.App;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;
import com.gardavel.huddisplay.wifi.utils.Cmd;
import com.gardavel.huddisplay.wifi.utils.DataConverter;

import java.io.UnsupportedEncodingException;

/** 电话 系统发过来的广播
 * 
 */
public class CallBroadCastReceiver extends BroadcastReceiver {
	private final String TAG = CallBroadCastReceiver.class.getName();
	
	/**
	 * Forwards call-state callbacks to doReceivePhone; it is active only between
	 * registerPhoneStateListener and unRegisterPhoneStateListener.
	 */
	private PhoneStateListener mStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			doReceivePhone(state, incomingNumber);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "[Broadcast]" + action);
		if (action.equals("android.intent.action.PHONE_STATE")) {// 拨号：访问电话状态
			Log.i(TAG, "[Broadcast]PHONE_STATE");
			String phoneNumber = intent.getStringExtra("incoming_number");
			if(TextUtils.isEmpty(phoneNumber)) {
				phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			}
			// The call state is read from TelephonyManager at receive time rather than from the
			// broadcast's extras.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int state = tm.getCallState();
			doReceivePhone(state, phoneNumber);
		} else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {// 拨打电话
			String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			// An outgoing call is reported as ringing, so the display receives the same
			// name-and-number packet with sub-code 0 as it does for an incoming call.
			doReceivePhone(TelephonyManager.CALL_STATE_RINGING, phoneNumber);
		}
	}
	
	public void doReceivePhone(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_OFFHOOK: {
			Log.i(TAG, "[Broadcast]通话中=" + incomingNumber);
			// Off-hook with no number sends nothing, whereas ringing with no number still sends a
			// packet with an empty number.
			if (incomingNumber != null) {
				String name = getContactNameByPhoneNumber(App.getApp(), incomingNumber);
				if(TextUtils.isEmpty(name)) {
					name = incomingNumber;
				}
				WifiNetCenter mWifiNetCenter = MainService.getWifiNetCenter();
				if(mWifiNetCenter != null && mWifiNetCenter.isConnected) {
					try {
						byte[] contactname = name.getBytes("gb2312");
						byte[] contactnumber = incomingNumber.getBytes("gb2312");
						
						// 数据格式：姓名长度(4) + 号码长度(4) + 姓名 + 号码
						byte[] c_namelen = DataConverter.intTo4Bytes(contactname.length);
						byte[] c_numberlen = DataConverter.intTo4Bytes(contactnumber.length);
						// The packet is 8 header bytes plus both strings: a name of two Chinese
						// characters (4 gb2312 bytes) and an 11-digit number give 23 bytes, with
						// the name at offset 8 and the number at offset 12.
						byte[] sendout = new byte[8 + contactname.length + contactnumber.length];
						int offset = 0;
						System.arraycopy(c_namelen, 0, sendout, offset, c_namelen.length);
						offset += 4;
						System.arraycopy(c_numberlen, 0, sendout, offset, c_numberlen.length);
						offset += 4;
						System.arraycopy(contactname, 0, sendout, offset, contactname.length);
						offset += contactname.length;
						System.arraycopy(contactnumber, 0, sendout, offset, contactnumber.length);
						
						// Off-hook uses sub-code 0x02, idle uses 0x03 and ringing uses 0.
						mWifiNetCenter.sendMessageTCPPack(Cmd.CMD_CALL, 0x02, sendout);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		case TelephonyManager.CALL_STATE_IDLE: {
			Log.i(TAG, "[Broadcast]电话挂断=" + incomingNumber);
			WifiNetCenter mWifiNetCenter = MainService.getWifiNetCenter();
			if(mWifiNetCenter != null && mWifiNetCenter.isConnected) {
				mWifiNetCenter.sendMessageTCPPack(Cmd.CMD_CALL, 0x03, null);
			}
			break;
		}
		case TelephonyManager.CALL_STATE_RINGING: {
			Log.i(TAG, "[Broadcast]等待接电话=" + incomingNumber);
			// '未知' is sent as the name when no number is known; the number then goes out as an
			// empty string with length 0.
			String name = "未知";
			if(!TextUtils.isEmpty(incomingNumber)) {
				name = getContactNameByPhoneNumber(App.getApp(), incomingNumber);
				if(TextUtils.isEmpty(name)) {
					name = incomingNumber;
				}
			} else {
				incomingNumber = "";
			}
			
			WifiNetCenter mWifiNetCenter = MainService.getWifiNetCenter();
			if(mWifiNetCenter != null && mWifiNetCenter.isConnected) {
				try {
					byte[] contactname = name.getBytes("gb2312");
					byte[] contactnumber = incomingNumber.getBytes("gb2312");
					
					byte[] c_namelen = DataConverter.intTo4Bytes(contactname.length);
					byte[] c_numberlen = DataConverter.intTo4Bytes(contactnumber.length);
					byte[] sendout = new byte[8 + contactname.length + contactnumber.length];
					int offset = 0;
					System.arraycopy(c_namelen, 0, sendout, offset, c_namelen.length);
					offset += 4;
					System.arraycopy(c_numberlen, 0, sendout, offset, c_numberlen.length);
					offset += 4;
					System.arraycopy(contactname, 0, sendout, offset, contactname.length);
					offset += contactname.length;
					System.arraycopy(contactnumber, 0, sendout, offset, contactnumber.length);
					
					mWifiNetCenter.sendMessageTCPPack(Cmd.CMD_CALL, 0, sendout);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			break;
		}
		}
	}
	
    //根据电话号码取得联系人姓名   
    public static String getContactNameByPhoneNumber(Context context, String address) {   
        String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };  
           
        // Only rows whose stored NUMBER equals address exactly are found, so the same number
        // stored with other formatting does not match. The first row's display name is returned,
        // or null when nothing matches or the cursor is null.
        Cursor cursor = context.getContentResolver().query(   
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,      
            projection,   
            ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",   
            new String[] { address },   
            null);   
          
        String contactName = null;
        if (cursor != null) {   
            int index = 0;
            if (index < cursor.getCount()) {   
            	cursor.moveToPosition(index);

                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);   
                contactName = cursor.getString(nameFieldColumnIndex);   
            } 
            cursor.close();
        }   
        return contactName;   
    }

	public void registerPhoneStateListener() {
		TelephonyManager tm = (TelephonyManager) App.getApp().getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(mStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void unRegisterPhoneStateListener() {
		TelephonyManager tm = (TelephonyManager) App.getApp().getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops callbacks only for the listener object passed; it is the same
		// mStateListener that registerPhoneStateListener registered.
		tm.listen(mStateListener, PhoneStateListener.LISTEN_NONE);
	}
}
