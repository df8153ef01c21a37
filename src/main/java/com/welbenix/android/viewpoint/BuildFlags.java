package com.welbenix.android.viewpoint;

/**
 * DEBUG is a compile-time constant, so javac drops code guarded by it while it is false.
 */
public final class BuildFlags {
  /**
   * Debug build switch.
   */
  public static final boolean DEBUG = false;
}
