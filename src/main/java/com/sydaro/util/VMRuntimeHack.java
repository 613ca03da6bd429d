/*
 * Looks up the runtime object and its trackExternalFree method once, by reflection. Any failure
 * leaves trackFree null, and every report then returns false without doing anything. Otherwise
 * each report invokes the cached method and turns any exception into false.
 */
package com.sydaro.util;

import java.lang.reflect.Method;

/**
 * Reports bitmap memory to dalvik.system.VMRuntime on runtimes that still count external
 * allocations (before Android 3.0). Elsewhere the method is absent and trackFree does nothing.
 */
public class VMRuntimeHack {
  private Object runtime;
  private Method trackFree;

  public VMRuntimeHack() {
    try {
      Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
      runtime = clazz.getMethod("getRuntime").invoke(null);
      trackFree = clazz.getMethod("trackExternalFree", long.class);
    } catch (Exception e) {
      trackFree = null;
    }
  }

  /**
   * @return whether the runtime took the report
   */
  public boolean trackFree(long size) {
    if (trackFree == null) {
      return false;
    }
    try {
      trackFree.invoke(runtime, size);
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
