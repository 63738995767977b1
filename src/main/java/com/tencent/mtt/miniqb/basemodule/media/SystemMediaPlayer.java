/*
 * Wraps Android's MediaPlayer on the music stream and re-exposes its callbacks through its own
 * listener interfaces. Each setter stores the listener and installs a matching handler on
 * MediaPlayer only when the listener is non-null. The handler forwards each event with this
 * wrapper as the player. The sourceSet flag gates pause, seek, position, duration and isPlaying:
 * onPrepared or start sets it, and reset or release clears it. setDataSource chooses a source in
 * this order: an asset file descriptor, a content-resolver descriptor, and otherwise the Uri with
 * optional headers.
 */
package com.tencent.mtt.miniqb.basemodule.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

import java.io.IOException;
import java.util.Map;

public class SystemMediaPlayer {

	public interface PlaybackStartListener {
		void onStart(SystemMediaPlayer player);
	}

	public interface PreparedListener {
		void onPrepared(SystemMediaPlayer player);
	}

	public interface InfoListener {
		/**
		 * Called to indicate an info or a warning.
		 * 
		 * @param player
		 *            the player the info pertains to.
		 * @param what
		 *            the type of info or warning.
		 * @param extra
		 *            an extra code, specific to the info.
		 * @return the value handed back to the MediaPlayer's info callback.
		 */
		boolean onInfo(SystemMediaPlayer player, int what, int extra);
	}

	public interface CompletionListener {
		void onCompletion(SystemMediaPlayer player);
	}

	public interface BufferingListener {
		void onBuffering(SystemMediaPlayer player, int percent);
	}

	public interface SeekListener {
		void onSeekComplete(SystemMediaPlayer player);
	}

	public interface VideoSizeListener {
		void onVideoSizeChanged(SystemMediaPlayer player, int width, int height);
	}

	public interface ErrorListener {
		/**
		 * Called to indicate an error.
		 */
		boolean onError(SystemMediaPlayer player, int what, int extra, Throwable ex);
	}

	private MediaPlayer mediaPlayer = null;
	/**
	 * Stays false until the prepared handler has finished, so start() reports onStart itself only
	 * when called after preparation.
	 */
	boolean prepared = false;
	/**
	 * Tracks the wrapper's own idea of playback: start sets it, and pause, completion and reset
	 * clear it.
	 */
	boolean playing = false;
	private boolean sourceSet = false;
	private String userAgent = "";
	private String cookie = "";
	boolean streamingUrl = false;

	PreparedListener prepareListener = null;
	InfoListener infoListener = null;
	CompletionListener completionListener = null;
	BufferingListener bufferingListener = null;
	SeekListener seekListener = null;
	VideoSizeListener videoSizeListener = null;
	ErrorListener errorListener = null;
	PlaybackStartListener startListener = null;

