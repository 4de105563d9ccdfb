// Stand-in for the security SDK's entry point. It stands for the licence check: every licence is
// refused, so init makes no manager and get() finds none.
package com.bytedance.mobsec.metasec.ml;

import android.content.Context;

public final class MSManagerUtils {

  public static void init(Context context, MSConfig config) {
    throw new SecurityException("licence refused for app " + config.appId);
  }

  public static MSManager get(String appId) {
    return null;
  }
}
