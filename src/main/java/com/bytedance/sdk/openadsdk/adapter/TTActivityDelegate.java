/*
 * An abstract base with one no-op hook per activity callback and the bound activity in a protected
 * field; a subclass overrides only the callbacks its screen needs and reaches the activity through
 * that field.
 */
package com.bytedance.sdk.openadsdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * What an ad screen does inside TTStandardActivity. The activity is bound through setThat before
 * onCreate; every hook does nothing by default and the boolean ones leave the event unhandled.
 */
public abstract class TTActivityDelegate {

  /**
   * Null until setThat runs, so a hook called before binding must not use it.
   */
  protected Activity that;

  /**
   * A later call replaces the earlier activity; nothing is released or notified.
   */
  public void setThat(Activity activity) {
    that = activity;
  }

  public void onCreate(Bundle savedInstanceState) {
  }

  public void onStart() {
  }

  public void onRestart() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onDestroy() {
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  public void onWindowFocusChanged(boolean hasFocus) {
  }

  public void onNewIntent(Intent intent) {
  }

  public void onConfigurationChanged(Configuration newConfig) {
  }

  public void onSaveInstanceState(Bundle outState) {
  }

  public void onRestoreInstanceState(Bundle savedInstanceState) {
  }

  public boolean onBackPressed() {
    return false;
  }

  public void onAttachedToWindow() {
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }

  public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
  }

  public boolean onTouchEvent(MotionEvent event) {
    return false;
  }

  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return false;
  }

  /**
   * The default answers null for every requested type, so a caller must handle a property the
   * subclass does not provide.
   */
  public <T> T getProperty(Class<T> clazz) {
    return null;
  }
}
