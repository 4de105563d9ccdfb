// Stand-in for the analytics SDK's init config.
package com.bytedance.embedapplog;

public class f {

  final String aid;
  final String channel;
  boolean canUsePhoneState = true;
  boolean canUseWifi = true;
  String devImei;
  e sensitiveInfoProvider;
  int uriConfig;

  public f(String aid, String channel) {
    this.aid = aid;
    this.channel = channel;
  }

  public f c(boolean canUsePhoneState) {
    this.canUsePhoneState = canUsePhoneState;
    return this;
  }

  public f p(String devImei) {
    this.devImei = devImei;
    return this;
  }

  public f b(boolean canUseWifi) {
    this.canUseWifi = canUseWifi;
    return this;
  }

  public f a(e provider) {
    this.sensitiveInfoProvider = provider;
    return this;
  }

  public f b(int uriConfig) {
    this.uriConfig = uriConfig;
    return this;
  }
}
