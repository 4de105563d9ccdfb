/*
 * Declares what a host supplies to the SDK: device and app values read from a Context, a custom
 * controller and an extra Bundle.
 */
package com.bytedance.sdk.openadsdk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.bytedance.sdk.openadsdk.TTCustomController;

public interface TTInfoProvider {
  String getDid(Context context);

  String getWifiMac(Context context);

  String getImsi(Context context);

  Pair<Float, Float> getLocation(Context context);

  String getAppSha1(Context context);

  TTCustomController getCustomController();

  Bundle getExtra();
}
