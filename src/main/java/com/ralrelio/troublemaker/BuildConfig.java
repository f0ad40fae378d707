package com.ralrelio.troublemaker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralrelio.troublemaker";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 510409209;
  public static final String VERSION_NAME = "5.10.40.9209";
  public static final long DATEBUILT = 1592547812374L;
}
