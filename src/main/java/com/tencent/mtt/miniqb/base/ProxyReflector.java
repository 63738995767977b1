package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.util.Log;

import com.tencent.mtt.miniqb.log.Logger2;

import java.lang.reflect.Method;

/**
 * Loads core classes by name through a class loader and calls their static getInstance methods.
 * Each getter returns null when no loader was given or the call fails.
 */
public class ProxyReflector
{
  /**
   * Static, so each new instance replaces the loader used by all instances.
   */
  private static ClassLoader classLoader;
  private final String coreClipboardClass = "com.tencent.tbs.core.partner.clipboard.ClipboardMangerAdapter";
  private final String coreX5AdapterClass = "com.tencent.tbs.core.webkit.adapter.X5WebViewAdapter";
  private String downloadProxyClass = "com.tencent.tbs.common.download.qb.QBDownloadProxy";
  private boolean initialized = false;
  private String miniQBProxyClass = "com.tencent.tbs.miniqb.TbsMiniQBProxy";
  private final String partnerMiniQBProxyClass = "com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBProxy";
  private String webCoreProxyClass;
  private String x5AdapterClass;
  private String webSettingsExtensionClass;
  private String statManagerClass;
  private String commonBaseClass;
  private final String serviceFactoryClass;
  private String getInstanceMethodName;
  private final String getServiceMethodName;
  private String clipboardAdapterClass;
  private String webViewListClass;
  private String smttServiceProxyClass;

  static
  {
    classLoader = null;
  }

  public ProxyReflector(ClassLoader paramClassLoader)
  {
    this.webCoreProxyClass = "com.tencent.tbs.tbsshell.WebCoreProxy";
    this.x5AdapterClass = "com.tencent.smtt.webkit.adapter.X5WebViewAdapter";
    this.webSettingsExtensionClass = "com.tencent.smtt.webkit.WebSettingsExtension";
    this.statManagerClass = "com.tencent.tbs.common.stat.TBSStatManager";
    this.commonBaseClass = "com.tencent.tbs.TbsCommonBase";
    this.serviceFactoryClass = "com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBServiceFactory";
    this.getInstanceMethodName = "getInstance";
    this.getServiceMethodName = "getTbsMiniQBService";
    this.clipboardAdapterClass = "com.tencent.smtt.webkit.adapter.ClipboardMangerAdapter";
    this.webViewListClass = "com.tencent.smtt.webkit.WebViewList";
    this.smttServiceProxyClass = "com.tencent.smtt.webkit.service.SmttServiceProxy";
    classLoader = paramClassLoader;
  }

  public Object getCommonBase(byte paramByte)
  {
    Object localObject = null;
    if (classLoader != null)
    {
      Class[] arrayOfClass = new Class[1];
      arrayOfClass[0] = Byte.TYPE;
      // The byte argument is not passed on; getInstance is called without arguments.
      localObject = invokeStatic(this.commonBaseClass, this.getInstanceMethodName, null, (Object[]) null);
    }
    return localObject;
  }

  public Object getDownloadInstance()
  {
    Object localObject = null;
    if (classLoader != null)
      localObject = invokeStatic(this.downloadProxyClass, this.getInstanceMethodName, null, new Object[0]);
    return localObject;
  }

  public Object getStatInstance()
  {
    Object localObject = null;
    if (classLoader != null)
      localObject = invokeStatic(this.statManagerClass, this.getInstanceMethodName, null, new Object[0]);
    return localObject;
  }

  // Invokes a static method of a class loaded through the core class loader; returns null on failure.
  @SuppressLint({"NewApi"})
  public Object invokeStatic(String paramString1, String paramString2, Class<?>[] paramArrayOfClass, Object... paramArrayOfObject)
  {
    Object localObject = null;
    try
    {
      // getMethod finds only public methods, including inherited ones; a null type array means no
      // parameters.
      Method localMethod = classLoader.loadClass(paramString1).getMethod(paramString2, paramArrayOfClass);
      // Needed to invoke a public method declared on a non-public class.
      localMethod.setAccessible(true);
      // A null receiver works only for static methods; an instance method fails and is reported
      // below.
      localObject = localMethod.invoke(null, paramArrayOfObject);
    }
    catch (Throwable localThrowable)
    {
      // Catching Throwable also covers class-loading and linkage errors, so callers only ever see
      // null on failure.
      Logger2.reportError(getClass().getSimpleName() + "'" + paramString1 + "' invoke method '" + paramString2 + "' failed" + localThrowable);
      Log.e(getClass().getSimpleName(), "'" + paramString1 + "' invoke static method '" + paramString2 + "' failed", localThrowable);
    }
    return localObject;
  }
}
