/*
 * Forwards download, install and status calls to a download proxy object taken from AppCore,
 * invoking its methods by name through reflection. The proxy's init methods wrap caller listeners
 * and URL providers. Each wrapper is cached per caller object, so later register, unregister and
 * start calls give the proxy the same wrapper. Every call goes through invokeProxyMethod, which
 * returns null when the proxy is absent. Status queries then fall back to false or 0, and start
 * calls to -5. The proxy is read only once, when the singleton is created.
 */
package com.tencent.mtt.miniqb.download.business.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tbscommonbasemodule.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.miniqb.base.AppCore;

import java.util.HashMap;
import java.util.Map;

public class QBDownloadManager {
    
    /**
     * Set once in the constructor and never refreshed. If it was null then, every forwarded call
     * only logs and yields null.
     */
    private Object                mQBDownloadProxyInstance; 
    private static QBDownloadManager mInstance = null;
    /**
     * Each map ties a caller object to its proxy-side wrapper. Lookup uses the caller's equals and
     * hashCode, and each map is locked on itself whenever it is read or changed.
     */
    private Map<DownloadListener, Object> downloadListenerMap = new HashMap<DownloadListener ,Object>();
    private Map<InstallListener, Object> installListenerMap = new HashMap<InstallListener ,Object>();
    private Map<UrlProvider, Object> urlProviderMap = new HashMap<UrlProvider, Object>();

    private QBDownloadManager() {
        mQBDownloadProxyInstance = AppCore.getInstance().getDownloadProxy(); 
    }
    
    /**
     * The method is synchronized, so concurrent first calls create one instance and fetch the
     * proxy only once.
     */
    public synchronized static QBDownloadManager getInstance(){
        if (mInstance == null){
            mInstance  = new QBDownloadManager();
        }
        return mInstance;
    }
    
    /**
     * Creates the wrapper on first use and caches it. The lock is held across the reflective call,
     * so two threads cannot build two wrappers for one listener. A null result is stored too, but
     * get then returns null, so creation is retried on each call until the proxy returns a
     * wrapper.
     */
    private Object getDownloadListenerProxy (DownloadListener downloadListener) {
        synchronized (downloadListenerMap)
        {
            Object listenerProxy = downloadListenerMap.get(downloadListener);
            if (listenerProxy == null)
            {            
                listenerProxy = invokeProxyMethod("initQbDownloadListener", new Class[]{Object.class}, new Object[]{ downloadListener });
                downloadListenerMap.put(downloadListener, listenerProxy);
            }
            return listenerProxy;
        }
    }
    /**
     * Same lazy create-and-cache rule as getDownloadListenerProxy, applied to install listeners.
     */
    private Object getInstallListenerProxy (InstallListener installListener) {
        synchronized (installListenerMap) {
            Object installProxy = installListenerMap.get(installListener);
            if (installProxy == null)
            {            
                installProxy = invokeProxyMethod("initQbInstallListener", new Class[]{Object.class}, new Object[]{ installListener });
                installListenerMap.put(installListener, installProxy);
            }
            return installProxy;
        }
    } 
    /**
     * Same rule for URL providers; the wrapper's runtime class later serves as a reflective
     * parameter type.
     */
    private Object getUrlProviderProxy (UrlProvider downloadUrlProvider) {
        synchronized (urlProviderMap)
        {
            Object downloadUrlProviderProxy = urlProviderMap.get(downloadUrlProvider);
            if (downloadUrlProviderProxy == null)
            {
                downloadUrlProviderProxy = invokeProxyMethod("initCurrentUrlProvider", new Class[]{Object.class}, new Object[]{ downloadUrlProvider });
                urlProviderMap.put(downloadUrlProvider, downloadUrlProviderProxy);
            }
            return downloadUrlProviderProxy;
        }
    } 
    
    /**
     * first register then you can receive (ALL) downloadListener callbacks.
     * @param downloadListener
     */ 
    public void registerDownloadListener(DownloadListener downloadListener)
    {
        Object proxyInstance = getDownloadListenerProxy(downloadListener);
        // The wrapper's runtime class is the reflective parameter type; there is no wrapper while
        // the proxy is absent, and then nothing is done.
        if (proxyInstance == null)
            return;
        invokeProxyMethod("registerQBDownloadListener", new Class[]{proxyInstance.getClass()}, new Object[]{proxyInstance});
    } 
    
    public void unregisterDownloadListener(DownloadListener downloadListener)
    {
        // The wrapper is fetched before the cache entry is removed, so the proxy can still be
        // given it. For a listener never seen before, this creates a wrapper just for this call.
        Object proxyInstance = getDownloadListenerProxy(downloadListener);
        synchronized (downloadListenerMap) {
            downloadListenerMap.remove(downloadListener);
        }
        if (proxyInstance == null)
            return;
        invokeProxyMethod("unregisterQBDownloadListener", new Class[]{proxyInstance.getClass()}, new Object[]{proxyInstance});
    }
    
