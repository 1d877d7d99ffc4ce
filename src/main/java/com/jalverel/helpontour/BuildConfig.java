package com.jalverel.helpontour;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalverel.sample_artist";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorTemplate";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.3.0";
}
