/*
 * Records phone-call activity in shared preferences under the key incomming_state, with a
 * timestamp. An outgoing call, ringing or off-hook stores true; idle stores false. On idle it also
 * relaunches UnlockScreenActivity if the stored current_state is "lock" and service_enabled is
 * true. An unrecognised state writes nothing.
 */
package com.valdaza.keypad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class MyOutgoingCallHandler extends BroadcastReceiver {
	/**
	 * Public and static, so other classes can open the same preferences file by this name.
	 */
	public static String preferencesName="valdaza.photokeypad.preferences";
	Boolean incomingState;
	private SharedPreferences preferences;
	int mode=Context.MODE_PRIVATE;	

	@Override
	public void onReceive(Context context, Intent intent) {
		preferences=context.getSharedPreferences(preferencesName, mode);
		// Get the current Phone State
		String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
		// Every branch stores this time next to the flag, so a reader can tell how recent the last
		// call event is.
		long current_milisecond=System.currentTimeMillis();
		SharedPreferences.Editor editor=preferences.edit();
		// The action is tested first because an outgoing-call intent may not carry the state
		// extra, and state.equals would throw on null.
		if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
		{
			incomingState=true;
			editor.putBoolean("incomming_state", incomingState);
			editor.putLong("incomming_recent_milisecond", current_milisecond);			
			// commit writes synchronously, so the value is on disk before onReceive goes on.
			editor.commit();
		}
		// If phone state "Rininging"
		else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			// Phone is ringing 
			incomingState=true;
			editor.putBoolean("incomming_state", incomingState);
			editor.putLong("incomming_recent_milisecond", current_milisecond);			
			editor.commit();
		}
		else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {         
			// Phone is offhook
			incomingState=true;
			editor.putBoolean("incomming_state", incomingState);
			editor.putLong("incomming_recent_milisecond", current_milisecond);			
			editor.commit();
		}
		else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {         
			// Phone is idle 
			incomingState=false;
			editor.putBoolean("incomming_state", incomingState);
			editor.putLong("incomming_recent_milisecond", current_milisecond);			
			editor.commit();
			// With the default "" nothing matches "lock", so nothing is launched until that key
			// has been written.
			String prefState = preferences.getString("current_state", "");
			Boolean serviceStart=preferences.getBoolean("service_enabled", false);
			if(prefState.equals("lock") && serviceStart)
			{
				Intent lockIntent=new Intent(context, UnlockScreenActivity.class);
				// NEW_TASK is needed to start an activity from a receiver's non-activity context.
				// CLEAR_TOP closes any activities above an existing UnlockScreenActivity instead
				// of stacking a new copy.
				lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(lockIntent);
			}
		}
	}
}
