package com.jalvitra.controller;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalvitra.controller";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1031;
  public static final String VERSION_NAME = "1.0.3.1";
}
