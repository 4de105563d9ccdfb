/*
 * Checks DeviceApiImpl's numbered calls after init with no config. Code 103 gives a hash of the
 * app's signing certificates, and the calls that rely on the security SDK return nothing while
 * that SDK fails to start.
 */
package com.bytedance.sdk.openadsdk.api.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceApiImplTest {

    @Test
    public void hashesTheSigningCertificateAndGetsNothingFromTheRefusedSecuritySdk() {
        Application app = RuntimeEnvironment.getApplication();
        // Planting fixed signatures makes the result of code 103 the same on every run.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3}), new Signature(new byte[] {4})};
        TTAdSdk.init(app, null);
        DeviceApiImpl api = DeviceApiImpl.getInstance(app, null);
        assertEquals("7037807198C22A7D2B0807371D763779A84FDFCF", api.call(103, null));

        Bundle did = new Bundle();
        did.putString("did", "d-1");
        // Code 100 returns null even when a did is supplied.
        assertNull(api.call(100, did));
        assertNull(api.call(101, null));
        assertEquals("", api.call(102, null));
        // Code 104 gives an empty map for a url and body, and code 105 gives null.
        assertTrue(api.callMethod(Map.class, 104, Map.of("url", "http://127.0.0.1/sign", "info", "body")).isEmpty());
        assertNull(api.callMethod(Map.class, 105, null));
        // The failed init is retried by each of the four calls after the first attempt.
        assertEquals(5, ShadowLog.getLogsForTag("MSSdkImpl").size());
    }
}
