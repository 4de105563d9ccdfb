/*
 * Passes debug messages straight to Android's Log.d under the given tag.
 */
package com.bytedance.sdk.openadsdk.api.e;

import android.util.Log;

public final class AdLog {

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }
}
