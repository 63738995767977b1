/*
 * Builds launch extras from system properties and starts HostActivity under Robolectric, whose
 * onCreate opens the file. It then lets the main looper run and walks and draws whichever window
 * is on top: the reader's dialog if one is showing, else the activity. An audio file's length is
 * registered with the media player shadow before the activity starts, and mp3Millis reads it from
 * the file itself.
 */
package com.tencent.mtt.example;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.miniqb.core.BootParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * The start: runs the example host under Robolectric, which stands in for the device, on the file
 * given with -Dfile=PATH (-Dwindow=dialog opens it as the reader's dialog, -Dstyle=1 in the WeChat style), prints what the reader shows and writes target/example.png.
 * Run: mvn -q test -Dtest=ExampleRun -Dfile=PATH
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleRun
{
  @Test
  public void run() throws Exception
  {
    File file = new File(System.getProperty("file", "")).getAbsoluteFile();
    String name = file.getName();
    // With no dot, lastIndexOf gives -1, so the whole name becomes the extension; "Song.MP3" gives
    // "mp3".
    String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    // The device's media service would read the track's length; here it comes from the file.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(file).toString()),
        new ShadowMediaPlayer.MediaInfo(mp3Millis(file), 0));
    Bundle extras = new Bundle();
    extras.putInt("window_type", "dialog".equals(System.getProperty("window"))
        ? BootParam.WINDOW_TYPE_DIALOG : BootParam.WINDOW_TYPE_VIEW);
    extras.putInt("style", Integer.getInteger("style", 0));
    Intent intent = new Intent().putExtra("path", file.getPath()).putExtra("ext", ext).putExtra("extras", extras);
    // setup runs create, start and resume, so the file is already being opened when this returns.
    HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
    // Advances the main looper by 1.5 s, so posted and delayed work from the open runs before the
    // screen is read.
    ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
    Dialog dialog = ShadowDialog.getLatestDialog();
    View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : host.getWindow().getDecorView();
    System.out.println("--- the reader shows ---");
    print(screen);
    int width = host.getResources().getDisplayMetrics().widthPixels;
    int height = host.getResources().getDisplayMetrics().heightPixels;
    // The window is measured and laid out at full screen size by hand before it is drawn; at
    // xhdpi, 360 × 640 dp is 720 × 1280 px.
    screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    screen.layout(0, 0, width, height);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File png = new File("target/example.png");
    png.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(png))
    {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + png.getAbsolutePath());
  }

  /** Prints each shown text, in the order the views stand. */
  private static void print(View view)
  {
    // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
    if (view.getVisibility() != View.VISIBLE)
      return;
    // A TextView with text prints it. Any other view, or an empty TextView, prints its content
    // description in brackets if it has one.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0)
      System.out.println(((TextView) view).getText());
    else if (view.getContentDescription() != null)
      System.out.println("[" + view.getContentDescription() + "]");
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        print(((ViewGroup) view).getChildAt(i));
  }

  /** An MPEG audio file's length from its size and first frame's bit rate; 0 for other files. */
  private static int mp3Millis(File file) throws Exception
  {
    if (!file.getName().toLowerCase().endsWith(".mp3") || !file.isFile())
      return 0;
    try (RandomAccessFile in = new RandomAccessFile(file, "r"))
    {
      byte[] head = new byte[10];
      in.readFully(head);
      long start = 0;
      // An ID3v2 tag is skipped: its size sits in bytes 6 to 9, seven bits each, and does not
      // count the 10-byte header.
      if (head[0] == 'I' && head[1] == 'D' && head[2] == '3')
        start = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
      in.seek(start);
      // Scans byte by byte for a frame sync: 0xff, then a byte with its top three bits set. The
      // scan stops four bytes before the end.
      while (in.getFilePointer() < in.length() - 4)
      {
        int b = in.read();
        if (b != 0xff)
          continue;
        int b1 = in.read(), b2 = in.read();
        if ((b1 & 0xe0) != 0xe0)
          continue;
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int index = (b2 >> 4) & 0xf;
        // Indexes 0 and 15 give 0 without scanning further.
        if (index == 0 || index == 15)
          return 0;
        // The version bits pick the table: 3 selects the mpeg1 row, anything else the mpeg2 row.
        int kbps = ((b1 >> 3) & 3) == 3 ? mpeg1[index] : mpeg2[index];
        // kbps is bits per millisecond, so bytes × 8 / kbps gives milliseconds: 1,000,000 bytes at
        // 128 kbps give 62,500 ms. The first frame's rate is applied to the whole file.
        return (int) ((in.length() - start) * 8 / kbps);
      }
    }
    return 0;
  }
}