    /**
     * first register then you can receive installListener callbacks.
     * @param installListener
     */ 
    public void registerInstallListener(InstallListener installListener)
    {
        // Mirrors registerDownloadListener: the cached wrapper is passed, with its own runtime
        // class as the parameter type.
        Object proxyInstance = getInstallListenerProxy(installListener);
        if (proxyInstance == null)
            return;
        invokeProxyMethod("registerQBInstallListener", new Class[]{proxyInstance.getClass()}, new Object[]{proxyInstance});
    }
    
    public void unregisterInstallListener(InstallListener installListener)
    {
        Object proxyInstance = getInstallListenerProxy(installListener);
        synchronized (installListenerMap) {
            installListenerMap.remove(installListener);
        }
        if (proxyInstance == null)
            return;
        invokeProxyMethod("unregisterQBInstallListener", new Class[]{proxyInstance.getClass()}, new Object[]{proxyInstance});
    }
    
    /**
     * Yields false when the proxy is absent or returns anything other than a Boolean.
     */
    public synchronized boolean isDownloaded(){
        boolean bDownloaded = false;
        Object downloaded = invokeProxyMethod("isQBDownloaded", null); 
        if (downloaded != null && downloaded instanceof Boolean) {
            bDownloaded = (((Boolean)downloaded).booleanValue());
        }
        return bDownloaded;
    }
    
    public synchronized boolean isDownloading(){
        boolean bDownloading = false;
        Object downloading = invokeProxyMethod("isQBDownloading", null); 
        if (downloading != null && downloading instanceof Boolean) {
            bDownloading = (((Boolean)downloading).booleanValue());
        }
        return bDownloading;
    }
    
    /**
     * Not synchronized, unlike the two flags above; yields 0 when the proxy is absent or the
     * result is not an Integer.
     */
    public int getDownloadProgress()
    {
        int progress = 0;
        Object rs = invokeProxyMethod("getQBDownloadProgress", null); 
        if (rs != null && rs instanceof Integer) {
            progress = ((Integer)rs).intValue();
        }
        return progress;
    }

    /**
     * Each startDownload overload first unregisters the listener's wrapper from the proxy, then
     * passes that same wrapper directly with the download. -5 is returned both when no wrapper
     * exists and when the proxy's result is not an Integer.
     */
    public int startDownload(Context context, 
                              String baseUrl, String patchUrl,
                              String baseTempPath, DownloadListener downloadListener,
                              Bundle extraData)
    {        
        Object proxyInstance = getDownloadListenerProxy(downloadListener);
        if (proxyInstance == null)
            return -5;
        invokeProxyMethod("unregisterQBDownloadListener",  new Class[]{proxyInstance.getClass()}, new Object[] {proxyInstance});

        int ret = -5; 
        Object rs = invokeProxyMethod("startDownload",
                                      new Class[]{Context.class, String.class, String.class, 
                                                  String.class, proxyInstance.getClass(), Bundle.class}, 
                                      new Object[]{context, baseUrl, patchUrl, baseTempPath, proxyInstance, extraData}); 
        if (rs != null && rs instanceof Integer) {
            ret = ((Integer)rs).intValue();
        }
        return ret;
    }

    public int startDownload(Context context, 
                              String baseUrl, String patchUrl,
                              String baseTempPath, DownloadListener downloadListener,
                              UrlProvider downloadUrlProvider, Bundle extraData)
    {
        
        Object proxyInstance = getDownloadListenerProxy(downloadListener);
        if (proxyInstance == null)
            return -5;
        invokeProxyMethod("unregisterQBDownloadListener",  new Class[]{proxyInstance.getClass()}, new Object[] {proxyInstance});
        int ret = -5; 
        // getClass is called on this wrapper to build the parameter types, so this overload needs
        // the proxy to supply a provider wrapper.
        Object downloadUrlProviderProxy = getUrlProviderProxy(downloadUrlProvider); 
        Object rs = invokeProxyMethod("startDownload",
                                      new Class[]{Context.class, String.class,
                                                  String.class,  String.class,  
                                                  proxyInstance.getClass(),  downloadUrlProviderProxy.getClass(), 
                                                  Bundle.class}, 
                                      new Object[]{context, baseUrl, patchUrl,
                                                   baseTempPath, proxyInstance, downloadUrlProviderProxy,
                                                   extraData}); 
        if (rs != null && rs instanceof Integer) {
            ret = ((Integer)rs).intValue();
        }
        return ret;
    }

    public int startDownload(Context context, 
                              String baseUrl, String patchUrl,
                              String baseTempPath, DownloadListener downloadListener,
                              InstallListener installListener, Bundle extraData)
    { 
        Object selfProxyInstance = getDownloadListenerProxy(downloadListener);
        if (selfProxyInstance == null)
            return -5;
        invokeProxyMethod("unregisterQBDownloadListener",  new Class[]{selfProxyInstance.getClass()}, new Object[] {selfProxyInstance});
        int ret = -5; 
        // Same pattern, with the install listener's wrapper class as the sixth parameter type.
        Object installProxyInstance = getInstallListenerProxy(installListener); 
        Object rs = invokeProxyMethod("startDownload",
                                      new Class[]{Context.class, String.class,
                                                  String.class,  String.class,  
                                                  selfProxyInstance.getClass(),  installProxyInstance.getClass(), 
                                                  Bundle.class}, 
                                      new Object[]{context, baseUrl, patchUrl,
                                                   baseTempPath, selfProxyInstance, installProxyInstance,
                                                   extraData}); 
        if (rs != null && rs instanceof Integer) {
            ret = ((Integer)rs).intValue();
        }
        return ret;
    }
    
