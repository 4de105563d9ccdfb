// Stand-in for the security SDK's manager. Only a licensed init would make one, and no licence is
// accepted here, so nothing implements it.
package com.bytedance.mobsec.metasec.ml;

import java.util.Map;

public interface MSManager {

  void setDeviceID(String deviceId);

  void report(String scene);

  String getSecDeviceToken();

  Map<String, String> doHttpReqSignByUrl(String url, byte[] body);
}
