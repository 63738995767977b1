/*
 * Wraps SeekBar so the listener gets events typed to this class, and builds the track and thumb
 * from plain drawables. A bar with no thumb ignores touches, which is how a display-only bar is
 * made.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The player's seek bar: an Android SeekBar whose changes reach a SeekListener. Without a thumb it
 * only shows progress and can't be dragged.
 */
public class ReaderProgressBar extends SeekBar
{
  private SeekListener seekListener = null;

  public ReaderProgressBar(Context context)
  {
    super(context);
    // One inner listener forwards to whatever seekListener holds at that moment, or does nothing
    // when it is null. fromUser is dropped, so changes made in code are reported too.
    setOnSeekBarChangeListener(new OnSeekBarChangeListener()
    {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        if (seekListener != null) {
          seekListener.onProgressChanged(ReaderProgressBar.this, progress);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar)
      {
        if (seekListener != null) {
          seekListener.onStartTrackingTouch(ReaderProgressBar.this);
        }
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar)
      {
        if (seekListener != null) {
          seekListener.onStopTrackingTouch(ReaderProgressBar.this);
        }
      }
    });
  }

  public void setSeekListener(SeekListener listener)
  {
    this.seekListener = listener;
  }

  /** The track is background with progress over it; the thumb (may be null) is shown size by size. */
  public void setDrawables(Drawable thumb, Drawable progress, Drawable background, final int size)
  {
    // ClipDrawable shows level/10000 of the progress drawable, and SeekBar sets that level from
    // progress/max; for example, 30 of 120 shows the left quarter.
    LayerDrawable track = new LayerDrawable(new Drawable[] { background,
      new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL) });
    // These standard ids let ProgressBar find the layer whose level follows progress.
    track.setId(0, android.R.id.background);
    track.setId(1, android.R.id.progress);
    setProgressDrawable(track);
    if (thumb != null) {
      // An inset of 0 only wraps the thumb so its intrinsic size can be overridden; it is laid out
      // size by size whatever its own size.
      thumb = new InsetDrawable(thumb, 0)
      {
        @Override
        public int getIntrinsicWidth() { return size; }

        @Override
        public int getIntrinsicHeight() { return size; }
      };
    }
    // A null thumb clears any earlier one, which also turns touches off through onTouchEvent.
    setThumb(thumb);
  }

  /** Height of the track in px (the view keeps room for the thumb). */
  public void setProgressHeight(int height)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    {
      setMinHeight(height);
      setMaxHeight(height);
    }
  }

  public void setProgress(int value, int max)
  {
    // Max is set first because setProgress clamps to the current max; with max 100, setting 150
    // first and then max 200 would leave 100.
    setMax(max);
    setProgress(value);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // With no thumb every touch returns false, so a finger starts no tracking and fires no
    // callbacks.
    return (getThumb() != null) && (super.onTouchEvent(event));
  }

  public interface SeekListener
  {
    void onProgressChanged(ReaderProgressBar bar, int progress);

    void onStartTrackingTouch(ReaderProgressBar bar);

    void onStopTrackingTouch(ReaderProgressBar bar);
  }
}
