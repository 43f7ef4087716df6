package com.pelnobex.campusm.bigskyu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelnobex.campusm.keele";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appstore";
  public static final int VERSION_CODE = 9518179;
  public static final String VERSION_NAME = "9.51.0";
}
