/*
 * Callback contract for being told whether the app is online after a connectivity change.
 */
package com.pririvel.commons.net;

public interface KJConnectionChangeDelegate {
	public void connectionHasChanged(boolean isOnline);
}
