/*
 * Callback that receives the finishing remote object's class when its async request ends.
 */
package com.quamelix.visorphone.model;

public interface LGRemoteObjectDelegate {
	void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass);
}
