/*
 * Plays one file by wrapping its path in a one-entry playlist, building the player frame and
 * panel, and opening the file at once; destroy also drops the context and reader references.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;

import com.tencent.mtt.filereader.FSFileInfo;
import com.tencent.mtt.filereader.FileReaderView;

import java.util.ArrayList;

public class SingleFileMusicPlayer extends ReaderMusicPlayer
{
  public SingleFileMusicPlayer(Context context, String filePath, FileReaderView readerView)
  {
    FSFileInfo fileInfo = new FSFileInfo();
    fileInfo.filePath = filePath;
    this.playlist = new ArrayList<>();
    this.playlist.add(fileInfo);
    this.currentIndex = 0;
    attachView(context, readerView);
  }
  
  @Override
  protected void onPrepare() {

  }

  private void attachView(Context context, FileReaderView readerView)
  {
    this.context = context;
    this.container = new MusicPlayerFrame(this.context);
    this.readerView = readerView;

    // setupView needs the context and container set above; reloadTrack then opens the only entry.
    setupView();
    reloadTrack();
  }

  @Override
  public void destroy()
  {
    super.destroy();
    this.readerView = null;
    this.context = null;
  }
}
