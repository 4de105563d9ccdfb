/*
 * Every hook is a no-op or a null answer, so a subclass overrides just the entry points it serves,
 * and call and callMethod answer null for any action it leaves unhandled.
 */
package com.bytedance.sdk.openadsdk.api.device;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.adapter.TTAdEvent;

import java.util.Map;

/**
 * Base of the SDK's action-code APIs; each subclass answers the codes it knows.
 */
public abstract class AdApiBase {

  public void init(Bundle bundle) {
  }

  public void setObj(Object object) {
  }

  public String call(int action, Bundle params) {
    return null;
  }

  public void subscribe(TTAdEvent event) {
  }

  public <T> T callMethod(Class<T> clazz, int action, Map<String, Object> params) {
    return null;
  }
}
