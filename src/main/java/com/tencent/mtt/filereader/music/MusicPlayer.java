/*
 * Wraps a media player from the base module for one music file and exposes playback control and
 * ID3 metadata. The constructor starts a background thread that parses the file's ID3 tag and
 * hands it to the callback through postInfo. The metadata getters read only the tag stored through
 * setId3Tag, so they return empty values until that call. After release, the callback and player
 * are dropped, and every playback method becomes a no-op that returns 0 or false.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.common.utils.FileUtils;

public class MusicPlayer
{
  private ReaderMusicPlayer callback = null;
  private Id3Tag tag = null;
  private Context context = null;
  private String filePath = null;
  private String fileExt = null;
  com.tencent.mtt.miniqb.basemodule.media.MusicPlayer player = null;
  
  /**
   * Tag parsing starts before the player is created, so postInfo can still arrive when this
   * constructor throws because createPlayer returned null. The callback is also installed as the
   * player's listener. It receives onError(3013, 0) straight away when the extension is one this
   * CPU cannot play.
   */
  MusicPlayer(Context context, String path, ReaderMusicPlayer callback)
    throws Exception
  {
    this.callback = callback;
    this.context = context;
    this.filePath = path;
    
    loadTagAsync();
    
    this.fileExt = FileUtils.getFileExt(this.filePath);
    this.player = createPlayer(context);
    if (this.player == null) {
      throw new RuntimeException("failed to load music player");
    }
    this.player.setSource(path);
    this.player.setPlayerListener(this.callback);
    // 3013 reports a format that this CPU cannot play
    if ((MusicFormats.CpuSupport.isUnsupported(this.fileExt)) && (this.callback != null)) {
      this.callback.onError(3013, 0);
    }
  }
  
  /**
   * Returns whatever the base module's factory gives for this context; a null result makes the
   * constructor throw.
   */
  com.tencent.mtt.miniqb.basemodule.media.MusicPlayer createPlayer(Context context)
  {
    return com.tencent.mtt.miniqb.basemodule.media.MusicPlayer.create(context);
  }
  
  /**
   * The player retries on start only for extensions that MusicFormats marks as unsupported by this
   * CPU.
   */
  public void updateRetryOnStart()
  {
    if (this.player == null)
      return;
    if (MusicFormats.CpuSupport.isUnsupported(this.fileExt))
    {
      this.player.setRetryOnStart(true);
    }
    else
    {
      this.player.setRetryOnStart(false);
    }
  }
  
  /**
   * Every failure, whether in starting the thread, reading the file or parsing, is swallowed, so
   * no tag is posted. The callback field is read only after parsing ends, so once release has
   * cleared it, nothing is posted.
   */
  private void loadTagAsync()
  {
    try
    {
      new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            Id3Tag id3Tag = new Id3Tag(MusicPlayer.this.filePath);
            id3Tag.parse();
            if (MusicPlayer.this.callback != null) {
              MusicPlayer.this.callback.postInfo(id3Tag);
            }
          }
          catch (Throwable throwable) {}
        }
      }).start();
    }
    catch (Throwable throwable) {}
  }
  
  public void play()
  {
    if (this.player != null) {
      this.player.start();
    }
  }
  
  public void pause()
  {
    if (this.player != null) {
      this.player.pause();
    }
  }
  
  public boolean isPlaying()
  {
    if (this.player != null) {
      return this.player.isPlaying();
    }
    return false;
  }
  
  public String getTitle()
  {
    if (this.tag != null) {
      return this.tag.getFrameText("TIT2", "UTF-8");
    }
    return "";
  }
  
  /**
   * Decoding failures, including Errors such as running out of memory, are caught and give null.
   */
  public Bitmap getCover()
  {
    Bitmap bitmap = null;
    if (this.tag != null)
    {
      byte[] data = this.tag.getPictureData();
      // Data shorter than 20 bytes is not treated as an image
      if ((data != null) && (data.length >= 20)) {
        try
        {
          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
        catch (Error error)
        {
          error.printStackTrace();
        }
      }
    }
    return bitmap;
  }
  
  public String getArtist()
  {
    if (this.tag != null) {
      return this.tag.getFrameText("TPE1", "UTF-8");
    }
    return "";
  }
  
  public String getAlbum()
  {
    if (this.tag != null) {
      return this.tag.getFrameText("TALB", "UTF-8");
    }
    return "";
  }
  
  /**
   * The callback is cleared first, so a tag parse that checks it after this point posts nothing.
   * The listener is detached before the player is released, so no late player events reach the old
   * callback.
   */
  public void release()
  {
    LogUtil.log("ReaderMusicEx", "release");
    this.callback = null;
    if (this.player != null)
    {
      this.player.setPlayerListener(null);
      this.player.release();
      this.player = null;
    }
    this.tag = null;
  }
  
  public void seekTo(int position)
  {
    if (this.player != null) {
      this.player.seekTo(position);
    }
  }
  
  /**
   * Returns 0 with no player or when the position query throws.
   */
  public int getCurrentPosition()
  {
    int position = 0;
    if (this.player != null) {
      try
      {
        position = this.player.getPosition();
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
    return position;
  }
  
  public int getDuration()
  {
    if (this.player != null) {
      return this.player.getDuration();
    }
    return 0;
  }
  
  public void clearState() {}
  
  /**
   * This is the only place the tag is set, and the title, artist, album and cover getters depend
   * on it.
   */
  public void setId3Tag(Id3Tag id3Tag)
  {
    this.tag = id3Tag;
  }
}
