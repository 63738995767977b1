package com.tencent.mtt.browser.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.mtt.miniqb.base.AppCore;

import java.util.ArrayList;

/**
 * One receiver on the app context for the phone-state, headset-plug and media-button broadcasts.
 * It is registered while at least one observer is added, and hands each Intent to every observer.
 */
public class AppBroadcastReceiver extends BroadcastReceiver
{
  private static AppBroadcastReceiver instance = null;
  private final ArrayList<AppBroadcastObserver> observers = new ArrayList<>();
  private Context registeredContext = null;

  public static synchronized AppBroadcastReceiver getInstance()
  {
    if (instance == null) {
      instance = new AppBroadcastReceiver();
    }
    return instance;
  }

  public synchronized void addBroadcastObserver(AppBroadcastObserver observer)
  {
    if ((observer == null) || (this.observers.contains(observer))) {
      return;
    }
    this.observers.add(observer);
    Context context = AppCore.getInstance().getAppContext();
    if ((this.registeredContext == null) && (context != null))
    {
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.intent.action.PHONE_STATE");
      filter.addAction(Intent.ACTION_HEADSET_PLUG);
      filter.addAction(Intent.ACTION_MEDIA_BUTTON);
      // Media-button intents come from other apps, so the receiver is exported (a flag from API 33).
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
      } else {
        context.registerReceiver(this, filter);
      }
      this.registeredContext = context;
    }
  }

  public synchronized void removeBroadcastObserver(AppBroadcastObserver observer)
  {
    this.observers.remove(observer);
    if ((this.observers.isEmpty()) && (this.registeredContext != null))
    {
      this.registeredContext.unregisterReceiver(this);
      this.registeredContext = null;
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    ArrayList<AppBroadcastObserver> current;
    synchronized (this) {
      current = new ArrayList<>(this.observers);
    }
    for (AppBroadcastObserver observer : current) {
      observer.onBroadcastReceiver(intent);
    }
  }
}
