/*
 * An untyped callback; callers agree on what each parameter position means.
 */
package com.sydaro.connect;

public interface SimpleListener {
  void perform(Object... params);
}
