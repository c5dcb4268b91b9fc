package com.welnotra.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.welnotra.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "1.2.0";
  public static final String appName = "welnotra";
  public static final String coinName = "포인트";
  public static final String coinName_e = "Point";
  public static final String coinIcon = "\u24e5";
  public static final String devserverUrl = "https://live-service.example";
  public static final String serverUrl = "https://live-service.example";
  public static final String marketType = "GOOGLE";
  public static final String marketAppId = "0";
  public static final String OneKey = "";
}
