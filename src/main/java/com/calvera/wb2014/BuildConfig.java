package com.calvera.wb2014;

/**
 * 项目参数配置
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvera.wb2014";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wandoujia";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "android_1.5.2_release";
}
