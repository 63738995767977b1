/*
 * Makes a FrameLayout its content and initialises the plug-in with this activity, its class loader
 * and its files directory. It then fetches the reader and opens the intent's file, printing every
 * event, every callback and the return code.
 */
package com.tencent.mtt.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MiniQBLauncher;
import com.tencent.mtt.sdk.api.FileReaderService;

/**
 * The example host: loads the plug-in, listens to it and opens one file, either into its own
 * FrameLayout or as the reader's dialog. The file, its extension and the launch extras come in the
 * intent: "path", "ext" and "extras".
 */
public class HostActivity extends Activity
{
  public FileReaderService reader;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    FrameLayout frame = new FrameLayout(this);
    setContentView(frame);
    // initMiniQB must run before getReaderHolder, which hands back the reader it set up.
    MiniQBLauncher.getInstance().initMiniQB(this, getClassLoader(), getFilesDir().getPath());
    reader = MiniQBLauncher.getInstance().getReaderHolder();
    reader.setListener(this, (event, value) -> {
      System.out.println("event " + event + ": " + value);
      // Event 2 asks whether the host opens the extension itself: this host leaves it to the reader.
      return event == 2 ? Boolean.FALSE : null;
    });
    String path = getIntent().getStringExtra("path");
    // Null extras, when the intent has no "extras", are passed through as they are.
    int ret = reader.openFileReader(this, path, getIntent().getStringExtra("ext"),
        getIntent().getBundleExtra("extras"), frame, value -> System.out.println("callback: " + value));
    System.out.println("openFileReader(" + path + ") = " + ret);
  }
}
