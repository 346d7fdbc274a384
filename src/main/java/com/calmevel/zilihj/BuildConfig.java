package com.calmevel.zilihj;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calmevel.zilihj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "web";
  public static final int VERSION_CODE = 74;
  public static final String VERSION_NAME = "2.5.0";
}
