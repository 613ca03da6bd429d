/*
 * Receives a request's outcome: the Response or a MobbError.
 */
package com.sydaro.connect;

public interface RequestCallback {
  void onSuccess(Response response);

  void onError(MobbError error);
}
