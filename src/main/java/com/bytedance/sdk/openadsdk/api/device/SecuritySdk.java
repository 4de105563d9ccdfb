/*
 * Wraps the MSManager security library. The constructor tries to initialize it. Each public
 * operation except the signature hash first retries initialization through ensureInit and then
 * lazily fetches the manager; if either step fails, it returns an empty string or an empty map, or
 * does nothing. The channel and device id are kept so that a retry uses the constructor's values.
 */
package com.bytedance.sdk.openadsdk.api.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.mobsec.metasec.ml.MSConfig;
import com.bytedance.mobsec.metasec.ml.MSManager;
import com.bytedance.mobsec.metasec.ml.MSManagerUtils;
import com.bytedance.sdk.openadsdk.TTAppContextHolder;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class SecuritySdk {

  private MSManager manager;

  private volatile boolean initialized;
  private volatile String channel;
  private volatile String deviceId;

  private static final String APP_SECRET = "YOUR_LICENSE_KEY";

  public SecuritySdk(String appChannel, String deviceId) {
    this.channel = appChannel;
    this.deviceId = deviceId;
    initialized = initManager(this.channel, this.deviceId);
  }

  private boolean initManager(String appChannel, String deviceId) {
    try {
      // Any Throwable from the library, not just an Exception, is logged and turned into false, so
      // ensureInit can retry later.
      MSManagerUtils.init(TTAppContextHolder.getContext(),
              new MSConfig.Builder("YOUR_APP_ID", appChannel, APP_SECRET).setDeviceID(deviceId).setClientType(1).build());
      ensureManager();
      if (manager != null) {
        manager.setDeviceID(deviceId);
      }
      return true;
    } catch (Throwable e) {
      com.ss.android.socialbase.downloader.c.a.d("MSSdkImpl", "appid 为空，初始化失败！", e);
      return false;
    }
  }

  /**
   * Synchronized so concurrent first calls do not initialize twice; once true, the flag stays
   * true.
   */
  private synchronized boolean ensureInit() {
    if (!initialized) {
      initialized = initManager(channel, deviceId);
    }
    return initialized;
  }

  private void ensureManager() {
    if (manager == null) {
      manager = MSManagerUtils.get("YOUR_APP_ID");
    }
  }

  public void setDeviceId(String deviceId) {
    // The new id goes only to the manager; the stored deviceId keeps the constructor's value, so a
    // retried initialization still uses the old id.
    if (!ensureInit()) return;
    ensureManager();
    if (manager != null) {
      manager.setDeviceID(deviceId);
    }
  }

  public void report(String scene) {
    if (!ensureInit()) return;
    ensureManager();
    if (manager != null) {
      manager.report(scene);
    }
  }

  public String getDeviceToken() {
    if (!ensureInit()) return "";
    ensureManager();
    if (manager != null) {
      return manager.getSecDeviceToken();
    }
    return "";
  }

  public Map<String, String> signRequest(String url, byte[] body) {
    if(!ensureInit()) return new HashMap<String, String>();
    ensureManager();
    if (manager != null) {
      return manager.doHttpReqSignByUrl(url, body);
    }
    return new HashMap<String, String>();
  }

  /**
   * Hashes the first signing certificate of the host package. SHA-1 gives 20 bytes, so the result
   * is 40 uppercase hex characters; any failure returns a fixed 40-character fallback.
   */
  public String getAppSignatureSha1() {
    try {
      Context context = TTAppContextHolder.getContext();
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
              PackageManager.GET_SIGNATURES);
      byte[] cert = info.signatures[0].toByteArray();
      MessageDigest digest = MessageDigest.getInstance("SHA1");
      byte[] certDigest = digest.digest(cert);
      return toHex(certDigest).toUpperCase();
    } catch (Throwable e) {
      return "0000000000000000000000000000000000000000";
    }
  }

  private static String toHex(byte[] src) {
    if (src == null) return null;
    final char[] sHexChars = "0123456789abcdef".toCharArray();
    // Each byte yields two chars, high nibble first: 0xAB gives x = 171, then 171 >>> 4 = 10 gives
    // 'a' and 171 & 15 = 11 gives 'b'.
    char[] out = new char[src.length << 1];
    for (byte i = 0; i < src.length; i++) {
      int x = 0xFF & src[i];
      out[i << 1] = sHexChars[x >>> 4];
      out[(i << 1) + 1] = sHexChars[0x0F & x];
    }
    return new String(out);
  }

}
