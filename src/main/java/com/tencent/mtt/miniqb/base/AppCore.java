package com.tencent.mtt.miniqb.base;

import android.content.Context;

import com.tencent.mtt.filereader.FileReaderEnv;

/**
 * Process-wide holder of the application context and the reflection proxy; getters return null
 * until init runs.
 */
public class AppCore
{
  Context appContext;
  String installLocation;
  static AppCore instance = null;
  ProxyReflector proxy = null;

  public static synchronized AppCore getInstance()
  {
    if (instance == null)
      instance = new AppCore();
    return instance;
  }

  public Context getAppContext()
  {
    return this.appContext;
  }

  public Object getDownloadProxy()
  {
    Object localObject = null;
    if (this.proxy != null)
      localObject = this.proxy.getDownloadInstance();
    return localObject;
  }

  public Object getMiniQBInstance()
  {
    Object localObject = null;
    if (this.proxy != null)
      localObject = this.proxy.getStatInstance();
    return localObject;
  }

  public Object getProxyService(byte paramByte)
  {
    Object localObject = null;
    if (this.proxy != null)
      localObject = this.proxy.getCommonBase(paramByte);
    return localObject;
  }

  /**
   * The proxy is created only on the first call, so later class loaders are ignored. Context and
   * install location are overwritten each time.
   */
  public void init(Context paramContext, ClassLoader paramClassLoader, String paramString)
  {
    if (this.proxy == null)
      this.proxy = new ProxyReflector(paramClassLoader);
    this.appContext = paramContext.getApplicationContext();
    FileReaderEnv.getInstance().init(this.appContext);
    this.installLocation = paramString;
  }
}
