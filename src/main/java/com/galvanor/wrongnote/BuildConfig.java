package com.galvanor.wrongnote;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.galvanor.wrongnote";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 61;
  public static final String versionName = "0.0.6.1";
}
