// Stand-in for the security SDK's config.
package com.bytedance.mobsec.metasec.ml;

public final class MSConfig {

  final String appId;

  private MSConfig(String appId) {
    this.appId = appId;
  }

  public static final class Builder {
    private final String appId;

    public Builder(String appId, String channel, String licence) {
      this.appId = appId;
    }

    /**
     * Drops the id; the SDK's builder keeps it.
     */
    public Builder setDeviceID(String deviceId) {
      return this;
    }

    public Builder setClientType(int clientType) {
      return this;
    }

    public MSConfig build() {
      return new MSConfig(appId);
    }
  }
}
