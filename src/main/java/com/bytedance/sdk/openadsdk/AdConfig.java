/*
 * Holds the app id and the host's TTCustomController, both fixed at construction; TTAdSdk.init
 * passes the whole object to AppLogManager.
 */
package com.bytedance.sdk.openadsdk;

/**
 * The host's settings for the SDK.
 */
public class AdConfig {

  private final String appId;
  private final TTCustomController customController;

  public AdConfig(String appId, TTCustomController customController) {
    this.appId = appId;
    this.customController = customController;
  }

  public String getAppId() {
    return appId;
  }

  public TTCustomController getCustomController() {
    return customController;
  }
}
