/*
 * Compile-time build constants: application id, release build type, empty flavor, version code 102
 * with name "1.0.2", debugging off, and an enabled flag.
 */
package com.android.comicsisland.activity;

public final class AppConfig {
  public static final String applicationId = "com.comics.hotoon.oversea";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 102 ;
  public static final String versionName = "1.0.2";
  public static final boolean debug = false;
  public static final boolean enabled = true;
}
