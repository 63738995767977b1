package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame the music view is placed in.
 */
public class MusicPlayerFrame
  extends FrameLayout
{
  MusicPlayerView musicView = null;
  
  public MusicPlayerFrame(Context context)
  {
    super(context);
    // -1 equals Color.WHITE, so the frame paints an opaque white background.
    setBackgroundColor(-1);
  }
}
