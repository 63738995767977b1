/*
 * Keeps one shared AppCore with the host application context and a ProxyReflector built on the
 * supplied class loader. init must run first: until then getAppContext returns null, and each
 * proxy getter returns null because no proxy exists yet.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;

import com.tencent.mtt.filereader.FileReaderEnv;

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
    Object result = null;
    if (this.proxy != null)
      result = this.proxy.getDownloadInstance();
    return result;
  }

  public Object getStatInstance()
  {
    Object result = null;
    if (this.proxy != null)
      result = this.proxy.getStatInstance();
    return result;
  }

  public Object getProxyService(byte serviceType)
  {
    Object result = null;
    if (this.proxy != null)
      result = this.proxy.getCommonBase(serviceType);
    return result;
  }

  public void init(Context context, ClassLoader classLoader, String installLocation)
  {
    // Only the first init builds the proxy, so later calls keep the first class loader. The
    // context and install location are still replaced on every call.
    if (this.proxy == null)
      this.proxy = new ProxyReflector(classLoader);
    this.appContext = context.getApplicationContext();
    FileReaderEnv.getInstance().init(this.appContext);
    this.installLocation = installLocation;
  }
}
