package com.drararia.browser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.a95jw.Pandb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "drararia";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean refresh = true;
  public static final String BANNER_ID = "";
  public static final int guidCount = 0;
  public static final boolean FULL_VERSION = true;
  public static final String SPLASH_ID = "";
  public static final boolean showNavicationBar = false;
  public static final boolean showProgressBar = true;
  public static final float spalshTime = 0;
}
