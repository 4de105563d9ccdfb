// Stand-in for the ad plug-in that the SDK loads: it answers a plain ad screen for each activity key.
package com.bytedance.sdk.openadsdk.plugin;

import android.os.Bundle;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.adapter.TTActivityDelegate;
import com.bytedance.sdk.openadsdk.adapter.activity.TTStandardActivity;

public class PluginAdManager implements TTAdManager {

  @Override
  public <T> T getExtra(Class<T> clazz, Bundle bundle) {
    final int type = bundle != null ? bundle.getInt(TTStandardActivity.ACTIVITY_KEY, -1) : -1;
    if (clazz != TTActivityDelegate.class || type < TTStandardActivity.TYPE_1
            || type > TTStandardActivity.TYPE_11) {
      return null;
    }
    return clazz.cast(new TTActivityDelegate() {
      @Override
      public void onCreate(Bundle savedInstanceState) {
        TextView view = new TextView(that);
        view.setText("TYPE_" + type);
        that.setContentView(view);
      }
    });
  }
}
