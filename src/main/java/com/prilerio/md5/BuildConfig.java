package com.prilerio.md5;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prilerio.md5";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2065;
  public static final String VERSION_NAME = "1.1.0.3.5.1";
}
