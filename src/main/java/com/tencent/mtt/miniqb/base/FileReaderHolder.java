package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.mtt.filereader.FileReaderDialog;
import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.filereader.QBInstallChecker;
import com.tencent.mtt.miniqb.basemodule.stat.StatCollector;
import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.mtt.miniqb.basemodule.util.TraceUtil;
import com.tencent.mtt.miniqb.core.BootParam;
import com.tencent.mtt.miniqb.core.MiniQBManager;
import com.tencent.mtt.miniqb.download.business.core.QBDownloadManager;
import com.tencent.mtt.miniqb.log.Logger2;
import com.tencent.mtt.miniqb.util.DpUtils;
import com.tencent.mtt.sdk.api.FileCloseListener;
import com.tencent.mtt.sdk.api.FileReaderService;

/**
 * Opens a file in an embedded view or a dialog and relays events to the host listener. Every new
 * instance overwrites the shared static appContext.
 */
@SuppressLint({"NewApi"})
public class FileReaderHolder
  implements FileReaderService
{
  // Shared by all instances. The constructor replaces it, and openFile replaces it again with the
  // activity's application context.
  public static Context appContext = null;
  private ValueCallback<String> closeCallback = null;
  public FileReaderView fileReaderView = null;
  private String pendingPath = "";
  private long startTime = -1L;
  private BootParam bootParam = null;
  FileReaderService.Listener listener = null;

  private FileReaderHolder()
  {
    appContext = AppCore.getInstance().getAppContext();
  }

  // Always returns a fresh holder. Synchronized only serializes the constructor's write of
  // appContext.
  public static synchronized FileReaderHolder newInstance()
  {
    return new FileReaderHolder();
  }

  // True when the built-in reader handles the file. Otherwise true only if the QB guide is
  // enabled, QB is not installed and QB supports the file. A null context or an empty path gives
  // false.
  public static boolean canOpenFile(Context paramContext, String paramString)
  {
    boolean bool = true;
    if ((paramContext != null) && (!TextUtils.isEmpty(paramString)))
    {
      boolean canOpen = FileReaderView.canOpenFile(paramContext, paramString);
      LogUtil.log("minifile", "canOpenFile: " + canOpen + ", filePath: " + paramString + ", getFileExt: " + FileReaderView.getFileExt(paramString));
      if (!canOpen)
        StatCollector.getInstance().addStat("AHNG711_" + FileReaderView.getFileExt(paramString));
      if ((!canOpen) && ((!MiniQBPreferences.getInstance(paramContext).isQbGuideEnabled()) || (QBInstallChecker.getInstance().isQbInstalled()) || (!FileReaderView.isSupportedByQb(paramContext, paramString))))
        bool = false;
    }
    else
    {
      bool = false;
    }
    return bool;
  }

  // Same decision as canOpenFile, but the string itself is used as the extension in both the check
  // and the stat key.
  public static boolean canOpenFileExt(Context paramContext, String paramString)
  {
    boolean bool = false;
    if ((paramContext != null) && (!TextUtils.isEmpty(paramString)))
    {
      boolean canOpenExt = FileReaderView.canOpenFileExt(paramContext, paramString);
      LogUtil.log("minifile", "canOpenFileExt: " + canOpenExt + ", filePath: " + paramString);
      if (!canOpenExt)
        StatCollector.getInstance().addStat("AHNG711_" + paramString);
      if (!canOpenExt)
      {
        if ((MiniQBPreferences.getInstance(paramContext).isQbGuideEnabled()) && (!QBInstallChecker.getInstance().isQbInstalled()) && (FileReaderView.isSupportedByQb(paramContext, paramString)))
          bool = true;
      }
      else
      {
        bool = canOpenExt;
      }
    }
    return bool;
  }

  @Override
  public int openFileReader(Context paramContext, String paramString1, String paramString2, Bundle paramBundle, FrameLayout paramFrameLayout, ValueCallback<String> paramValueCallback)
  {
    return openFile(paramString1, paramContext, new BootParam(paramBundle, paramString1, paramString2), paramFrameLayout, paramValueCallback);
  }

  @Override
  public void closeFileReader()
  {
    closeView();
  }

  @Override
  public void setListener(Context paramContext, FileReaderService.Listener paramListener)
  {
    this.listener = paramListener;
  }

  // The host listener answers first by extension; only a false answer falls back to canOpenFile.
  public boolean canOpen(Context paramContext, String paramString)
  {
    return (queryListener(FileReaderView.getFileExt(paramString))) || (canOpenFile(paramContext, paramString));
  }

  // Idempotent: the view is destroyed once and the field cleared, so later calls only log.
  public void closeView()
  {
    String str1 = "null";
    if (this.fileReaderView != null)
      str1 = this.fileReaderView.toString();
    Log.e("FileReaderView", "closeFileReaderView: " + str1);
    if (this.fileReaderView != null)
    {
      this.fileReaderView.destroy();
      this.fileReaderView = null;
    }
  }

  // Sent as event 1; returns null when no listener is set.
  public Object notifyListener(Object paramObject)
  {
    Object localObject = null;
    if (this.listener != null)
      localObject = this.listener.onEvent(Integer.valueOf(1), paramObject);
    return localObject;
  }

  // Fires "fileReaderClosed" at most once per registered callback, then drops it so later closes
  // are silent.
  public void onFileClosed()
  {
    if (this.closeCallback != null)
    {
      this.closeCallback.onReceiveValue("fileReaderClosed");
      this.closeCallback = null;
    }
  }

  // Keeps the callback so it can still receive the close notice.
  public void onFileOpened()
  {
    if (this.closeCallback != null)
      this.closeCallback.onReceiveValue("fileReaderOpened");
  }

  // Returns 1001 when the context is not an Activity or the boot param is null. Returns 0 for
  // query or menu-update requests and 2006 for non-reader launches. Otherwise returns the code
  // from showFileReader.
  public int openFile(String paramString, Context paramContext, final BootParam paramBootParam, FrameLayout paramFrameLayout, ValueCallback<String> paramValueCallback)
  {
    int i = 1001;
    TraceUtil.mark("MINIQB_BOOT_TAG");
    if ((paramContext != null) && (paramContext instanceof Activity))
    {
      if (paramBootParam == null)
        LogUtil.log("MINIQB_BOOT_TAG", "boot param is NULL, ignore");
      else if ((paramBootParam.isFileReader()) && (isQueryOrUpdate(paramBootParam)))
      {
        // Query and update requests act on the current view and never replace bootParam or
        // appContext.
        handleBootParams(paramBootParam, paramValueCallback);
        i = 0;
      }
      else
      {
        appContext = paramContext.getApplicationContext();
        this.bootParam = paramBootParam;
        if (paramBootParam.isFileReader())
        {
          // showFileReader keeps the callback for the opened and closed notices. It hears "open
          // success" whatever code showFileReader returned.
          i = showFileReader(paramContext, paramString, paramBootParam, paramFrameLayout, paramValueCallback);
          if (paramValueCallback != null)
            paramValueCallback.onReceiveValue("open success");
          Log.e("filereader", "midpageController::showFileReaderView ret = " + i);
        }
        else
        {
          LogUtil.log("MINIQB_BOOT_TAG", "posId: " + paramBootParam.getPosId() + ", windowType:" + paramBootParam.getWindowType());
          // Stats are recorded asynchronously by the manager; the caller gets 2006 at once.
          MiniQBManager.getInstance().post(new MiniQBManager.Task()
          {
            @Override
            public void run()
            {
              String statKey = paramBootParam.getStatKey();
              if (!TextUtils.isEmpty(statKey))
                StatCollector.getInstance().addStat(statKey);
              StatCollector.getInstance().addStat("AATQB40");
              StatCollector.getInstance().addStat(QBDownloadManager.getInstance().isDownloading() ? "AWTQB37" : "AWTQB38");
            }

            @Override
            public boolean isSync()
            {
              return false;
            }
          });
          i = 2006;
        }
      }
    }
    else
    {
      LogUtil.log("MINIQB_BOOT_TAG", "execStartQBWeb: context is null, or not an Activity ");
      Logger2.report(28001, "context=%s", new Object[] { paramContext });
    }
    return i;
  }

  public boolean queryListener(String paramString)
  {
    boolean bool1 = false;
    if (this.listener != null)
      bool1 = ((Boolean)this.listener.onEvent(Integer.valueOf(2), paramString)).booleanValue();
    return bool1;
  }

  public void sendResult(int paramInt, Object paramObject)
  {
    // Only type 19 is forwarded, and paramObject must then be an Integer. It is sent as event 4
    // with typeId and ret_code.
    if ((this.listener != null) && (paramInt == 19))
    {
      Bundle localBundle = new Bundle();
      localBundle.putInt("typeId", paramInt);
      localBundle.putInt("ret_code", ((Integer)paramObject).intValue());
      this.listener.onEvent(Integer.valueOf(4), localBundle);
    }
  }

  // Returns 0 when opened or handed to QB and 2002 for a non-Activity context or an empty path.
  // Returns 2003 when unsupported with no QB route, 2005 when disabled by preference, and 2004 on
  // an exception.
  public int showFileReader(Context paramContext, String paramString, BootParam paramBootParam, FrameLayout paramFrameLayout, ValueCallback<String> paramValueCallback)
  {
    int i = 2002;
    StatCollector.getInstance().addStat("AHNG700");
    LogUtil.log("fileReaderKey", "key=AHNG700");
    LogUtil.log("FileReaderView", "showFileReaderView:%s", new Object[] { paramString });
    StatCollector.getInstance().addStat("AHNG700_sdk");
    try
    {
      StatCollector.getInstance().addStat("BONML001_1");
      StatCollector.getInstance().addStat("BONML001");
      StatCollector.getInstance().addStatWithValue(Integer.toString(Constants.sceneId), paramString);
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
    // Only one view per holder: an existing view is destroyed first and counted as an error stat.
    if (this.fileReaderView != null)
    {
      closeView();
      LogUtil.log("FileReaderView", "show error");
      StatCollector.getInstance().addStat("AHNG710");
    }
    // Kept once an earlier view's callback has heard its closed notice, before this view opens.
    this.closeCallback = paramValueCallback;
    if ((paramContext == null) || (!(paramContext instanceof Activity)))
    {
      Log.e("FileReaderView", "context must be Activity");
      Logger2.report(28005, "context=%s", new Object[] { String.valueOf(paramContext) });
    }
    else if (TextUtils.isEmpty(paramString))
    {
      Logger2.report(28006, "filepath=%s", new Object[] { paramString });
    }
    else
    {
      // An unsupported file goes on only when the QB guide route applies: guide enabled, QB
      // supports the file, QB not installed.
      if (!canOpen(paramContext, paramString))
      {
        Logger2.report(28007, "filepath=%s", new Object[] { paramString });
        if ((!MiniQBPreferences.getInstance(paramContext).isQbGuideEnabled()) || (!FileReaderView.isSupportedByQb(paramContext, paramString)) || (QBInstallChecker.getInstance().isQbInstalled()))
          return 2003;
      }
      boolean allowOpen;
      if (paramContext != null)
        allowOpen = MiniQBPreferences.getInstance(paramContext).isAllowOpenFileReader();
      else
        allowOpen = true;
      LogUtil.log("filereader", "showFileReaderView prefrence[allowopenfilereader]: " + allowOpen);
      if (!allowOpen)
      {
        Logger2.report(28008, "config=false");
        i = 2005;
      }
      else
      {
        LogUtil.log("MINIQBfile", "showFileReaderView:into");
        try
        {
          // Handing the document to QB comes first. On success no view is created, and the
          // activity may be finished.
          if ((MiniQBPreferences.peekInstance().isStartQbEnabled()) && (DpUtils.canStartQb(appContext)))
          {
            LogUtil.log("MINIQBfile", "showFileReaderView:into startQbForThisDocument");
            if (FileReaderView.startQbForThisDocument(paramContext, paramString))
            {
              onFileOpened();
              if ((MiniQBPreferences.peekInstance().isFinishAfterStartQb()) && ((paramContext instanceof Activity)))
                ((Activity)paramContext).finish();
              return 0;
            }
          }
          // The view receives this holder so it can call back into it.
          this.fileReaderView = new FileReaderView(paramContext, paramString, paramBootParam.getExtras(), this);
          // View window type embeds the view in the caller's FrameLayout, which must then be
          // non-null. Otherwise a dialog hosts it.
          if (paramBootParam.isViewWindowType())
          {
            Log.d("FileReaderView", "showFileReaderView isViewWndType");
            FileCloseListener closeListener = new FileCloseListener()
            {
              @Override
              public void onFileClose()
              {
                Log.d("FileReaderView", "showFileReaderView recover");
                // Clearing the field before onFileClosed keeps a later closeView from destroying a
                // view that already closed.
                FileReaderHolder.this.fileReaderView = null;
                FileReaderHolder.this.onFileClosed();
              }
            };
            this.fileReaderView.setIFileClose(closeListener);
            // -1 is MATCH_PARENT for both width and height.
            paramFrameLayout.addView(this.fileReaderView, new FrameLayout.LayoutParams(-1, -1));
            this.fileReaderView.onShow(paramContext);
            this.fileReaderView.setScreenShot(null);
            onFileOpened();
          }
          else
          {
            Log.d("FileReaderView", "showFileReaderView dialog type");
            final FileReaderView dialogView = this.fileReaderView;
            FileReaderDialog dialog = new FileReaderDialog(paramContext, dialogView);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
              @Override
              public void onDismiss(DialogInterface paramAnonymousDialogInterface)
              {
                Log.d("FileReaderView", "showFileReaderView recover");
                LogUtil.log("FileReaderView", "showFileReaderView::recover");
                // The dismiss arrives later: a reader opened since then is neither dropped nor
                // reported closed.
                if (FileReaderHolder.this.fileReaderView != dialogView)
                  return;
                FileReaderHolder.this.fileReaderView = null;
                FileReaderHolder.this.onFileClosed();
              }
            });
            this.fileReaderView.setScreenShot(null);
            onFileOpened();
            dialog.show();
          }
          i = 0;
        }
        catch (Exception localException2)
        {
          localException2.printStackTrace();
          LogUtil.log("FileReaderView", "showFileReaderView with exception: " + localException2);
          // Destroys the partly built view so its resources go and a later open starts with no view.
          closeView();
          Logger2.report(28009, "error=%s", new Object[] { localException2.getMessage() });
          i = 2004;
        }
      }
    }
    return i;
  }

  // A query request always counts. A menu update counts only while a view exists; otherwise the
  // request opens a file normally.
  boolean isQueryOrUpdate(BootParam paramBootParam)
  {
    boolean bool1 = false;
    if ((paramBootParam != null) && (paramBootParam.getExtras() != null))
    {
      boolean bool2 = paramBootParam.getExtras().containsKey("query_param");
      bool1 = false;
      if (bool2)
        bool1 = true;
      if ((paramBootParam.getExtras().containsKey("update_menu_param")) && (this.fileReaderView != null))
        bool1 = true;
    }
    return bool1;
  }

  void handleBootParams(BootParam paramBootParam, ValueCallback<String> paramValueCallback)
  {
    if ((paramBootParam != null) && (paramBootParam.getExtras() != null))
    {
      // A query takes precedence over a menu update in the same extras. Only
      // "feature_wx_float_window", matched ignoring case, gets a reply.
      if ((paramBootParam.getExtras().containsKey("query_param")) && (paramValueCallback != null))
      {
        if ("feature_wx_float_window".equalsIgnoreCase(paramBootParam.getExtras().getString("query_param")))
          paramValueCallback.onReceiveValue("query for feature_wx_float_window successfully");
      }
      else if ((paramBootParam.getExtras().containsKey("update_menu_param")) && (this.fileReaderView != null))
      {
        this.fileReaderView.updateMenu(paramBootParam.getExtras().getString("update_menu_param"));
      }
    }
  }
}
