/*
 * Reaches classes of the core package by name through a class loader and calls their static
 * getInstance methods by reflection. Each getter returns null when no loader was given or when the
 * call fails. Failures are logged and reported, not thrown. The loader field is static, so each
 * new instance replaces the loader that all instances use.
 */
package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.util.Log;

import com.tencent.mtt.miniqb.log.Logger2;

import java.lang.reflect.Method;

public class ProxyReflector
{
  /**
   * Static and set by every constructor, so the most recently built ProxyReflector decides the
   * loader for all of them.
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

  public ProxyReflector(ClassLoader loader)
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
    classLoader = loader;
  }

  public Object getCommonBase(byte serviceType)
  {
    Object result = null;
    if (classLoader != null)
    {
      // The byte argument is not passed on; getInstance is called without arguments.
      result = invokeStatic(this.commonBaseClass, this.getInstanceMethodName, null, (Object[]) null);
    }
    return result;
  }

  public Object getDownloadInstance()
  {
    Object result = null;
    if (classLoader != null)
      result = invokeStatic(this.downloadProxyClass, this.getInstanceMethodName, null, new Object[0]);
    return result;
  }

  public Object getStatInstance()
  {
    Object result = null;
    if (classLoader != null)
      result = invokeStatic(this.statManagerClass, this.getInstanceMethodName, null, new Object[0]);
    return result;
  }

  // Invokes a static method of a class loaded through the core class loader; returns null on failure.
  @SuppressLint({"NewApi"})
  public Object invokeStatic(String className, String methodName, Class<?>[] paramTypes, Object... args)
  {
    Object result = null;
    try
    {
      // A null paramTypes finds the method with no parameters. getMethod finds public methods
      // only, inherited ones included.
      Method method = classLoader.loadClass(className).getMethod(methodName, paramTypes);
      method.setAccessible(true);
      // The receiver is null, which fits a static method; an instance method throws here, and the
      // result is null.
      result = method.invoke(null, args);
    }
    catch (Throwable t)
    {
      // Throwable is caught, so class-loading errors such as NoClassDefFoundError also end in null
      // rather than leaving this method.
      Logger2.reportError(getClass().getSimpleName() + "'" + className + "' invoke method '" + methodName + "' failed" + t);
      Log.e(getClass().getSimpleName(), "'" + className + "' invoke static method '" + methodName + "' failed", t);
    }
    return result;
  }
}
