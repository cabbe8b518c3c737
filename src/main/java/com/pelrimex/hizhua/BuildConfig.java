package com.pelrimex.hizhua;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean isDebug = false;
  public static final boolean blLog = false;
  public static final boolean blLog2File = false;
  /** 是否检测异常报错信息 */
  public static final boolean blCrashHandler = true;
  /** 是否收集系统，包括地方自定义的异常报错 */
  public static final boolean blCatchUncaught = true;
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelrimex.hizhua";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yybmk";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "3.1.0330";
}
