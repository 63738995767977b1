/*
 * Gives the host a lazily created shared launcher. It hands out a new FileReaderHolder on each
 * call as a FileReaderService. It starts MiniQB by dispatching one init command that carries the
 * host context, the install location and the class loader. canOpenFileExt only delegates to
 * FileReaderHolder.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.util.Log;

import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.mtt.miniqb.core.LaunchParams;
import com.tencent.mtt.miniqb.core.MiniQBManager;
import com.tencent.mtt.miniqb.log.Logger2;
import com.tencent.mtt.sdk.api.FileReaderService;

public class MiniQBLauncher
{
  private static MiniQBLauncher instance = null;

  public static boolean canOpenFileExt(Context context, String ext)
  {
    return FileReaderHolder.canOpenFileExt(context, ext);
  }

  public static synchronized MiniQBLauncher getInstance()
  {
    if (instance == null)
      instance = new MiniQBLauncher();
    return instance;
  }

  public FileReaderService getReaderHolder()
  {
    return FileReaderHolder.newInstance();
  }

  public void initMiniQB(Context context, ClassLoader classLoader, String installLocation)
  {
    // A null context returns before anything is reported or logged.
    if (context == null)
      return;
    Logger2.report(20000, null);
    LogUtil.log("miniqb", "initMiniQB:into");
    // The lock is taken on the caller's context, so only calls that pass the same context object
    // wait for each other. The isInitialized check then skips any repeat init.
    synchronized (context)
    {
      if (MiniQBManager.getInstance().isInitialized())
      {
        Log.e("miniqb", "initMiniQB reload");
        return;
      }
      LaunchParams params = new LaunchParams();
      params.put("host_context", context);
      params.put("tbs_install_location", installLocation);
      params.put("dex_class_loader", classLoader);
      MiniQBManager.getInstance().dispatch(MiniQBManager.CMD_INIT, params);
    }
    LogUtil.log("miniqb", "initMiniQB:end");
  }
}
