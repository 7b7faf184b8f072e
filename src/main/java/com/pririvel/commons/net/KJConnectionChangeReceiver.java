/*
 * Broadcast receiver that, on every broadcast delivered to it, asks LGApplication.isOnline() for
 * the current state and forwards the answer to the delegate given at construction.
 */
package com.pririvel.commons.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamelix.visorphone.core.LGApplication;

public class KJConnectionChangeReceiver extends BroadcastReceiver {
		
	private KJConnectionChangeDelegate delegate;
	
	public KJConnectionChangeReceiver(KJConnectionChangeDelegate theDelegate) {
		delegate = theDelegate;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		// The intent's contents are ignored; a null delegate would throw NullPointerException on
		// the next line.
		boolean isAppOnline = LGApplication.isOnline();
		delegate.connectionHasChanged(isAppOnline);		
	}

}
