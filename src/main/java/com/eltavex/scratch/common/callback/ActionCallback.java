/*
 * Contract for reporting outcomes: onSuccess receives a payload, and onError receives a numeric
 * code and a message.
 */
package com.eltavex.scratch.common.callback;

public interface ActionCallback {
	
	void onSuccess(Object data);
	
	void onError(int errorCode, String msg);

}
