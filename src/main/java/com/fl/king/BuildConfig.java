package com.fl.king;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rensara.sytwo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "EGGooglePlay";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "0.0.1";
}
