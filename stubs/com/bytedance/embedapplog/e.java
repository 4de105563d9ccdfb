// Stand-in for the analytics SDK's provider of sensitive device values.
package com.bytedance.embedapplog;

public interface e {
  /** The IMSI. */
  String a();

  /** The Wi-Fi MAC address. */
  String b();
}
