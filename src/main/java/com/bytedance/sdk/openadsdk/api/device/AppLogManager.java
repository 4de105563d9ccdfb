/*
 * Wraps the AppLog analytics library as a process-wide singleton. The first getInstance runs init,
 * which builds the library config from the custom controller in the AdConfig previously passed to
 * setAdConfig. init wires the IMSI and Wi-Fi values through DeviceInfo, starts AppLog, sets header
 * fields and then clears the pending config; a later setAdConfig only refreshes the host app id
 * header, at most once. After that, call answers fixed action codes with ids and names, onEvent
 * tags and sends events, and subscribe relays the OAID to a TTAdEvent.
 */
package com.bytedance.sdk.openadsdk.api.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bytedance.embedapplog.AppLog;
import com.bytedance.embedapplog.IOaidObserver;
import com.bytedance.embedapplog.e;
import com.bytedance.embedapplog.f;
import com.bytedance.sdk.openadsdk.AdConfig;
import com.bytedance.sdk.openadsdk.TTAppContextHolder;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.adapter.TTAdEvent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogManager extends AdApiBase {

  private static final int APP_ID = 164362;
  private static final String APP_LOG_NAME = "unionser_slardar_applog";
  private static final String APP_UNION_CATEGORY = "app_union";
  private static final String IS_AD_EVENT = "is_ad_event";
  private static volatile AppLogManager instance = null;
  /**
   * Guards initHeaderInfo so the header is rewritten at most once per instance.
   */
  private volatile boolean headerInitialized = false;

  /**
   * Read only by the constructor, so setAdConfig must run before the first getInstance for its
   * controller flags to reach init.
   */
  private static AdConfig pendingConfig = null;

  private AppLogManager(Context context) {
    init(context, pendingConfig);
  }

  public static final AppLogManager getInstance(Context context) {
    if (instance == null) {
      synchronized (AppLogManager.class) {
        if (instance == null) {
          instance = new AppLogManager(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  public static void setAdConfig(AdConfig adConfig) {
    // Before the singleton exists the config is only stored; once it exists, only the config's app
    // id is applied.
    pendingConfig = adConfig;
    if (instance != null) {
      if (pendingConfig != null) {
        instance.initHeaderInfo(pendingConfig);
      }
    }
  }

  @Override
  public void setObj(Object object) {
  }

  @Override
  public String call(int action, Bundle params) {
    // Action codes 200 to 204 return the device id, the user id, the SDK version header, this
    // module's id and its log name; any other code returns null.
    switch (action) {
      case 200:
        return AppLog.getDid();
      case 201:
        return AppLog.getUserUniqueID();
      case 202:
        return AppLog.getHeaderValue("sdk_version_name", "");
      case 203:
        return String.valueOf(APP_ID);
      case 204:
        return APP_LOG_NAME;
      default:
        return null;
    }
  }

  public void onEvent(String event, String tag, JSONObject jsonObject) {
    if (jsonObject == null) {
      jsonObject = new JSONObject();
    }
    try {
      // putOpt ignores null values, so a null tag leaves any caller-supplied label in place.
      // is_ad_event is added only if absent, while category is always overwritten.
      jsonObject.putOpt("label", tag);
      if (!jsonObject.has(IS_AD_EVENT)) {
        jsonObject.putOpt(IS_AD_EVENT, "1");
      }
      jsonObject.putOpt("category", APP_UNION_CATEGORY);
      jsonObject.putOpt("label", tag);
    } catch (JSONException e) {
      // A JSON failure is only printed; the event is still sent.
      e.printStackTrace();
    }
    AppLog.onEventV3(event, jsonObject);
  }

  @Override
  public void subscribe(final TTAdEvent event) {
    // Each OAID load where both the event and the oaid are non-null becomes event code 1, with the
    // id under "oaid".
    AppLog.setOaidObserver(new IOaidObserver() {
      @Override
      public void onOaidLoaded(Oaid oaid) {
        if (event != null && oaid != null) {
          Bundle data = new Bundle();
          data.putString("oaid", oaid.id);
          event.onEvent(1, data);
        }
      }
    });
  }

  private void init(Context context, AdConfig adConfig) {
    // With no config or no controller, no controller flags are applied and both callbacks below
    // return the collected values.
    final TTCustomController customController = adConfig != null ? adConfig.getCustomController() : null;
    f config = new f(String.valueOf(APP_ID), APP_LOG_NAME);
    if (customController != null) {
      config.c(customController.isCanUsePhoneState());
      if (!customController.isCanUsePhoneState()) {
        config.p(customController.getDevImei());
      }
      config.b(customController.isCanUseWifiState());
    }
    config.a(new e() {
      @Override
      public String a() {
        // When phone state is disallowed this callback returns an empty string without touching
        // DeviceInfo; the Wi-Fi callback likewise returns null when Wi-Fi state is disallowed.
        if (customController != null && !customController.isCanUsePhoneState()) {
          return "";
        }
        return DeviceInfo.instance.imsi;
      }

      @Override
      public String b() {
        if (customController != null && !customController.isCanUseWifiState()) {
          return null;
        }
        return DeviceInfo.instance.wifiMac;
      }
    });
    config.b(0);
    AppLog.init(context, config);

    HashMap<String, Object> headerInfo = new HashMap<>();
    // A missing config or an empty app id falls back to this module's own id, so host_appid is
    // never empty.
    String hostId = adConfig != null ? adConfig.getAppId() : "";
    if (TextUtils.isEmpty(hostId)) {
      hostId = String.valueOf(APP_ID);
    }
    headerInfo.put("host_appid", hostId);
    headerInfo.put("sdk_version", "3.8.0.6");
    headerInfo.put("plugin_version", "3.8.0.6");
    AppLog.setHeaderInfo(headerInfo);
    // Once this is cleared, only a later setAdConfig call can change the headers.
    pendingConfig = null;
  }

  private void initHeaderInfo(AdConfig adConfig) {
    if (headerInitialized) {
      return;
    }
    headerInitialized = true;

    HashMap<String, Object> headerInfo = new HashMap<>();
    String hostId = adConfig != null ? adConfig.getAppId() : "";
    if (TextUtils.isEmpty(hostId)) {
      hostId = String.valueOf(APP_ID);
    }

    headerInfo.put("host_appid", hostId);
    AppLog.setHeaderInfo(headerInfo);
  }

  // 获取设备信息
  private static final class DeviceInfo {
    /**
     * Built on first access of DeviceInfo.instance, so the IMSI and Wi-Fi values are read once and
     * reused for the rest of the process.
     */
    private static final DeviceInfo instance = new DeviceInfo();
    String wifiMac = "";
    String imsi = "";

    public DeviceInfo() {
      Context context = TTAppContextHolder.getContext();

      // Without an app context both values stay empty strings.
      if (context != null) {
        TelephonyManager telephonyMgr = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyMgr != null) {
          try {
            // Reading the subscriber id can throw without the needed permission, and the exception
            // leaves imsi empty; a null return is stored as is.
            imsi = telephonyMgr.getSubscriberId();
          } catch (Exception ignore) {
          }
        }
        wifiMac = getWifiMac(context);
      }
    }

    public static String getWifiMac(Context context) {
      // Wi-Fi mac地址
      WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      // This default is returned unchanged when there is no Wi-Fi service, no connection BSSID or
      // no match, or when a call throws.
      String macAddress = "02:00:00:00:00:00";
      if (wifiManager == null) {
        return macAddress;
      }
      try {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (scanResults != null && connectionInfo != null
                && connectionInfo.getBSSID() != null) {
          // The result is the connected access point's BSSID, taken only when it also appears in
          // the scan list; the last match wins.
          for (int i = 0; i < scanResults.size(); i++) {
            ScanResult sResult = scanResults.get(i);
            if (connectionInfo.getBSSID().equals(sResult.BSSID)) {
              macAddress = sResult.BSSID;
            }
          }
        }
        return macAddress;
      } catch (Exception ignore) {
      }
      return macAddress;
    }
  }

}