	public SystemMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		streamingUrl = false;
	}

	public void prepare() throws IllegalStateException {
		mediaPlayer.prepareAsync();
	}

	public void start() {
		mediaPlayer.start();
		if (startListener != null && prepared) {
			startListener.onStart(this);
		}
		playing = true;
		sourceSet = true;
	}

	public void pause() {
		if (sourceSet) {
			mediaPlayer.pause();
		}
		playing = false;
	}

	public boolean isPlaying() {
		boolean result = false;
		if (sourceSet) {
			// The OR makes this report true from start() until pause, completion or reset, even
			// while MediaPlayer itself is not yet playing.
			result = mediaPlayer.isPlaying() | playing;
		}
		return result;
	}

	public void seekTo(int position) {
		try {
			if (sourceSet) {
				mediaPlayer.seekTo(position);
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
	}

	public int getPosition() {
		int pos = 0;
		if (sourceSet) {
			pos = mediaPlayer.getCurrentPosition();
		}
		return pos;
	}

	public int getDuration() {
		int duration = 0;
		if (sourceSet) {
			duration = mediaPlayer.getDuration();
		}
		return duration;
	}

	/**
	 * Release is final for the wrapped MediaPlayer; after it, the gated getters return 0 and pause
	 * and seek are skipped.
	 */
	public void release() {
		sourceSet = false;
		try {
			mediaPlayer.release();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
	}

	public void reset() {
		playing = false;
		sourceSet = false;
		try {
			mediaPlayer.reset();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
	}

	private MediaPlayer.OnPreparedListener preparedHandler = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			LogUtils.d("SystemMediaPlayer", "MediaPlayer !!!onPrepared");
			// Set before the listeners so they can read position and duration. prepared is set
			// after them, so a start() called from inside onPrepared does not fire onStart twice.
			sourceSet = true;
			if (prepareListener != null) {
				prepareListener.onPrepared(SystemMediaPlayer.this);
			}
			if (startListener != null) {
				startListener.onStart(SystemMediaPlayer.this);
			}
			prepared = true;
		}
	};

	public void setPreparedListener(PreparedListener listener) {
		prepareListener = listener;
		if (listener != null) {
			mediaPlayer.setOnPreparedListener(preparedHandler);
		} else {
			mediaPlayer.setOnPreparedListener(null);
		}
	}

	private MediaPlayer.OnInfoListener infoHandler = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			LogUtils.d("SystemMediaPlayer", "MediaPlayer !!!onInfo");
			boolean handled = false;
			if (infoListener != null) {
				handled = infoListener.onInfo(SystemMediaPlayer.this, what, extra);
			}
			return handled;
		}
	};

	private MediaPlayer.OnCompletionListener completionHandler = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtils.d("SystemMediaPlayer", "!!!onCompletion");
			if (completionListener != null) {
				completionListener.onCompletion(SystemMediaPlayer.this);
			}
			// Cleared after the listener runs, so the listener still sees isPlaying as true if
			// sourceSet is set.
			playing = false;
		}
	};

	public void setCompletionListener(CompletionListener listener) {
		completionListener = listener;
		if (listener != null) {
			mediaPlayer.setOnCompletionListener(completionHandler);
		} else {
			mediaPlayer.setOnCompletionListener(null);
		}
	}

	private MediaPlayer.OnBufferingUpdateListener bufferingHandler = new MediaPlayer.OnBufferingUpdateListener() {
		/**
		 * Called to update status in buffering a media stream received through progressive HTTP
		 * download.
		 * 
		 * @param mp
		 *            the MediaPlayer the update pertains to
		 * @param percent
		 *            the percentage (0-100) of the content that has been buffered or played
		 *            thus far
		 */
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			LogUtils.d("SystemMediaPlayer", "!!!onBufferingUpdate");
			if (bufferingListener != null) {
				bufferingListener.onBuffering(SystemMediaPlayer.this, percent);
			}
		}
	};

	public void setBufferingListener(BufferingListener listener) {
		bufferingListener = listener;
		if (listener != null) {
			mediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
		} else {
			mediaPlayer.setOnBufferingUpdateListener(null);
		}
	}

	private MediaPlayer.OnSeekCompleteListener seekHandler = new MediaPlayer.OnSeekCompleteListener() {
		/**
		 * Called to indicate the completion of a seek operation.
		 * 
		 * @param mp
		 *            the MediaPlayer that issued the seek operation
		 */
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			LogUtils.d("SystemMediaPlayer", "!!!onSeekComplete");
			if (seekListener != null) {
				seekListener.onSeekComplete(SystemMediaPlayer.this);
			}
		}
	};

	public void setSeekListener(SeekListener listener) {
		seekListener = listener;
		if (listener != null) {
			mediaPlayer.setOnSeekCompleteListener(seekHandler);
		} else {
			mediaPlayer.setOnSeekCompleteListener(null);
		}
	}

	MediaPlayer.OnVideoSizeChangedListener videoSizeHandler = new MediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			LogUtils.d("SystemMediaPlayer", "!!!onVideoSizeChanged");
			if (videoSizeListener != null) {
				videoSizeListener.onVideoSizeChanged(SystemMediaPlayer.this, width, height);
			}
		}
	};

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call the
	 * completion handler. The wrapper passes null as the Throwable.
	 */
	MediaPlayer.OnErrorListener errorHandler = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			LogUtils.d("SystemMediaPlayer", "!!!onError");
			if (errorListener != null) {
				errorListener.onError(SystemMediaPlayer.this, what, extra, null);
			}
			return true;
		}
	};

	public void setErrorListener(ErrorListener listener) {
		errorListener = listener;
		if (listener != null) {
			mediaPlayer.setOnErrorListener(errorHandler);
		} else {
			mediaPlayer.setOnErrorListener(null);
		}
	}

	public void setDataSource(Context context, Uri uri, Map<String, String> headers)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
		String headerCookie = "";
		// Marks rtsp, rtmp, mms, mmsh and mmst URLs, compared case-insensitively, as streaming.
		if (uri.toString().toLowerCase().startsWith("rtsp://") || uri.toString().toLowerCase().startsWith("rtmp://")
				|| uri.toString().toLowerCase().startsWith("mms://")
				|| uri.toString().toLowerCase().startsWith("mmsh://")
				|| uri.toString().toLowerCase().startsWith("mmst://")) {
			streamingUrl = true;
		}
		if (headers != null) {
			// The user-agent value is read and put back under the same key, and the cookie is
			// remembered for the check in the header branch below.
			userAgent = headers.get("user-agent");
			if (userAgent == null) {
			}
			if (!TextUtils.isEmpty(userAgent)) {
				headers.put("user-agent", userAgent);
			}
			cookie = headers.get("Cookie");
			headerCookie = cookie;
		}
		String scheme = uri.getScheme();
		LogUtils.d("TTTT", "SYS  setDataSource");
		AssetFileDescriptor descriptor = null;
		// A path such as "/android_asset/music/a.mp3" loses its 15-character prefix and opens
		// "music/a.mp3" from assets. If the open fails, the descriptor stays null and the Uri
		// branch below is used.
		if (scheme == null || scheme.equals("file")) {
			if (uri.getPath().startsWith("/android_asset/")) {
				try {
					AssetManager assetManager = context.getAssets();
					String assetPath = uri.getPath().substring(15);
					descriptor = assetManager.openFd(assetPath);
				} catch (Throwable th) {
				}
			}
		} else {
			try {
				ContentResolver resolver = context.getContentResolver();
				// Descriptor resolution for any other scheme goes through the ContentResolver. A
				// null result returns at once with no data source set, while an exception instead
				// falls through to the Uri branch.
				descriptor = resolver.openAssetFileDescriptor(uri, "r");
				if (descriptor == null) {
					return;
				}
			} catch (Exception e) {
				descriptor = null;
			}
		}
		if (descriptor != null) {
			try {
				// A negative declared length means the length is unknown, so the whole descriptor
				// is used; otherwise only the declared range is played.
				if (descriptor.getDeclaredLength() < 0L) {
					mediaPlayer.setDataSource(descriptor.getFileDescriptor());
				} else {
					mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
							descriptor.getStartOffset(), descriptor.getDeclaredLength());
				}
			} catch (SecurityException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} finally {
				if (descriptor != null) {
					// Closing right after setDataSource is allowed, since MediaPlayer keeps its
					// own reference to the descriptor.
					descriptor.close();
				}
			}
		} else {
			if (headers != null) {
				// An empty or missing cookie is dropped from the headers so that no blank Cookie
				// header is sent.
				if (headerCookie == null || headerCookie.equals("")) {
					headers.remove("Cookie");
				}
			}
			if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mediaPlayer.setDataSource(context, uri, headers);
			} else if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
				mediaPlayer.setDataSource(context, uri, headers);
			} else {
				// Below Froyo the headers are not passed to MediaPlayer.
				mediaPlayer.setDataSource(context, uri);
			}
		}
	}
}
