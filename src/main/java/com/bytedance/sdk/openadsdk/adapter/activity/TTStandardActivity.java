/*
 * A host activity with no behavior of its own. On creation it asks the ad manager for a
 * TTActivityDelegate matching the intent extras, hands itself to that delegate, and then forwards
 * each lifecycle, input and result callback to it. When the manager, the extras or the delegate is
 * missing, it logs and finishes. The delegate is its only state; it is set once in onCreate, and
 * every override checks it for null first.
 */
package com.bytedance.sdk.openadsdk.adapter.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.adapter.TTActivityDelegate;
import com.bytedance.sdk.openadsdk.api.e.AdLog;

public class TTStandardActivity extends Activity {
    /**
     * Null when creation failed; every override checks it before forwarding.
     */
    private TTActivityDelegate delegate;

    public static final String ACTIVITY_KEY = "tt_activity_key";
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        TTAdManager manager = TTAdSdk.getAdManager();
        if (manager != null && intent.getExtras() != null) {
            Bundle sdkMsg = intent.getExtras();
            // The extras bundle is passed on with the key written back explicitly, so the lookup
            // always sees an int under ACTIVITY_KEY, or -1 when the intent did not carry one.
            sdkMsg.putInt(ACTIVITY_KEY, intent.getIntExtra(ACTIVITY_KEY, -1));
            // Once found, the delegate gets the activity reference before super.onCreate and
            // before its own onCreate, so it can use this activity from its first callback.
            delegate = manager.getExtra(TTActivityDelegate.class, sdkMsg);
            //如果delegate不存在，直接关掉这个页面
            if (delegate != null) delegate.setThat(this);
            else {
                AdLog.d("TT_AD_SDK", "No delegate, extra: " + intent.getExtras().toString());
                finish();
            }
        } else {
            AdLog.d("TT_AD_SDK", "No AdManager, extra: " + intent.getExtras());
            finish();
        }
        // super.onCreate must run even after finish(), because Activity throws if a subclass skips
        // it; the delegate's onCreate follows, so it runs after the framework's own creation step.
        super.onCreate(savedInstanceState);
        if (delegate != null) delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // Each lifecycle forward calls the framework first and then the delegate.
        super.onStart();
        if (delegate != null) delegate.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate != null) delegate.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (delegate != null) delegate.onRestart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) delegate.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (delegate != null) delegate.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (delegate != null) delegate.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (delegate != null) delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (delegate != null) delegate.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (delegate != null) delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (delegate != null) delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // A delegate that returns true consumes the press. super runs only when a delegate exists
        // and returns false, so without a delegate back presses are ignored.
        if (delegate != null && !delegate.onBackPressed()) super.onBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (delegate != null) delegate.onAttachedToWindow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (delegate != null)
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        if (delegate != null) delegate.onWindowAttributesChanged(params);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (delegate != null) delegate.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit order lets the delegate handle the touch first, and super sees it only
        // if the delegate declines. With no delegate the event is reported unhandled and super is
        // skipped.
        if (delegate != null) return delegate.onTouchEvent(event) || super.onTouchEvent(event);
        else return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same order as onTouchEvent: the delegate first, super only if it declines, and false
        // with no delegate.
        if (delegate != null) return delegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode,
                event);
        else return false;
    }

    @Keep
    public <T> T getProperty(Class<T> clazz) {
        return delegate != null ? delegate.getProperty(clazz) : null;
    }
}
