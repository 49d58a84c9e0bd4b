package com.telsaro.magicwords;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telsaro.magicwords";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10511042;
  public static final String VERSION_NAME = "1.511.4";
}
