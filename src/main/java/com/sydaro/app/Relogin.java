/*
 * A no-argument hook; the assigned implementation does all the work.
 */
package com.sydaro.app;

/**
 * What MobbApp.relogin runs: the application assigns one that drops the session and returns the
 * user to sign-in.
 */
public interface Relogin {
  void relogin();
}
