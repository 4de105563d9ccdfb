/*
 * Checks under Robolectric that TTStandardActivity stays open only when the SDK is initialised and
 * its intent carries a key it serves. The single test runs in a fixed order. A launch before
 * TTAdSdk.init must finish. After init, a TYPE_11 launch shows its screen and closes on back.
 * Launches with no key, with some other extra or with an unknown key all finish.
 */
package com.bytedance.sdk.openadsdk.adapter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.embedapplog.AppLog;
import com.bytedance.sdk.openadsdk.AdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppContextHolder;
import com.bytedance.sdk.openadsdk.api.device.AppLogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TTStandardActivityTest {

    private static TTStandardActivity launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), TTStandardActivity.class);
        ActivityController<TTStandardActivity> controller = Robolectric.buildActivity(TTStandardActivity.class, intent);
        // setup drives the activity through create, start and resume, so isFinishing reflects
        // whatever its startup decided.
        return controller.setup().get();
    }

    @Test
    public void initBindsThePluginDelegateForAKeyAndFinishesWithoutOne() {
        assertNull(TTAdSdk.getAdManager());
        // Before init there is no ad manager, so even a launch with key 1 finishes at once.
        assertTrue(launch(new Intent().putExtra(TTStandardActivity.ACTIVITY_KEY, 1)).isFinishing());

        TTAdSdk.init(RuntimeEnvironment.getApplication(), new AdConfig("5001", null));
        assertEquals(RuntimeEnvironment.getApplication(), TTAppContextHolder.getContext());
        // host_appid is read only after AppLogManager.getInstance has run, so that call has to
        // come first.
        AppLogManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("5001", AppLog.getHeaderValue("host_appid", ""));

        TTStandardActivity activity = launch(new Intent().putExtra(TTStandardActivity.ACTIVITY_KEY, TTStandardActivity.TYPE_11));
        assertFalse(activity.isFinishing());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child is a TextView holding the type's name, which shows which
        // screen was built.
        assertEquals("TYPE_11", ((TextView) content.getChildAt(0)).getText().toString());
        // The delegate leaves back to the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        assertTrue(launch(new Intent()).isFinishing());
        assertTrue(launch(new Intent().putExtra("other", 1)).isFinishing());
        // Key 12 is not one the activity serves, so it finishes even though the SDK is up.
        assertTrue(launch(new Intent().putExtra(TTStandardActivity.ACTIVITY_KEY, 12)).isFinishing());
    }
}
