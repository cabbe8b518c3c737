/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.pelrimex.hizhua;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.pelrimex.hizhua.permission.JPUSH_MESSAGE";
  }
}
