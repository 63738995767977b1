/*
 * Builds and shows an update dialog whose action button picks one of three paths: it calls
 * DpUtils.launch when the InstallHelper reports an install, installs a prepared silent package, or
 * starts a download. Usage stats are recorded along the way. The two public show methods replace a
 * missing InstallHelper with a new one and pass everything to buildUpdateDialog. That method
 * configures the MidpageBlockDialog and wires its buttons to handleSilentInstall. With
 * silentInstall set, a ready silent package is installed at once without showing the dialog, and
 * on Wi-Fi the same install-or-download path is posted to run after the dialog is shown.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.tbscommonbasemodule.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.base.AppCore;
import com.tencent.mtt.miniqb.base.ui.MidPageHelper;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.basemodule.stat.StatCollector;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.MidpageBlockDialog;
import com.tencent.mtt.miniqb.download.business.core.DownloadListener;
import com.tencent.mtt.miniqb.download.business.core.DownloadManager;
import com.tencent.mtt.miniqb.download.business.core.InstallHelper;
import com.tencent.mtt.miniqb.download.business.core.InstallListener;
import com.tencent.mtt.miniqb.download.business.core.UrlProvider;
import com.tencent.mtt.miniqb.log.Logger2;
import com.tencent.mtt.miniqb.util.DpUtils;

public class DownloadPopupManager {
    /**
     * Lazily created in getInstance; the class keeps no other state, so this one object serves
     * every caller.
     */
    static DownloadPopupManager   instance     = null;             // 单例类
    
    /**   
     * 获取单例<br/>
     *    
     * @return {@link DownloadPopupManager}
     */
    public static synchronized DownloadPopupManager getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (null == instance) {
            instance = new DownloadPopupManager();
        }
        return instance;
    }
    
    /**
     * Returns a listener that only records stats: the start key when a download begins and the
     * success key when it finishes. A null or empty key skips that stat, and progress, pause,
     * resume and failure events do nothing.
     */
    DownloadListener createDownloadListener(final String downloadStartStatKey, final String downloadSuccessStatKey)
    {
        return new DownloadListener() {

            public void onDownloadStart(boolean isSilent) {

                if (!TextUtils.isEmpty(downloadStartStatKey)) {
                    StatCollector.getInstance().addStat(downloadStartStatKey);
                }
            }


            public void onDownloadProgress(boolean isSilent, int progress) {

            }

            public void onDownloadPause(boolean isSilent, int progress) {

            }

            public void onDownloadResume(boolean isSilent, int progress) {

            }

            public void onDownloadSucess(boolean isSilent, String filePath, Bundle extraData) {
                if (!TextUtils.isEmpty(downloadSuccessStatKey)) {
                    StatCollector.getInstance().addStat(downloadSuccessStatKey);
                }
            }

            public void onDownloadFailed(boolean isSilent, Bundle extraData) {


            }

        };
    }

    
    /**
     * Runs the action chosen by the helper's state, checked in this order: isInstalled leads to
     * DpUtils.launch, a ready silent package is installed, and otherwise a download starts. The
     * dialog is dismissed in the first two cases only, so it stays up while a download runs. A
     * non-empty statCodes is recorded before any branch.
     */
    private void handleSilentInstall(final String baseTempPath, final String baseRelativePath, final String statCodes,
                                     final Bundle extraData, final UrlProvider downloadUrlProvider,
                                     final MidpageBlockDialog dialog, final InstallHelper installHelper, final InstallListener installListener)
    {
        if (!TextUtils.isEmpty(statCodes)) {
            StatCollector.getInstance().addStat(statCodes);
        }

         if (installHelper.isInstalled()) 
        { 
            dialog.dismiss();
            DpUtils.launch(AppCore.getInstance().getAppContext());

        }
        else if (installHelper.hasSilentPackage()) 
        {
            dialog.dismiss();
            // Bundle.getString gives null for an absent id, and string concatenation then yields a
            // key such as "AWTQB119_null".
            if (null != extraData) {
                String functionId = extraData.getString("param_key_functionid");
                StatCollector.getInstance().addStat("AWTQB119_" + functionId);
            }
            
            try 
            {
                Logger2.log('m', 2000, "slient package exist and call install", new Object[0]);                                        
                // The listener is set before install is called, so the helper already holds it
                // when installation begins.
                installHelper.setInstallListener(installListener);
                installHelper.install(AppCore.getInstance().getAppContext(), baseTempPath, baseRelativePath, extraData);
            } catch (NullPointerException ne) {
                if (null != ne.getStackTrace()) {
                    Logger2.logError(Log.getStackTraceString(ne));
                }
            }                        
        }
        else
        {
            if (null != extraData) {
                String functionId = extraData.getString("param_key_functionid");
                StatCollector.getInstance().addStat("AWTQB120_" + functionId);
            }
            
            try 
            {
                Logger2.log('m', 2000, "slient package does not exist and call download", new Object[0]);                                        
                // Without extraData there are no stat keys to read, so no listener is built and
                // null is passed to startDownload.
                DownloadListener downloadListener = null;
                if (extraData != null) {
                    String downloadStartStatKey = extraData.getString("stat_downloadStart");
                    String downloadSuccessStatKey = extraData.getString("stat_downloadSuccess");
                    downloadListener = createDownloadListener(downloadStartStatKey, downloadSuccessStatKey);
                }
                installHelper.startDownload(AppCore.getInstance().getAppContext(), baseTempPath, baseRelativePath, "", downloadListener, installListener, extraData);

            } catch (NullPointerException ne) {
                if (null != ne.getStackTrace()) {
                    Logger2.logError(Log.getStackTraceString(ne));
                }
            }                                        
        }
    }
    
    public MidpageBlockDialog showUpdateDialog(Context context, String topTitle, String bodyTitle, String actionStr, Drawable topDrawable,
                                               boolean showFlowTip, boolean showCancel, String baseTempPath, String baseRelativePath,
                                               String statCodes, Bundle extraData, UrlProvider downloadUrlProvider, InstallListener installListener,
                                               boolean silentInstall, InstallHelper installHelper)
    {

        // A null helper is replaced so the dialog code can call it without checks; callbackName is
        // passed as null, so no callback name is set.
        installHelper = (null == installHelper) ? new InstallHelper() : installHelper;        
        return showUpdateDialogWithTitle(context, topTitle, bodyTitle, actionStr, topDrawable,
                                                                              showFlowTip, showCancel, baseTempPath, baseRelativePath, 
                                                                              statCodes, extraData, downloadUrlProvider, installListener, 
                                                                              silentInstall, null, installHelper);

    }

    
    public MidpageBlockDialog showUpdateDialogWithTitle(Context context, String topTitle, String bodyTitle, String actionStr, Drawable topDrawable,
                                                        boolean showFlowTip, boolean showCancel, String baseTempPath, String baseRelativePath,
                                                        String statCodes, Bundle extraData, UrlProvider downloadUrlProvider, InstallListener installListener,
                                                        boolean silentInstall, String callbackName, InstallHelper installHelper)
    {

        // Same defaulting as showUpdateDialog, since callers can enter here directly.
        installHelper = (null == installHelper) ? new InstallHelper() : installHelper;        
        return buildUpdateDialog(context, topTitle, bodyTitle, actionStr, topDrawable,
                                                      showFlowTip, showCancel, baseTempPath, baseRelativePath, 
                                                      statCodes, extraData, downloadUrlProvider, installListener, 
                                                      silentInstall, callbackName, installHelper);

    }

    MidpageBlockDialog buildUpdateDialog(Context context, String topTitle, String bodyTitle, String actionStr, Drawable topDrawable,
                                         boolean showFlowTip, boolean showCancel, final String baseTempPath, final String baseRelativePath,
                                         final String statCodes, final Bundle extraData, final UrlProvider downloadUrlProvider, final InstallListener installListener,
                                         boolean silentInstall, String callbackName, final InstallHelper installHelper)
    {

        // Without a context no dialog is built and no stats are recorded, so callers must handle a
        // null result.
        if (null == context) {
            return null;
        }

        final MidpageBlockDialog dialog = new MidpageBlockDialog(context, ResourceManager.getDialogTheme());
        if (!TextUtils.isEmpty(callbackName)) {
            dialog.setCallbackName(callbackName);
        }
        dialog.setParams(extraData);

        // The title is centered when there is no banner and left-aligned next to one.
        if (topDrawable == null) {
            dialog.setTitle(topTitle, Gravity.CENTER);            
        }
        else {
            dialog.setTitle(topTitle, Gravity.LEFT);      
        }

        if (topDrawable != null) {
            dialog.setBannerDrawable(topDrawable);
        }
        
        if(!TextUtils.isEmpty(bodyTitle)) 
        {
            // The message is left-aligned only when a banner and a non-empty title are both
            // present. For example, a banner with an empty title still centers the message. An
            // empty bodyTitle sets no message at all.
            if (topDrawable != null && !TextUtils.isEmpty(topTitle)) {
                dialog.setMessage(bodyTitle, Gravity.LEFT);
            }
            else {
                dialog.setMessage(bodyTitle, Gravity.CENTER);
            }
        }
        
        // With false, showCancelButton is not called at all.
        if (showCancel) {
            dialog.showCancelButton(showCancel);            
        }

        // The mobile-data tip appears only when the caller asks for it and the device is connected
        // but not on Wi-Fi.
        if (showFlowTip && Apn.isNetworkConnected() && !Apn.isWifiMode()) {
            dialog.setTipText("当前处于移动数据网络");
        }

        if(!TextUtils.isEmpty(actionStr)){
            // While a download runs and the shared DownloadManager is not paused, the button shows
            // an in-progress label instead of actionStr. An empty actionStr leaves the button text
            // untouched.
            if(installHelper.isDownloading() && !DownloadManager.getInstance().isPaused()){
                dialog.setActionText("升级中...");
            } else {
                dialog.setActionText(actionStr);
            }
        }
        
        // The click runs the same install-or-download path as the automatic case, then records the
        // click stat with the function id.
        dialog.setActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger2.log('m', 2000, "onclick update button", new Object[0]);                                        
                    handleSilentInstall(baseTempPath, baseRelativePath, statCodes, 
                                        extraData, downloadUrlProvider,
                                        dialog, installHelper, installListener);
                    if (null != extraData) {
                        String functionId = extraData.getString("param_key_functionid");
                        StatCollector.getInstance().addStat("AWTQB116_" + functionId);
                    }
                }
            });

        // Closing dismisses the dialog and records its own stat; it starts no install or download.
        dialog.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (null != extraData) {
                        String functionId = extraData.getString("param_key_functionid");
                        StatCollector.getInstance().addStat("AWTQB117_" + functionId);
                    }
                }
            });
        
        // Keeps the callbackName set above only while MidPageHelper can show the mid page, and
        // clears it otherwise. A NullPointerException here keeps the earlier name.
        try {
            dialog.setCallbackName(MidPageHelper.getInstance().canShow() ? callbackName : null);
        } catch (NullPointerException ne) {
            
        }

        // Recorded once for every built dialog, whether it is shown below or silently installed
        // without being shown.
        if (null != extraData) {
            String functionId = extraData.getString("param_key_functionid");
            StatCollector.getInstance().addStat("AWTQB135_" + functionId);
        }
        
        // With a silent package ready, installation starts immediately and the dialog is returned
        // without ever being shown.
        if (silentInstall && installHelper.hasSilentPackage()) 
        {
            if (null != extraData) {
                String functionId = extraData.getString("param_key_functionid");
                StatCollector.getInstance().addStat("AWTQB119_" + functionId);
            }
            
            try 
            {
                Logger2.log('m', 2000, "slient package exist and call install and auto", new Object[0]);                                        
                installHelper.setInstallListener(installListener);
                installHelper.install(AppCore.getInstance().getAppContext(), baseTempPath, baseRelativePath, extraData);
            }
            catch (NullPointerException ne) {
                if (null != ne.getStackTrace()) {
                    Logger2.logError(Log.getStackTraceString(ne));
                }
            }                        
        }
        else
        {
            dialog.show();
            // Auto-start happens only on Wi-Fi. The task is posted rather than run inline, so it
            // runs on a later turn of the looper, after the dialog has been shown. new Handler()
            // binds to the calling thread's Looper, so this path needs a thread that has one, such
            // as the main thread.
            if (silentInstall && Apn.isNetworkConnected() && Apn.isWifiMode() )
            {
                Handler handler = new Handler();
                Runnable installTask = new Runnable() { 
                        public void run() {
                            handleSilentInstall(baseTempPath, baseRelativePath, statCodes,
                                                extraData, downloadUrlProvider,
                                                dialog, installHelper, installListener);
                        }
                    };
                
                handler.post(installTask);
            }
        }
        
        // The same dialog object is returned on every path past the null-context check.
        return dialog;
    }
}
