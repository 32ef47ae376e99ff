package com.prinenor.indeemo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prinenor.indeemo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "regular";
  public static final int VERSION_CODE = 1968;
  public static final String VERSION_NAME = "0.3.113";
  public static final String ENVIROPMENT_TYPE = "prod";
  public static final String IMG_URL = "https://cdnimg.sample-app.example/";
  public static final String IS_DEV_BUILD = "false";
  public static final String NEW_API_URL = "https://api.sample-app.example/";
  public static final String NEW_CLIENT_URL = "https://newclient.sample-app.example/";
  public static final String SERVER_URL = "https://m.sample-app.example/";
}
