/*
 * Decides whether a file can be opened and shows it in a FileReaderView, placed either in a host
 * FrameLayout or in a dialog. The holder reports to the host through a string callback and through
 * Listener events. openFileReader builds a BootParam and calls openFile. openFile either answers
 * query or menu-update requests at once, or posts stats for a boot that is not a reader, or calls
 * showFileReader. showFileReader checks the context, the path, whether the file can be opened and
 * the preferences, and may hand the document to QB. Otherwise it creates the view and keeps the
 * callback for the opened and closed notices. Only one view is held at a time.
 */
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

@SuppressLint({"NewApi"})
public class FileReaderHolder
  implements FileReaderService
{
  // Static, so all holders share it; each constructor and each openFile that gets an Activity
  // overwrites it. showFileReader passes it to DpUtils.canStartQb.
  public static Context appContext = null;
  // Gets "fileReaderOpened" on each open and "fileReaderClosed" once, after which it is cleared so
  // later close events stay silent.
  private ValueCallback<String> closeCallback = null;
  // The view now shown, or null; set and cleared by showFileReader, closeView and the close and
  // dismiss handlers.
  public FileReaderView fileReaderView = null;
  private String pendingPath = "";
  private long startTime = -1L;
  private BootParam bootParam = null;
  // Host listener; the event codes used here are 1 for notifyListener data, 2 to ask whether an
  // extension can be opened, and 4 for results.
  FileReaderService.Listener listener = null;

  private FileReaderHolder()
  {
    appContext = AppCore.getInstance().getAppContext();
  }

  // Each call returns a new holder; nothing is cached.
  public static synchronized FileReaderHolder newInstance()
  {
    return new FileReaderHolder();
  }

  // True when the reader can open the file. It is also true when the reader cannot, but the QB
  // guide is enabled, QB is not installed and QB supports the file. A null context or an empty
  // path gives false. Each file the reader cannot open adds a stat named AHNG711_ followed by its
  // extension.
  public static boolean canOpenFile(Context context, String filePath)
  {
    boolean result = true;
    if ((context != null) && (!TextUtils.isEmpty(filePath)))
    {
      boolean canOpen = FileReaderView.canOpenFile(context, filePath);
      LogUtil.log("minifile", "canOpenFile: " + canOpen + ", filePath: " + filePath + ", getFileExt: " + FileReaderView.getFileExt(filePath));
      if (!canOpen)
        StatCollector.getInstance().addStat("AHNG711_" + FileReaderView.getFileExt(filePath));
      // With canOpen false, result stays true only when all three QB conditions hold, since any
      // failed one turns it false.
      if ((!canOpen) && ((!MiniQBPreferences.getInstance(context).isQbGuideEnabled()) || (QBInstallChecker.getInstance().isQbInstalled()) || (!FileReaderView.isSupportedByQb(context, filePath))))
        result = false;
    }
    else
    {
      result = false;
    }
    return result;
  }

  // Applies the same rule as canOpenFile to an extension alone, and isSupportedByQb is given the
  // extension. result starts false, so a null context or an empty ext gives false without any
  // stat.
  public static boolean canOpenFileExt(Context context, String ext)
  {
    boolean result = false;
    if ((context != null) && (!TextUtils.isEmpty(ext)))
    {
      boolean canOpenExt = FileReaderView.canOpenFileExt(context, ext);
      LogUtil.log("minifile", "canOpenFileExt: " + canOpenExt + ", filePath: " + ext);
      if (!canOpenExt)
        StatCollector.getInstance().addStat("AHNG711_" + ext);
      if (!canOpenExt)
      {
        if ((MiniQBPreferences.getInstance(context).isQbGuideEnabled()) && (!QBInstallChecker.getInstance().isQbInstalled()) && (FileReaderView.isSupportedByQb(context, ext)))
          result = true;
      }
      else
      {
        result = canOpenExt;
      }
    }
    return result;
  }

  @Override
  public int openFileReader(Context context, String path, String ext, Bundle extras, FrameLayout frame, ValueCallback<String> callback)
  {
    // The path comes first here but second in openFile; the path is also kept in the BootParam.
    return openFile(path, context, new BootParam(extras, path, ext), frame, callback);
  }

  @Override
  public void closeFileReader()
  {
    closeView();
  }

  @Override
  public void setListener(Context context, FileReaderService.Listener listener)
  {
    this.listener = listener;
  }

  public boolean canOpen(Context context, String filePath)
  {
    // The listener is asked first, by extension (event 2); canOpenFile runs only when the listener
    // says no or there is no listener.
    return (queryListener(FileReaderView.getFileExt(filePath))) || (canOpenFile(context, filePath));
  }

  public void closeView()
  {
    // The current view is logged before it is destroyed; "null" is logged when there is none.
    String viewName = "null";
    if (this.fileReaderView != null)
      viewName = this.fileReaderView.toString();
    Log.e("FileReaderView", "closeFileReaderView: " + viewName);
    // Destroys the view and clears the field, but does not call onFileClosed, so the callback
    // hears no closed notice from here.
    if (this.fileReaderView != null)
    {
      this.fileReaderView.destroy();
      this.fileReaderView = null;
    }
  }

  public Object notifyListener(Object data)
  {
    Object result = null;
    if (this.listener != null)
      result = this.listener.onEvent(Integer.valueOf(1), data);
    return result;
  }

  public void onFileClosed()
  {
    if (this.closeCallback != null)
    {
      this.closeCallback.onReceiveValue("fileReaderClosed");
      this.closeCallback = null;
    }
  }

  public void onFileOpened()
  {
    // The callback is kept, so every open sends this notice again until onFileClosed clears it.
    if (this.closeCallback != null)
      this.closeCallback.onReceiveValue("fileReaderOpened");
  }

  // Returns 1001 when the context is null or not an Activity, or when bootParam is null. Returns 0
  // when a query or menu update was handled, and 2006 after posting stats for a boot that is not a
  // reader. Otherwise it returns the code from showFileReader.
  public int openFile(String filePath, Context context, final BootParam bootParam, FrameLayout frame, ValueCallback<String> callback)
  {
    int ret = 1001;
    TraceUtil.mark("MINIQB_BOOT_TAG");
    if ((context != null) && (context instanceof Activity))
    {
      if (bootParam == null)
        LogUtil.log("MINIQB_BOOT_TAG", "boot param is NULL, ignore");
      else if ((bootParam.isFileReader()) && (isQueryOrUpdate(bootParam)))
      {
        // A query or menu update acts on the current state and opens no view.
        handleBootParams(bootParam, callback);
        ret = 0;
      }
      else
      {
        appContext = context.getApplicationContext();
        this.bootParam = bootParam;
        if (bootParam.isFileReader())
        {
          // showFileReader keeps the callback for the opened and closed notices. It hears "open
          // success" whatever code showFileReader returned.
          ret = showFileReader(context, filePath, bootParam, frame, callback);
          if (callback != null)
            callback.onReceiveValue("open success");
          Log.e("filereader", "midpageController::showFileReaderView ret = " + ret);
        }
        else
        {
          LogUtil.log("MINIQB_BOOT_TAG", "posId: " + bootParam.getPosId() + ", windowType:" + bootParam.getWindowType());
          // The task only records stats: the boot's own stat key if it has one, AATQB40, and
          // AWTQB37 or AWTQB38 depending on whether QBDownloadManager reports a download in
          // progress.
          MiniQBManager.getInstance().post(new MiniQBManager.Task()
          {
            @Override
            public void run()
            {
              String statKey = bootParam.getStatKey();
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
          // 2006 is returned without waiting for the posted task.
          ret = 2006;
        }
      }
    }
    else
    {
      LogUtil.log("MINIQB_BOOT_TAG", "execStartQBWeb: context is null, or not an Activity ");
      Logger2.report(28001, "context=%s", context);
    }
    return ret;
  }

  public boolean queryListener(String ext)
  {
    boolean result = false;
    // The listener must return a Boolean for event 2; a null reply throws a NullPointerException
    // when unboxed, and any other type throws a ClassCastException.
    if (this.listener != null)
      result = ((Boolean)this.listener.onEvent(Integer.valueOf(2), ext)).booleanValue();
    return result;
  }

  public void sendResult(int typeId, Object value)
  {
    // Only type 19 is forwarded, and value must then be an Integer. It is sent as event 4
    // with typeId and ret_code.
    if ((this.listener != null) && (typeId == 19))
    {
      Bundle bundle = new Bundle();
      bundle.putInt("typeId", typeId);
      bundle.putInt("ret_code", ((Integer)value).intValue());
      this.listener.onEvent(Integer.valueOf(4), bundle);
    }
  }

  // Returns 2002 when the context is not an Activity or the path is empty, and 2003 when the file
  // cannot be opened and the QB guide does not apply. Returns 2005 when preferences forbid
  // opening, 2004 on an exception, and 0 when the view is shown or QB took the document.
  public int showFileReader(Context context, String filePath, BootParam bootParam, FrameLayout frame, ValueCallback<String> callback)
  {
    int ret = 2002;
    StatCollector.getInstance().addStat("AHNG700");
    LogUtil.log("fileReaderKey", "key=AHNG700");
    LogUtil.log("FileReaderView", "showFileReaderView:%s", filePath);
    StatCollector.getInstance().addStat("AHNG700_sdk");
    // Stat errors are caught so they never stop the open.
    try
    {
      StatCollector.getInstance().addStat("BONML001_1");
      StatCollector.getInstance().addStat("BONML001");
      StatCollector.getInstance().addStatWithValue(Integer.toString(Constants.sceneId), filePath);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // A view still held is destroyed and counted as a show error (AHNG710) before the new one is
    // built.
    if (this.fileReaderView != null)
    {
      closeView();
      LogUtil.log("FileReaderView", "show error");
      StatCollector.getInstance().addStat("AHNG710");
    }
    // Kept once an earlier view's callback has heard its closed notice, before this view opens.
    this.closeCallback = callback;
    if ((context == null) || (!(context instanceof Activity)))
    {
      Log.e("FileReaderView", "context must be Activity");
      Logger2.report(28005, "context=%s", String.valueOf(context));
    }
    else if (TextUtils.isEmpty(filePath))
    {
      Logger2.report(28006, "filepath=%s", filePath);
    }
    else
    {
      if (!canOpen(context, filePath))
      {
        Logger2.report(28007, "filepath=%s", filePath);
        // This repeats the QB test from canOpenFile, so with canOpen false and unchanged
        // preferences it returns 2003.
        if ((!MiniQBPreferences.getInstance(context).isQbGuideEnabled()) || (!FileReaderView.isSupportedByQb(context, filePath)) || (QBInstallChecker.getInstance().isQbInstalled()))
          return 2003;
      }
      boolean allowOpen;
      if (context != null)
        allowOpen = MiniQBPreferences.getInstance(context).isAllowOpenFileReader();
      else
        allowOpen = true;
      LogUtil.log("filereader", "showFileReaderView prefrence[allowopenfilereader]: " + allowOpen);
      if (!allowOpen)
      {
        Logger2.report(28008, "config=false");
        ret = 2005;
      }
      else
      {
        LogUtil.log("MINIQBfile", "showFileReaderView:into");
        try
        {
          // When starting QB is enabled and allowed, QB is tried first. On success the opened
          // notice is sent, the Activity may be finished, and 0 is returned with no reader view
          // created. On failure the code falls through to the reader view.
          if ((MiniQBPreferences.peekInstance().isStartQbEnabled()) && (DpUtils.canStartQb(appContext)))
          {
            LogUtil.log("MINIQBfile", "showFileReaderView:into startQbForThisDocument");
            if (FileReaderView.startQbForThisDocument(context, filePath))
            {
              onFileOpened();
              if ((MiniQBPreferences.peekInstance().isFinishAfterStartQb()) && ((context instanceof Activity)))
                ((Activity)context).finish();
              return 0;
            }
          }
          this.fileReaderView = new FileReaderView(context, filePath, bootParam.getExtras(), this);
          // The view window type puts the reader into the host frame. frame must then be non-null,
          // because a null frame throws, lands in the catch and returns 2004.
          if (bootParam.isViewWindowType())
          {
            Log.d("FileReaderView", "showFileReaderView isViewWndType");
            // When the embedded view closes, the field is cleared and the callback gets its closed
            // notice.
            FileCloseListener closeListener = new FileCloseListener()
            {
              @Override
              public void onFileClose()
              {
                Log.d("FileReaderView", "showFileReaderView recover");
                FileReaderHolder.this.fileReaderView = null;
                FileReaderHolder.this.onFileClosed();
              }
            };
            this.fileReaderView.setIFileClose(closeListener);
            frame.addView(this.fileReaderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            this.fileReaderView.onShow(context);
            this.fileReaderView.setScreenShot(null);
            onFileOpened();
          }
          else
          {
            Log.d("FileReaderView", "showFileReaderView dialog type");
            // Captured so the dismiss handler can tell whether the field still points at this
            // dialog's view.
            final FileReaderView dialogView = this.fileReaderView;
            FileReaderDialog dialog = new FileReaderDialog(context, dialogView);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
              @Override
              public void onDismiss(DialogInterface dismissed)
              {
                Log.d("FileReaderView", "showFileReaderView recover");
                LogUtil.log("FileReaderView", "showFileReaderView::recover");
                // The dismiss arrives later: a reader opened since then is neither dropped nor
                // reported closed; after the host's own close the field is already null.
                if ((FileReaderHolder.this.fileReaderView != null) && (FileReaderHolder.this.fileReaderView != dialogView))
                  return;
                FileReaderHolder.this.fileReaderView = null;
                FileReaderHolder.this.onFileClosed();
              }
            });
            // The opened notice goes out before the dialog is shown.
            this.fileReaderView.setScreenShot(null);
            onFileOpened();
            dialog.show();
          }
          ret = 0;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          LogUtil.log("FileReaderView", "showFileReaderView with exception: " + e);
          // Destroys the partly built view so its resources go and a later open starts with no view.
          closeView();
          Logger2.report(28009, "error=%s", e.getMessage());
          ret = 2004;
        }
      }
    }
    return ret;
  }

  // A query_param extra always counts. update_menu_param counts only while a view is shown; with
  // no view, the boot falls through to a normal open.
  boolean isQueryOrUpdate(BootParam bootParam)
  {
    boolean result = false;
    if ((bootParam != null) && (bootParam.getExtras() != null))
    {
      if (bootParam.getExtras().containsKey("query_param"))
        result = true;
      if ((bootParam.getExtras().containsKey("update_menu_param")) && (this.fileReaderView != null))
        result = true;
    }
    return result;
  }

  // query_param is handled before update_menu_param. A query is answered only for the one known
  // feature name, matched without regard to case. If the callback is null, a query_param is passed
  // over and update_menu_param, if present, is applied to the current view.
  void handleBootParams(BootParam bootParam, ValueCallback<String> callback)
  {
    if ((bootParam != null) && (bootParam.getExtras() != null))
    {
      if ((bootParam.getExtras().containsKey("query_param")) && (callback != null))
      {
        if ("feature_wx_float_window".equalsIgnoreCase(bootParam.getExtras().getString("query_param")))
          callback.onReceiveValue("query for feature_wx_float_window successfully");
      }
      else if ((bootParam.getExtras().containsKey("update_menu_param")) && (this.fileReaderView != null))
      {
        this.fileReaderView.updateMenu(bootParam.getExtras().getString("update_menu_param"));
      }
    }
  }
}
