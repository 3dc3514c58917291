package com.norrivan.presentationtv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norrivan.epix.now";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nowProd";
  public static final int VERSION_CODE = 202010281;
  public static final String VERSION_NAME = "137.0.202010281";
  public static final String FLAVOR_version = "now";
  public static final String FLAVOR_env = "prod";
}
