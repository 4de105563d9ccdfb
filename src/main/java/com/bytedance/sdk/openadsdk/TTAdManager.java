package com.bytedance.sdk.openadsdk;

import android.os.Bundle;

/**
 * The ad manager that the ad plug-in hands to the SDK; it answers objects by type.
 */
public interface TTAdManager {
  <T> T getExtra(Class<T> clazz, Bundle bundle);
}
