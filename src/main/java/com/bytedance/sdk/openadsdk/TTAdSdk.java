/*
 * Static entry point that wires the context holder, AppLogManager and a PluginAdManager in one
 * init call.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.device.AppLogManager;
import com.bytedance.sdk.openadsdk.plugin.PluginAdManager;

/**
 * The SDK's start: keeps the application context, hands the config on to AppLog and loads the
 * ad manager. Before init, getAdManager answers null.
 */
public final class TTAdSdk {

  private static volatile TTAdManager adManager;

  public static void init(Context context, AdConfig adConfig) {
    TTAppContextHolder.setContext(context);
    AppLogManager.setAdConfig(adConfig);
    // The manager is written last, so a thread that sees a non-null manager through the volatile
    // field also sees the context and config set before it; each init replaces the manager.
    adManager = new PluginAdManager();
  }

  public static TTAdManager getAdManager() {
    return adManager;
  }
}
