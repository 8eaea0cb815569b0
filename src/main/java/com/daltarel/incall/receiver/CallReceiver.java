/*
 * Reacts to every broadcast except the new-outgoing-call action by reading the current call state
 * from TelephonyManager and routing it. When the phone is ringing, the in-call screen is shown for
 * the incoming number if the feature is enabled. When a call is answered or ended, the screen is
 * dismissed. In each case the InCallManager session listener is notified when one is set.
 */
package com.daltarel.incall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.daltarel.incall.InCallManager;
import com.daltarel.incall.InCallSettings;

public class CallReceiver extends BroadcastReceiver {
	private static final String TAG = CallReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// The state comes from TelephonyManager at receive time, not from the intent, so only the
		// incoming number is read from the intent's extras.
		if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
				// 电话拨入状态

				handleIncomingCall(context, intent);

			} else if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
				// 电话接听状态

				handleOffhook();

			} else if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				// 电话挂机状态

				handleIdle();
			}

		}
	}

	public void handleIncomingCall(Context context, Intent intent) {

		InCallSettings.isEnabled();

		boolean canShow = InCallSettings.isEnabled();

		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

		// The screen needs both the setting and a number, but the session listener below is told
		// about the call in either case, possibly with a null number.
		if (canShow && number != null) {
			InCallManager.getInstance().showIncomingCall(number);
		}

		InCallManager.InCallSessionListener sessionListener = InCallManager.getInstance().getSessionListener();
		if (sessionListener != null) {
			sessionListener.onIncomingCall(number);
		}

	}

	public void handleOffhook() {
		// Answering and hanging up both dismiss the screen before the listener is notified.
		InCallManager.getInstance().dismiss();
		InCallManager.InCallSessionListener sessionListener = InCallManager.getInstance().getSessionListener();
		if (sessionListener != null) {
			sessionListener.onCallAnswered();
		}
	}

	public void handleIdle() {
		InCallManager.getInstance().dismiss();
		InCallManager.InCallSessionListener sessionListener = InCallManager.getInstance().getSessionListener();
		if (sessionListener != null) {
			sessionListener.onCallIdle();
		}
	}

}
