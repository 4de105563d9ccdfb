/*
 * Keeps the application context of whatever context it is given; it is null until setContext, and
 * a null argument throws.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAppContextHolder {

  private static volatile Context context;

  public static void setContext(Context context) {
    TTAppContextHolder.context = context.getApplicationContext();
  }

  public static Context getContext() {
    return context;
  }
}
