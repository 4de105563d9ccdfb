/*
 * Permission hooks for the host: a subclass overrides only the checks it restricts, and getDevImei
 * answers null unless overridden.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Lets the host decide which device data the SDK may read. Everything is allowed by default.
 */
public abstract class TTCustomController {

  public boolean isCanUsePhoneState() {
    return true;
  }

  public boolean isCanUseWifiState() {
    return true;
  }

  /**
   * The IMEI the host supplies when phone state may not be read.
   */
  public String getDevImei() {
    return null;
  }
}
