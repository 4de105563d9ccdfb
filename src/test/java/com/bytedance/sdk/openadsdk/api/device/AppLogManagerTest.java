/*
 * Checks that AppLogManager starts AppLog with headers taken from the SDK config and the custom
 * controller, answers numbered calls, formats events and hands an oaid to subscribers. The steps
 * depend on each other: init and getInstance must run first, and the later setAdConfig calls build
 * on the header state those left behind.
 */
package com.bytedance.sdk.openadsdk.api.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.bytedance.embedapplog.AppLog;
import com.bytedance.sdk.openadsdk.AdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppLogManagerTest {

    @Test
    public void startsAppLogWithTheConfigAndAnswersIdsEventsAndOaid() throws Exception {
        // The Android id is set before init so that the subscriber later receives it as the oaid.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "oaid-1");
        // The config has an empty app id, and the controller refuses phone and wifi state but
        // supplies its own IMEI; these drive the header values checked below.
        TTAdSdk.init(RuntimeEnvironment.getApplication(), new AdConfig("", new TTCustomController() {
            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public String getDevImei() {
                return "dev-imei";
            }
        }));
        AppLogManager manager = AppLogManager.getInstance(RuntimeEnvironment.getApplication());
        // Even though the config's app id is empty, aid and host_appid both read 164362.
        assertEquals("164362", AppLog.getHeaderValue("aid", ""));
        assertEquals("dev-imei", AppLog.getHeaderValue("imei", ""));
        // imsi is set to an empty string while mac is not set at all, and the null default is what
        // tells the two apart.
        assertEquals("", AppLog.getHeaderValue("imsi", null));
        assertNull(AppLog.getHeaderValue("mac", null));
        assertEquals("164362", AppLog.getHeaderValue("host_appid", ""));
        assertEquals("3.8.0.6", AppLog.getHeaderValue("plugin_version", ""));

        // Only the first later config sets host_appid.
        AppLogManager.setAdConfig(new AdConfig("6002", null));
        // Only 6002 is kept: the 7003 config arrives after host_appid has already been set.
        AppLogManager.setAdConfig(new AdConfig("7003", null));
        assertEquals("6002", AppLog.getHeaderValue("host_appid", ""));

        // Code 200 gives a non-empty string, codes 202 to 204 give fixed values, and code 205
        // gives null.
        assertFalse(manager.call(200, null).isEmpty());
        assertEquals("5.0.0", manager.call(202, null));
        assertEquals("164362", manager.call(203, null));
        assertEquals("unionser_slardar_applog", manager.call(204, null));
        assertNull(manager.call(205, null));

        // The event gains category app_union and its label is replaced by the tag, here banner,
        // while the caller's is_ad_event of 0 is kept.
        manager.onEvent("show", "banner", new JSONObject().put("is_ad_event", "0").put("label", "x"));
        manager.onEvent("click", "banner", null);
        assertEquals("show {\"is_ad_event\":\"0\",\"label\":\"banner\",\"category\":\"app_union\"}",
                ShadowLog.getLogsForTag("AppLog").get(0).msg);
        // With no params the event still gets a label and an is_ad_event of 1.
        assertTrue(ShadowLog.getLogsForTag("AppLog").get(1).msg.startsWith("click {\"label\":\"banner\",\"is_ad_event\":\"1\""));

        final List<String> oaids = new ArrayList<>();
        // Subscribing delivers the oaid at once, so the list already holds action 1 with oaid-1
        // when it is checked.
        manager.subscribe((action, data) -> oaids.add(action + " " + data.getString("oaid")));
        assertEquals(List.of("1 oaid-1"), oaids);
    }
}
