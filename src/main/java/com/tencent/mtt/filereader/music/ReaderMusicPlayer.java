/*
 * Plays the audio files of a playlist inside a reader view, one track at a time, and keeps an
 * on-screen control panel in step with the player. Player callbacks (prepared, completion, error,
 * info), panel actions (play/pause, seek, next, previous), media keys, phone-call and headset
 * broadcasts and audio-focus changes all lead into the same few pause, resume and reload steps. A
 * 250 ms timer and postInfo post their work to a main-looper handler, which skips every message
 * while the player is released. Callers must set context, container and playlist, call setupView
 * and then reloadTrack, and finish with destroy to stop the timer, drop queued messages and free
 * the player.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.filereader.FSFileInfo;
import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.media.MusicPlayer.PlayerListener;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.CommonDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.DialogBuilder;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBDialogBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderMusicPlayer implements AppBroadcastObserver, MusicPlayerView.PlayerListener, PlayerListener
{
  protected FrameLayout container = null;
  protected Context context = null;
  protected MusicPlayer player = null;
  protected FileReaderView readerView = null;
  /**
   * Ticks every 250 ms while playing; set to null whenever playback pauses, the track reloads, or
   * scheduling fails.
   */
  protected Timer progressTimer = null;
  private AudioManager audioManager = null;

  /**
   * Index into playlist of the current track; openCurrent clamps it to the last entry, and onNext
   * and onPrevious wrap it around.
   */
  protected int currentIndex = 0;
  protected ArrayList<FSFileInfo> playlist = null;
  protected MusicPlayerView controlPanel = null;

  /**
   * Posted by ProgressTimerTask; destroy removes it.
   */
  private final int MSG_UPDATE_PROGRESS = 1;
  private final int MSG_DOWNLOAD_TOTAL = 2;
  private final int MSG_DOWNLOAD_PROGRESS = 3;
  private final int MSG_ERROR = 4;
  private final int MSG_PLUGIN_LOADING = 5;

  /**
   * Carries an Id3Tag from postInfo; the tag is applied to the player and, once per prepared
   * track, to the panel.
   */
  private final int MSG_LOAD_INFO = 6;
  
  /**
   * Sent 500 ms after a handled media key to lift the key lock.
   */
  private final int MSG_RESET_KEY = 7;


  /**
   * Decides whether onPrepared starts playback at once; onPlayPause flips it while no player
   * exists.
   */
  private boolean autoPlay = true;
  /**
   * Set only when a transient focus loss paused actual playback, so the focus coming back never
   * starts music that the user, a call or an unplugged headset had paused.
   */
  private boolean pausedByFocusLoss = false;
  
  /**
   * Set only when a ringing or off-hook call paused actual playback, so an idle call state resumes
   * only what a call stopped.
   */
  private boolean pausedByCall = false;
  private String currentPath = null;
  
  /**
   * Set by the first onError after each reloadTrack, so it only ever describes the current track;
   * on the last entry it turns completion into an error dialog instead of wrapping.
   */
  private boolean errorShown = false;
  /**
   * True from onPrepared until the first MSG_LOAD_INFO after it, so a tag refreshes the panel once
   * per prepared track; releasePlayer clears it.
   */
  private boolean pendingInfo = false;

  public ReaderMusicPlayer()
  {

  }
  
  protected void onPrepare()
  {
    
  }
  
  /**
   * Queues the tag on the main-looper handler instead of touching the player or panel directly.
   */
  public void postInfo(Id3Tag tag) {
    Message msg  = new Message();
    msg.what = MSG_LOAD_INFO;
    msg.obj = tag;
    handler.sendMessage(msg);
  }
  
  protected void setupView()
  {
    // releasePlayer uses audioManager without a null check, so setupView has to run before the
    // first reloadTrack.
    audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    // Keeps onBroadcastReceiver receiving app broadcasts until destroy removes this observer.
    AppBroadcastReceiver.getInstance().addBroadcastObserver(this);

    controlPanel = new MusicPlayerView(context);
    // Only a screen strictly wider than tall gets the landscape layout; a square screen gets
    // portrait.
    if (DeviceUtils.getScreenWidth(context) > DeviceUtils.getScreenHeight(context))
      controlPanel.setLandscapeLayout();
    else {
      controlPanel.setPortraitLayout();
    }
    controlPanel.setPlayerListener(this);

    ViewGroup rootView = controlPanel.getRootView();
    if (rootView != null) {
      container.addView(rootView);
    }
  }

  private void checkPlaylist() {
    if (playlist != null) {
      playlist.size();
    }
  }

  private void cancelTimer() {
    if (progressTimer != null) {
      progressTimer.purge();
      progressTimer.cancel();
      progressTimer = null;
    }
  }

  /**
   * Cancels any earlier timer first so at most one ticks. If scheduling throws an Error, the timer
   * is dropped and progress stays frozen until the next start.
   */
  private void startTimer() {
    cancelTimer();
    this.progressTimer = new Timer();
    try
    {
      this.progressTimer.schedule(new ProgressTimerTask(), 250, 250);
    } catch (Error e) {
      LogUtil.logError("ReaderMusicLoader", e);
      this.progressTimer = null;
      System.gc();
    }
  }

  /**
   * Player positions are in milliseconds and are cut to whole seconds first: 90,500 ms of 181,000
   * ms gives 90 of 181 seconds and 90 * 100 / 181 = 49 percent.
   */
  private void updateProgress() {
    if ((this.controlPanel == null) || (this.player == null))
      return;
    int currentPosition = this.player.getCurrentPosition() / 1000;
    int duration = this.player.getDuration() / 1000;
    this.controlPanel.setPastTime(formatTime(currentPosition));
    this.controlPanel.setTotalTime(formatTime(duration));
    // A zero or negative duration shows 0 percent, which also keeps the division below from
    // dividing by zero.
    if (duration <= 0)
      setProgressPercent(0);
    else
      setProgressPercent(currentPosition * 100 / duration);
  }

  protected void setProgressPercent(int value) {
    if (this.controlPanel != null)
      this.controlPanel.setPlayProgress(value);
  }

  /**
   * Opens the entry at currentIndex. A null or empty playlist does nothing, an index past the end
   * is clamped to the last entry, a missing file gets a non-quitting error dialog and a failed
   * player construction a quitting one. Playback itself is started by onPrepared when autoPlay is
   * set.
   */
  private void openCurrent()
  {
    checkPlaylist();
    if ((this.playlist == null) || (this.playlist.size() <= 0))
      return;
    if (this.currentIndex > this.playlist.size() - 1) {
      this.currentIndex = (this.playlist.size() - 1);
    }

    FSFileInfo fileInfo = this.playlist.get(this.currentIndex);
    if ((fileInfo == null) || (fileInfo.filePath == null))
      return;
    File testFile = new File(fileInfo.filePath);
    if (!testFile.exists())
    {
      showErrorDialog(false, ResourceManager.getString("reader_file_error"));
      return;
    }
    // Cleared before the new player is built, so the handler handles messages for this track
    // again.
    released = false;
    try
    {
      currentPath = fileInfo.filePath;
      this.player = new MusicPlayer(this.context, fileInfo.filePath, this);
      this.player.updateRetryOnStart();
      requestFocus();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      showErrorDialog(true, ResourceManager
        .getString("music_play_init_player_failed"));
    }
  }
  
  private boolean released = false; 
  /**
   * Marks the session released so the handler skips queued messages, gives up audio focus and
   * frees the player; reloadTrack and destroy both go through here.
   */
  private void releasePlayer()
  {
    pendingInfo = false;
    released = true;
    abandonFocus();
      
    audioManager.abandonAudioFocus(audioFocusListener);
    if (this.player != null)
    {
      this.player.release();
      this.player = null;
    }
  }
  private void abandonFocus() {
    if (audioManager != null) {
      audioManager.abandonAudioFocus(audioFocusListener);
    }
  }
  
  /**
   * Asks for permanent focus on the music stream and returns true only when it is granted; without
   * an AudioManager it returns false.
   */
  private boolean requestFocus() {
    boolean granted = false;
    if (audioManager != null) {
      int result = audioManager.requestAudioFocus(
        audioFocusListener, AudioManager.STREAM_MUSIC,
        AudioManager.AUDIOFOCUS_GAIN);
      LogUtil.log("ReaderMusicLoader", "requestFocus result :" + result);
      if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        granted = true;
      }
    }
    return granted;
  }

  /**
   * The timer stops before the old player is released so no new ticks are posted while players
   * swap; then the track at currentIndex opens and the subclass hook runs. Clearing errorShown
   * gives each track one fresh error report.
   */
  protected void reloadTrack()
  {
    errorShown = false;
    cancelTimer();
    releasePlayer();
    openCurrent();
    onPrepare();    
  }

  /**
   * Acts only while the player is actually playing. Throughout this class the panel gets
   * setPlaying(true) on every pause and setPlaying(false) on every play.
   */
  private void pausePlayback()
  {
    if ((this.player != null) && (this.player.isPlaying())) {
      this.controlPanel.setPlaying(true);
      this.player.pause();
      cancelTimer();
    }
  }
  /**
   * Same as pausePlayback but records that a call did the pausing.
   */
  private void pauseForCall()
  {
    if ((this.player != null) && (this.player.isPlaying())) {
      this.controlPanel.setPlaying(true);
      this.player.pause();
      cancelTimer();
      pausedByCall = true;
    }
  }
  /**
   * Plays and restarts the timer whenever a player exists, whether or not it was paused.
   */
  private void resumePlayback()
  {
    if (this.player != null) {
      this.controlPanel.setPlaying(false);
      this.player.play();
      startTimer();
    }
  }
  
  private void resumeAfterCall() {
    if ((this.player != null) && (pausedByCall)) {
      this.controlPanel.setPlaying(false);
      this.player.play();
      startTimer();
    }
    pausedByCall = false;
  }

  /**
   * Builds a one-button dialog on the reader's activity context that the button dismisses. Any
   * exception while building or showing it is swallowed, so a null readerView just means no
   * dialog.
   */
  private void showErrorDialog(final boolean quit, String message)
  {
    try {
      DialogBuilder dialogBuilder = new DialogBuilder();
      dialogBuilder.addButton(ResourceManager.getString("ok"), QBDialogBase.STYLE_HIGHLIGHT);
      final CommonDialog dialog = dialogBuilder.create(readerView.getActivityContext());
      dialog.setOnButtonClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          switch (v.getId())
          {
          case QBDialogBase.ID_CONFIRM:
            if (quit);
            dialog.dismiss();
          default:
            break;
          }
        }
      });
      dialog.setMessage(message, true);
      dialog.show();
    }
    catch (Exception e) {
    }
  }

  /**
   * controlPanel is used without a check, so setupView must have run first.
   */
  public void destroy()
  {
    cancelTimer();
    this.handler.removeMessages(MSG_UPDATE_PROGRESS);
    // A null token removes every queued message and callback, including pending key-unlock
    // messages.
    this.handler.removeCallbacksAndMessages(null);
    releasePlayer();

    this.controlPanel.setPlayerListener(null);
    AppBroadcastReceiver.getInstance().removeBroadcastObserver(this);
  }

  /**
   * Runs on the Timer's own thread, so it only posts a message and leaves the panel work to the
   * main-looper handler.
   */
  private class ProgressTimerTask extends TimerTask
  {
    @Override
    public void run()
    {
      Message msg = new Message();
      msg.what = MSG_UPDATE_PROGRESS;
      ReaderMusicPlayer.this.handler.sendMessage(msg);
    }
  }


  /**
   * Fills the panel for the new track: the file name without its extension as a fallback title,
   * then zeroed progress, the duration, tags and cover from the player. Playback starts only when
   * autoPlay is set, while the timer starts even without a panel or player. Setting pendingInfo
   * lets the next posted tag refresh the panel.
   */
  @Override
  public void onPrepared()
  {
    LogUtil.log("ReaderMusicLoader", "open result");
    pendingInfo = true;
    if ((this.controlPanel != null) && (this.player != null))
    {
      // show default title
      FSFileInfo fileInfo = this.playlist.get(this.currentIndex);
      if ((fileInfo != null) && (fileInfo.filePath != null))
      {
        String fileName = getTitleFromPath(fileInfo.filePath);
        controlPanel.setDefaultTitle(fileName);
      }

      if (this.autoPlay) {
        this.player.play();
        this.controlPanel.setPlaying(false);
      }

      setProgressPercent(0);

      this.controlPanel.showPlayback();
      this.controlPanel.setPastTime(formatTime(0));
      this.controlPanel.setTotalTime(formatTime(this.player.getDuration() / 1000));

      this.controlPanel.setTitle(this.player.getTitle());
      this.controlPanel.setArtistText(this.player.getArtist(), this.player.getAlbum());
      Bitmap cover = this.player.getCover();
      this.controlPanel.setCoverBitmap(cover);
    }

    startTimer();
  }

  /**
   * Drops the last extension, then one leading dot: "song.mp3" gives "song", ".hidden.mp3" gives
   * "hidden" and ".mp3" gives "". A name without a dot is returned unchanged.
   */
  private String getTitleFromPath(String fileName) {
    String title = FileUtils.getFileName(fileName);
    int lastDotIndex = title.lastIndexOf(".");
    if (lastDotIndex != -1) {
      title = title.substring(0, lastDotIndex);
      if ((title != null) && (title.startsWith(".")))
        title = title.substring(1);
    }
    return title;
  }

  /**
   * Seconds become mm:ss below one hour and hh:mm:ss up to 99 hours; 100 hours or more shows
   * 99:59:59, and zero or less shows 00:00. For 3725 s: 62 minutes, so hour 1, minute 2, second
   * 3725 - 3600 - 120 = 5, giving 01:02:05.
   */
  public String formatTime(int time)
  {
    String result;
    if (time <= 0) {
      result = "00:00";
    }
    else {
      int minutes = time / 60;
      if (minutes < 60) {
        int second = time % 60;
        result = twoDigits(minutes) + ":" + twoDigits(second);
      } else {
        int hour = minutes / 60;
        if (hour > 99) {
          result = "99:59:59";
        } else {
        
          int minute = minutes % 60;
          int second = time - hour * 3600 - minute * 60;
          result = twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second); 
        }        
      }
    }
    return result;
  }

  /**
   * Pads only 0 to 9 with a leading zero; negatives and values of 10 or more are returned as plain
   * numbers.
   */
  public String twoDigits(int n) {
    return ((n >= 0) && (n < 10)) ? "0" + Integer.toString(n) : Integer.toString(n);
  }

  @Override
  public void onSeekComplete(int percent)
  {
  }

  /**
   * Moves on to the next track, wrapping to the first. Only when the last entry itself reported an
   * error does it show a quitting error dialog instead of wrapping.
   */
  @Override
  public void onCompletion()
  {
    if (currentIndex + 1 == playlist.size()) {
      if (errorShown) {
        showErrorDialog(true, ResourceManager.getString("reader_file_error"));
        return;
      }
    }
    onNext();
  }

  /**
   * Reports only the first error per track and then treats it like a completion.
   */
  @Override
  public void onError(int what, int extra)
  {
    LogUtil.log("ReaderMusicLoader", "onMusicError:what=" + what + ",extra:" + extra);
    if (!errorShown) {
      errorShown = true;
      onCompletion();
    }      
  }

  @Override
  public void onBufferingUpdate(int percent)
  {
  }

  /**
   * Only what == -1 with extra == 0 counts as a failed player start and goes to onError; every
   * other pair is queued as MSG_ERROR, which ends the panel's download display with what as the
   * code.
   */
  @Override
  public void onInfo(int what, int extra) {
    if ((what == 0) || (what != -1) || (extra != 0)) {
      Message msg = this.handler.obtainMessage(MSG_ERROR);
      msg.arg1 = what;
      msg.arg2 = extra;
      this.handler.sendMessage(msg);
    } else {
      LogUtil.log("ReaderMusicLoader", "init system player failed");
      onError(what, extra);
    }
  }

  /**
   * Maps a percent, capped at 100, onto the duration in milliseconds: 25 percent of a 200,000 ms
   * track seeks to 50,000 ms and shows 00:50 of 03:20.
   */
  @Override
  public void onSeekTo(int percent)
  {
    if (player != null) {
      if (percent > 100) {
        percent = 100;
      }
      int duration = player.getDuration();
      int newPos = percent * duration / 100;
      player.seekTo(newPos);
      if (controlPanel != null) {
        controlPanel.setPastTime(formatTime(newPos / 1000));
        controlPanel.setTotalTime(formatTime(duration / 1000));        
      }
    }
  }

  /**
   * Wraps from the last entry back to index 0: with three tracks, index 2 becomes 0.
   */
  @Override
  public void onNext()
  {
    currentIndex = ((currentIndex + 1) % this.playlist.size());
    reloadTrack();
  }

  /**
   * Adding the size before the modulo keeps the index non-negative: with three tracks, index 0
   * becomes (0 - 1 + 3) % 3 = 2.
   */
  @Override
  public void onPrevious()
  {
    currentIndex = ((currentIndex - 1 + this.playlist.size()) % this.playlist.size());
    reloadTrack();
  }

  /**
   * Keeps focus and timer in step with playback: pausing gives up focus and stops the timer,
   * playing requests focus and restarts it. Without a player it flips autoPlay instead, so the
   * choice takes effect when onPrepared runs.
   */
  @Override
  public void onPlayPause()
  {
    if (player != null) {
      if (player.isPlaying()) {
        abandonFocus();
        controlPanel.setPlaying(true);
        player.pause();
        cancelTimer();
      }
      else {
        requestFocus();
        controlPanel.setPlaying(false);
        player.play();
        startTimer();
      }
    } else {
      controlPanel.setPlaying(autoPlay);
      autoPlay = (!autoPlay);
    }
  }

  @Override
  public void onPluginReload()
  {
    if (player != null)
      player.clearState();
  }

  @Override
  public void onMusicReload()
  {

  }
  
  /**
   * Locks key handling until MSG_RESET_KEY arrives 500 ms later, so further presses in that window
   * are swallowed.
   */
  void scheduleKeyUnlock() {
    this.keyEnabled = false;
    Message msg = new Message();
    msg.what = MSG_RESET_KEY;
    handler.sendMessageDelayed(msg, 500);  
  }
  
  // While key handling is locked, every key is reported as consumed
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean ret = true;
    // A headset-hook key is judged by the event's own key code; any other key code is matched
    // directly, and a key that matches nothing returns false.
    if (this.keyEnabled) {
      if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) && (event != null)) {
        int hookCode = event.getKeyCode();
        LogUtil.log("ReaderMusicLoader", "key:" + hookCode);
        if ((hookCode == KeyEvent.KEYCODE_MEDIA_PLAY) || (hookCode == KeyEvent.KEYCODE_MEDIA_PAUSE) 
            || (hookCode == KeyEvent.KEYCODE_MEDIA_STOP) || (hookCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            || (hookCode == KeyEvent.KEYCODE_HEADSETHOOK)) {
          LogUtil.log("ReaderMusicLoader", "KEYCODE_MEDIA_MID_BUTTON " + hookCode);
          ret = true;
          onPlayPause();
          scheduleKeyUnlock();
          return ret;
        }
        if (hookCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
          LogUtil.log("ReaderMusicLoader", "KEYCODE_MEDIA_PREVIOUS");
          ret = true;
          onPrevious();
          scheduleKeyUnlock();
          return ret;
        } else if (hookCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
          LogUtil.log("ReaderMusicLoader", "KEYCODE_MEDIA_NEXT");
          ret = true;
          onNext();
          scheduleKeyUnlock();
          return ret;
        }        
      } else if ((keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) || (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) 
      || (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
      || (keyCode == KeyEvent.KEYCODE_HEADSETHOOK))
      {
        LogUtil.log("ReaderMusicLoader", "KEYCODE_MEDIA_MID_BUTTON " + keyCode);
        ret = true;
        onPlayPause();
        scheduleKeyUnlock();
        return ret;
      } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
        LogUtil.log("ReaderMusicLoader", "KEYCODE_MEDIA_PREVIOUS");
        ret = true;
        onPrevious();
        scheduleKeyUnlock();
        return ret;
      } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
        LogUtil.log("ReaderMusicLoader", "KEYCODE_MEDIA_NEXT");
        ret = true;
        onNext();
        scheduleKeyUnlock();
        return ret;
      }
      ret = false;
    }
    return ret;
  }

  
  /**
   * Cleared for 500 ms after each handled media key, by both onKeyDown and the media-button
   * broadcast.
   */
  private boolean keyEnabled = true;

  AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

    @Override
    public void onAudioFocusChange(int focusChange) {
      // Both transient and permanent loss pause. Gain resumes only what a transient loss paused.
      if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
        // Pause playback
        LogUtil.log("ReaderMusicLoader", "afChangeListener AUDIOFOCUS_LOSS_TRANSIENT");
        // Recorded before pausing, because pausePlayback leaves isPlaying false.
        pausedByFocusLoss = (player != null) && player.isPlaying();
        pausePlayback();
      } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
        // Resume playback
        LogUtil.log("ReaderMusicLoader", "afChangeListener AUDIOFOCUS_GAIN");
        if (pausedByFocusLoss)
          resumePlayback();
        pausedByFocusLoss = false;
      } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
        LogUtil.log("ReaderMusicLoader", "afChangeListener AUDIOFOCUS_LOSS");
        pausePlayback();
      } 
    }};
    
  /**
   * Runs on the main looper, so timer ticks and posted tags update the panel on the UI thread.
   * Every message is skipped from releasePlayer until openCurrent opens the next track.
   */
  private Handler handler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      if (released) {
        return;
      }
      switch (msg.what)
      {
      case MSG_DOWNLOAD_TOTAL:
        int total = msg.arg1;
        if (controlPanel != null) {
          controlPanel.showDownloadTotal(total);
        }
        break;
      case MSG_DOWNLOAD_PROGRESS:
        int percent = msg.arg1;
        if (controlPanel != null) {
          controlPanel.updateDownloadProgress(percent);
        }
        break;
      case MSG_ERROR:
        int errorCode = msg.arg1;
        if (controlPanel != null) {
          controlPanel.finishDownload(errorCode);
        }
        break;
      case MSG_PLUGIN_LOADING:
        if (controlPanel != null) {
          controlPanel.showPluginLoading();
        }
        break;
      case MSG_UPDATE_PROGRESS:
        updateProgress();
        break;
      case MSG_LOAD_INFO:
        // The tag always goes to the player, but the panel is refreshed only for the first tag
        // after onPrepared.
        Id3Tag tag = (Id3Tag) msg.obj;
        if (player != null) {
          player.setId3Tag(tag);
        }
        if (pendingInfo) {
          if (controlPanel != null && player != null) {
            controlPanel.setTitle(player.getTitle());
            controlPanel.setArtistText(player.getArtist(), player.getAlbum());
            Bitmap cover = player.getCover();
            controlPanel.setCoverBitmap(cover);
          }
          pendingInfo = false;
        }
        break;
      case MSG_RESET_KEY:
        keyEnabled = true;
        break;
      }
    }
  };

  /**
   * Ringing and off-hook calls pause playback, and an idle call state resumes it only if a call
   * paused it. Unplugging a headset pauses with no automatic resume. A media-button broadcast
   * works like the matching key, behind the same 500 ms lock as onKeyDown.
   */
  public void onBroadcastReceiver(Intent intent) {
    if (intent == null) {
      return;
    }
    
    String action = intent.getAction();
    if (action.equals("android.intent.action.PHONE_STATE")) {
      TelephonyManager telephonyManager = 
        (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
      switch (telephonyManager.getCallState()) {
      
      case TelephonyManager.CALL_STATE_RINGING:
        pauseForCall();
        break;
      case TelephonyManager.CALL_STATE_IDLE:
        resumeAfterCall();
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        pauseForCall();
        break;
      
      default:
        break;
      } 
    } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
      // A missing state extra reads as 0 and counts as unplugged.
      int state = intent.getIntExtra("state", 0);
      if (state == 1) {
        LogUtil.log("ReaderMusicLoader", "ACTION_HEADSET_PLUG : 1");
      }
      else {
        LogUtil.log("ReaderMusicLoader", "ACTION_HEADSET_PLUG : 2");
        pausePlayback();
      }
    } else if (action.equals("android.intent.action.MEDIA_BUTTON")) {
      if (keyEnabled) {
        keyEnabled = false;
        Message msg = new Message();
        msg.what = MSG_RESET_KEY;
        handler.sendMessageDelayed(msg, 500);
        KeyEvent intentKey=(KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (intentKey!=null) {
            
          int keyCode=intentKey.getKeyCode();
          LogUtil.log("ReaderMusicLoader", "keycode:" + keyCode);

          if ((keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) || (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) 
              || (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
              || (keyCode == KeyEvent.KEYCODE_HEADSETHOOK)) {
            LogUtil.log("ReaderMusicLoader", "KEYCODE_MEDIA_MID_BUTTON");
            onPlayPause();
          }
          else if (keyCode==KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            LogUtil.log("ReaderMusicLoader", "KEYCODE_MEDIA_PREVIOUS");
            onPrevious();
          }
          else if (keyCode==KeyEvent.KEYCODE_MEDIA_NEXT) {
            LogUtil.log("ReaderMusicLoader", "KEYCODE_MEDIA_NEXT");
            onNext();
          }
        }
        
      }
      
    }
  }

  /**
   * Returns the container set up by the subclass; after setupView it holds the panel's root view.
   */
  public View getView() {
    return container;
  }

}
