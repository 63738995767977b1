/*
 * Plays a single audio source through a SystemMediaPlayer and reports its events to one
 * PlayerListener. setSource stores the path. setRetryOnStart then opens it: the previous player is
 * dropped, a new one is created with this object as every listener, and asynchronous preparation
 * begins. Each SystemMediaPlayer callback is forwarded to the PlayerListener if one is set.
 * Control methods do nothing, and getters return 0, when no player exists. start() is expected
 * after onPrepared, since Android's MediaPlayer rejects start before preparation.
 */
package com.tencent.mtt.miniqb.basemodule.media;

import android.content.Context;
import android.net.Uri;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;

import java.io.File;

public class MusicPlayer implements SystemMediaPlayer.BufferingListener,
        SystemMediaPlayer.CompletionListener, SystemMediaPlayer.ErrorListener,
        SystemMediaPlayer.PreparedListener, SystemMediaPlayer.SeekListener {
    private PlayerListener playerListener = null;
    private Context context = null;
    private String source = null;
    private String sourceExt = null;
    private SystemMediaPlayer player = null;

    MusicPlayer(Context context) throws Exception {
        this.context = context;
        sourceExt = FileUtils.getFileExt(source);
    }

    /**
     * Returns null when the constructor throws, so callers must check the result.
     */
    public static MusicPlayer create(Context context) {
        MusicPlayer musicPlayer = null;

        try {
            musicPlayer = new MusicPlayer(context);
        } catch (Exception e) {
        }

        return musicPlayer;
    }

    /**
     * Opens the source now. A failed open is reported as onInfo(-1, 0); when it succeeds,
     * onPrepared or onError follows later.
     */
    public void setRetryOnStart(boolean retry) {
        if (!openSource()) {
            if (playerListener != null) {
                playerListener.onInfo(-1, 0);
            }
        }
    }

    /**
     * Each call releases the previous player and builds a new one. Listeners are attached before
     * the source is set. prepare is asynchronous, so true only means preparation started;
     * onPrepared follows later.
     */
    private boolean openSource() {
        boolean opened = false;
        try {
            if (player != null) {
                player.release();
            }
            player = new SystemMediaPlayer();
            player.setCompletionListener(this);
            player.setPreparedListener(this);
            player.setErrorListener(this);
            player.setSeekListener(this);
            player.setBufferingListener(this);
            Uri uri = Uri.parse(source);
            if (uri == null || uri.getScheme() == null) {
                uri = Uri.fromFile(new File(source));
            }
            player.setDataSource(context,
                    uri, null);
            player.prepare();
            opened = true;
        } catch (Exception ex) {
            LogUtils.d("ReaderMusicPlayer", "initSystemPlayer:exception");
            ex.printStackTrace();
        }

        return opened;
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        boolean playing = false;
        if (player != null) {
            playing = player.isPlaying();
        }
        return playing;
    }

    /**
     * The listener is cleared first so that no callback reaches it during or after teardown. The
     * player is nulled so later calls become no-ops.
     */
    public void release() {
        LogUtils.d("ReaderMusicPlayer", "release");
        playerListener = null;
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Exceptions from the underlying player are caught here and reported as position 0.
     */
    public int getPosition() {
        int position = 0;
        if (player != null) {
            try {
                position = player.getPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    public int getDuration() {
        int duration = 0;
        if (player != null) {
            duration = player.getDuration();
        }
        return duration;
    }

    @Override
    public void onCompletion(SystemMediaPlayer mediaPlayer) {
        if (playerListener != null) {
            playerListener.onCompletion();
        }
    }

    @Override
    public void onPrepared(SystemMediaPlayer mediaPlayer) {
        if (playerListener != null) {
            playerListener.onPrepared();
        }
    }

    @Override
    public void onBuffering(SystemMediaPlayer mediaPlayer, int percent) {
        if (playerListener != null) {
            playerListener.onBufferingUpdate(percent);
        }
    }

    /**
     * SystemMediaPlayer's handler ignores this return value and always reports the error as
     * handled to MediaPlayer.
     */
    @Override
    public boolean onError(SystemMediaPlayer mediaPlayer, int what, int extra,
                            Throwable ex) {
        LogUtils.d("ReaderMusicPlayer", "onError,open result:", Integer
                .valueOf(what));
        if (playerListener != null) {
            playerListener.onError(what, extra);
        }
        return false;
    }

    @Override
    public void onSeekComplete(SystemMediaPlayer mediaPlayer) {
        LogUtils.d("ReaderMusicPlayer", "onSeekComplete");
        if (playerListener != null) {
            try {
                // Passes the position read after the seek; if the read throws, no seek event is
                // delivered.
                playerListener.onSeekComplete(mediaPlayer.getPosition());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void setSource(String path) {
        source = path;
        sourceExt = FileUtils.getFileExt(source);
    }

    public interface PlayerListener {
        void onError(int what, int extra);
        void onInfo(int what, int extra);
        void onSeekComplete(int position);
        void onBufferingUpdate(int percent);
        void onPrepared();
        void onCompletion();
    }
}
