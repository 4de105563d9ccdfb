// Stand-in for the analytics SDK: keeps the header and device ids, and writes events to Android's log.
package com.bytedance.embedapplog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public final class AppLog {

  public static final String TAG = "AppLog";
  private static final Map<String, Object> header = new HashMap<>();
  private static String did;
  private static IOaidObserver oaidObserver;
  private static IOaidObserver.Oaid oaid;

  @SuppressLint("HardwareIds")
  public static synchronized void init(Context context, f config) {
    SharedPreferences sp = context.getSharedPreferences("embed_applog", Context.MODE_PRIVATE);
    did = sp.getString("did", null);
    if (did == null) {
      did = UUID.randomUUID().toString();
      sp.edit().putString("did", did).apply();
    }
    header.put("aid", config.aid);
    header.put("channel", config.channel);
    header.put("sdk_version_name", "5.0.0");
    String imei = config.devImei;
    if (config.canUsePhoneState) {
      try {
        imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
      } catch (Exception ignore) {
        // no phone permission
      }
    }
    header.put("imei", imei);
    if (config.sensitiveInfoProvider != null) {
      header.put("imsi", config.sensitiveInfoProvider.a());
      header.put("mac", config.canUseWifi ? config.sensitiveInfoProvider.b() : null);
    }
    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    oaid = androidId != null ? new IOaidObserver.Oaid(androidId) : null;
    notifyOaid();
  }

  public static String getDid() {
    return did;
  }

  /** No user has logged in through this stand-in, so there is no user id. */
  public static String getUserUniqueID() {
    return null;
  }

  @SuppressWarnings("unchecked")
  public static synchronized <T> T getHeaderValue(String key, T fallback) {
    Object value = header.get(key);
    return value != null ? (T) value : fallback;
  }

  public static synchronized void setHeaderInfo(HashMap<String, Object> info) {
    header.putAll(info);
  }

  /**
   * In this stub the event is only written to Android's log, whereas the analytics SDK reports
   * events to its servers.
   */
  public static void onEventV3(String event, JSONObject params) {
    Log.i(TAG, event + " " + params);
  }

  public static synchronized void setOaidObserver(IOaidObserver observer) {
    oaidObserver = observer;
    notifyOaid();
  }

  private static void notifyOaid() {
    if (oaidObserver != null && oaid != null) {
      oaidObserver.onOaidLoaded(oaid);
    }
  }
}
