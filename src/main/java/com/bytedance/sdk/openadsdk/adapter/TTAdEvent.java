/*
 * A single callback that carries an action code and a data bundle to the host.
 */
package com.bytedance.sdk.openadsdk.adapter;

import android.os.Bundle;

/**
 * Host callback for SDK events, e.g. action 1 with the device's "oaid".
 */
public interface TTAdEvent {
  void onEvent(int action, Bundle data);
}
