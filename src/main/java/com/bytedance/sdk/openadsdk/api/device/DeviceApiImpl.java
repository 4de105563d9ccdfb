/*
 * Singleton adapter that routes numbered actions to one SecuritySdk. The channel set by
 * setAppChannel and the device id from the TTInfoProvider are read only when the first getInstance
 * builds the instance. Later arguments are therefore ignored, and the channel must be set
 * beforehand.
 */
package com.bytedance.sdk.openadsdk.api.device;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.adapter.TTInfoProvider;

import java.util.HashMap;
import java.util.Map;

public class DeviceApiImpl extends AdApiBase {

  private static String appChannel = "";
  private static volatile DeviceApiImpl instance = null;
  private SecuritySdk securitySdk;
  private volatile boolean reported = false;
  private String did = null;

  private DeviceApiImpl(Context context, TTInfoProvider infoProvider) {
    securitySdk = createSecuritySdk(context.getApplicationContext(), infoProvider);
  }

  public static void setAppChannel(String appChannel) {
    DeviceApiImpl.appChannel = appChannel;
  }

  public static final DeviceApiImpl getInstance(Context context, TTInfoProvider infoProvider) {
    if (instance == null) {
      synchronized (DeviceApiImpl.class) {
        if (instance == null) {
          instance = new DeviceApiImpl(context, infoProvider);
        }
      }
    }
    return instance;
  }

  private SecuritySdk createSecuritySdk(Context context, TTInfoProvider infoProvider) {
    String deviceId = infoProvider != null ? infoProvider.getDid(context) : "";
    return new SecuritySdk(appChannel, deviceId);
  }

  @Override
  public void init(Bundle bundle) {

  }

  @Override
  public String call(int action, Bundle params) {
    switch (action) {
      case 100:
        // A missing did clears the field but leaves the SDK's device id unchanged.
        did = params != null ? params.getString("did") : null;
        if (did != null) {
          securitySdk.setDeviceId(did);
        }
        break;
      case 101:
        // report only once
        if (!reported) {
          String scene = params != null ? params.getString("scene") : null;
          securitySdk.report(scene);
          reported = true;
        }
        break;
      case 102:
        // Actions 102 and 103 return the device token and the signing-certificate SHA-1; unknown
        // actions fall through to null.
        return securitySdk.getDeviceToken();
      case 103:
        return securitySdk.getAppSignatureSha1();
    }
    return null;
  }

  @Override
  public <T> T callMethod(Class<T> clazz, int action, Map<String, Object> params) {
    switch (action) {
      case 104:
        // Action 104 signs a body built from the string form of the info entry. Without a url it
        // returns an empty map instead of calling the SDK.
        String content = params != null && params.get("info") != null ?
                params.get("info").toString() : "";
        String url = params != null && params.get("url") != null ? params.get("url").toString() : null;
        if (!TextUtils.isEmpty(url)) {
          // getBytes uses the platform default charset.
          return (T) securitySdk.signRequest(url, content != null ? content.getBytes() : new byte[0]);
        } else {
          return (T) new HashMap<String, String>();
        }
      default:
        // Any other action goes to the base class.
        return super.callMethod(clazz, action, params);
    }
  }

}
