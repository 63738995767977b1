/*
 * A FrameLayout with an opaque white background that holds a MusicPlayerView reference in
 * musicView, which this class never assigns itself.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MusicPlayerFrame
  extends FrameLayout
{
  MusicPlayerView musicView = null;
  
  public MusicPlayerFrame(Context context)
  {
    super(context);
    // The frame paints an opaque white background.
    setBackgroundColor(Color.WHITE);
  }
}
