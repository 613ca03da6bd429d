/*
 * A mutable holder filled through its setters by whoever builds the error. Nothing is validated,
 * so an unset code reads as 0, and an unset message, body or tag reads as null.
 */
package com.sydaro.connect;

import org.json.JSONObject;

/**
 * What a failed request hands to RequestCallback.onError: an HTTP, meta or task error code, a
 * message, the parsed body when there was one, and a tag.
 */
public class MobbError {
  private int errorCode;
  private String message;
  private JSONObject json;
  private Object tag;

  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Null when the body was not JSON or no response arrived.
   */
  public JSONObject getJson() {
    return json;
  }

  public void setJson(JSONObject json) {
    this.json = json;
  }

  /**
   * The tag is carried as given and never read here.
   */
  public Object getTag() {
    return tag;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }
}
