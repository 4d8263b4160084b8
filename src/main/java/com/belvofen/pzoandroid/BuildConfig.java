package com.belvofen.pzoandroid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belvofen.pzoandroid";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 147;
  public static final String VERSION_NAME = "2.8.53";
  public static final String APP_VERSION_LABEL = "2.8.53";
}
