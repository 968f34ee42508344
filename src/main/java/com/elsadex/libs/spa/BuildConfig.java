package com.elsadex.libs.spa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elsadex.libs.spa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stage";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.11.0";
  // Fields from product flavor: stage
  public static final String PRODUCTION_SPA_BASE_URL = "https://webservices.printservice.example/spa/v3/";
  public static final String PRODUCTION_SPA_FILEPOST_ENDPOINT = "https://webservices.printservice.example/spa/v3/Files";
  public static final String PRODUCTION_WEBSITE = "https://webservices.printservice.example/spa/sdk/v4";
  public static final String PREVIEW_SPA_BASE_URL = "https://preview.webservices.printservice.example/spa/v3/";
  public static final String PREVIEW_SPA_FILEPOST_ENDPOINT = "https://preview.webservices.printservice.example/spa/v3/Files";
  public static final String PREVIEW_WEBSITE = "https://preview.webservices.printservice.example/spa/sdk/v4";
  public static final String STAGE_SPA_BASE_URL = "https://stage.webservices.printservice.example/spa/v3/";
  public static final String STAGE_SPA_FILEPOST_ENDPOINT = "https://stage.webservices.printservice.example/spa/v3/Files";
  public static final String STAGE_WEBSITE = "https://stage.webservices.printservice.example/spa/SDK";
}
