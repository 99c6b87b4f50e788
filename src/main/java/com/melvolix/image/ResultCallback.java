/*
 * Callback pair that reports either a result object or an error message.
 */
package com.melvolix.image;

public interface ResultCallback{

	void onSuccess(Object data);
	void onError(String error);
}
