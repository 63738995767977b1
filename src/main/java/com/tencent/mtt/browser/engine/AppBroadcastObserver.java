package com.tencent.mtt.browser.engine;

import android.content.Intent;

/**
 * Hears the broadcasts that AppBroadcastReceiver takes while this observer is added.
 */
public interface AppBroadcastObserver
{
  void onBroadcastReceiver(Intent intent);
}
