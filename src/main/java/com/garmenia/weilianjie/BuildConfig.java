package com.garmenia.weilianjie;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dianxun.linkv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "豌豆荚";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "2.0";
}
