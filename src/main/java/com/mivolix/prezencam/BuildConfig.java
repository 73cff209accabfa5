package com.mivolix.prezencam;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivolix.prezencam.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "2.0.0";
  public static final boolean LITE_VERSION = true;
}
