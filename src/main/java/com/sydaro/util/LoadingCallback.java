/*
 * Declares a callback that receives either a result object or an error message.
 */
package com.sydaro.util;

public interface LoadingCallback {
	public void onSuccess(Object obj);
	public void onError(String error);
}
