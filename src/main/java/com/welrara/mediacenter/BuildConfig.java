package com.welrara.mediacenter;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "cn.welrara.filemanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tencent";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "1.1.8";
  public static final String adBannerId = "YOUR_AD_BANNER_ID";
  public static final String adInsertPageId = "YOUR_AD_INSERT_PAGE_ID";
  public static final String adSplashId = "YOUR_AD_SPLASH_ID";
  public static final String marketName = "tencent";
  public static final boolean isShowmarketLogo = false;
}