    public int startDownload(Context context, 
                              String baseUrl, String patchUrl,
                              String baseTempPath, DownloadListener downloadListener,
                               Intent installIntent, Bundle extraData)
    { 
        Object selfProxyInstance = getDownloadListenerProxy(downloadListener);
        if (selfProxyInstance == null)
            return -5;
        invokeProxyMethod("unregisterQBDownloadListener",  new Class[]{selfProxyInstance.getClass()}, new Object[] {selfProxyInstance});
        int ret = -5; 
        // The Intent is passed as it is, with Intent.class as its type, so no wrapper is needed
        // for it.
        Object rs = invokeProxyMethod("startDownload",
                                      new Class[]{Context.class, String.class,
                                                  String.class,  String.class,  
                                                  selfProxyInstance.getClass(),  Intent.class, 
                                                  Bundle.class}, 
                                      new Object[]{context, baseUrl, patchUrl,
                                                   baseTempPath, selfProxyInstance, installIntent,
                                                   extraData}); 
        if (rs != null && rs instanceof Integer) {
            ret = ((Integer)rs).intValue();
        }
        return ret;
    }
    
    /**
     * Any result of the proxy's installDownloadFile is discarded; when the proxy is absent, only a
     * log line is written.
     */
    public void installFile(Context context, String baseTempPath, String baseRelativePath, Bundle extraData)
    { 
        invokeProxyMethod("installDownloadFile",
                          new Class[]{Context.class, String.class, 
                                      String.class, Bundle.class}, 
                          new Object[]{context, baseTempPath, 
                                       baseRelativePath, extraData}); 
    }
    
    /**
     * Returns quietly when no provider wrapper can be obtained; otherwise it calls the
     * installDownloadFile variant that takes the wrapper's class.
     */
    public void installFileWithUrlProvider(Context context, String baseTempPath, String baseRelativePath, 
                                           UrlProvider downloadUrlProvider, Bundle extraData)
    { 
        Object downloadUrlProviderProxy = getUrlProviderProxy(downloadUrlProvider);                                               
        if (downloadUrlProviderProxy == null)
            return;
        invokeProxyMethod("installDownloadFile",
                          new Class[]{Context.class, String.class, 
                                      String.class, downloadUrlProviderProxy.getClass(),
                                      Bundle.class}, 
                          new Object[]{context, baseTempPath, 
                                       baseRelativePath, downloadUrlProviderProxy, extraData}); 
    }

    /**
     * The three installDownloadFile variants share one name and differ only in parameter types,
     * which is how reflection picks among them.
     */
    public void installFileWithIntent(Context context, String baseTempPath, String baseRelativePath, 
                                      Intent installIntent, Bundle extraData)
    { 
        invokeProxyMethod("installDownloadFile",
                          new Class[]{Context.class, String.class, 
                                      String.class, Intent.class, Bundle.class}, 
                          new Object[]{context, baseTempPath, 
                                       baseRelativePath, installIntent, extraData}); 
    }
    
    /**
     * clear the file in qb's download directory.
     */ 
    public void clearDownloadFile()
    { 
        // Passes no parameter types and no arguments.
        invokeProxyMethod("clearDownloadFile", null); 
    }

    
    /**
     * Single gateway to the proxy. An empty name or a missing proxy skips the call and returns
     * null. Otherwise the result of ReflectionUtils.invokeInstance is returned and logged, with a
     * null result logged as failed. Callers that pass only a name and null types get args as an
     * empty array.
     */
    private Object invokeProxyMethod(String methodName, 
                                     Class<?>[] parameterTypes,
                                     Object... args)
    {   
        Object retObj = null;
        if (!TextUtils.isEmpty(methodName))
        {
            if (null != mQBDownloadProxyInstance)
            {
                retObj = ReflectionUtils.invokeInstance(mQBDownloadProxyInstance, methodName, parameterTypes, args);
                com.tencent.mtt.miniqb.log.Logger2.log('m', 2000, "invokeQBDownloadProxy called, invoke: %s, result:%s", new Object[]{methodName, null == retObj ? "failed" : "success"});                                        
                Log.d("QBDownloadManager", "invokeQBDownloadProxy called, invoke " + methodName);
            }
            else
            {
                com.tencent.mtt.miniqb.log.Logger2.log('m', 2000, "invokeQBDownloadProxy called, but mQBDownloadProxyInstance is still null, methodName = %s ", new Object[]{methodName});
                Log.d("QBDownloadManager", "invokeQBDownloadProxy called, but mQBDownloadProxyInstance is still null, methodName = " + methodName);
            }
        }
        return retObj;
    }

}
