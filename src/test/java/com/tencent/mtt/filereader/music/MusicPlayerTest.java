/*
 * Builds mp3 files byte by byte and checks the music player against them under Robolectric's
 * ShadowMediaPlayer. join, size, frame, text, tag and picture assemble an ID3v2 tag from chosen
 * frames. write stores it in the app's files directory, and open registers fake media info, opens
 * the file through the holder and waits for the title. The create listener set in setUp collects
 * every ShadowMediaPlayer, and state() reads the newest one, so assertions follow the player made
 * last. waitFor and idle pump the main looper, because tag parsing and the progress timer post
 * from other threads.
 */
package com.tencent.mtt.filereader.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mtt.filereader.ReaderTestBase;
import com.tencent.mtt.miniqb.base.FileReaderHolder;
import com.tencent.mtt.miniqb.base.MiniQBLauncher;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.core.BootParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * J14: an mp3 opened by the host plays in the music player; then the rules the player rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
	Activity activity;
	FrameLayout frame;
	FileReaderHolder holder;
	/**
	 * Filled by the create listener in creation order and read by state().
	 */
	final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Clears state left by the previous test before the launcher is initialised again.
		ReaderTestBase.restart();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Reading the phone state is granted up front, since the call test drives call-state
		// changes.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		frame = new FrameLayout(activity);
		activity.setContentView(frame);
		MiniQBLauncher.getInstance().initMiniQB(activity, activity.getClassLoader(), activity.getFilesDir().getPath());
		holder = (FileReaderHolder) MiniQBLauncher.getInstance().getReaderHolder();
		// Every MediaPlayer created from here on is recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void tearDown() {
		holder.closeFileReader();
	}

	static byte[] join(byte[]... parts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part);
		return out.toByteArray();
	}

	/**
	 * Writes n big-endian over four bytes of 7 or 8 bits each. For example, 300 gives {0, 0, 2,
	 * 44} synchsafe (2·128 + 44) and {0, 0, 1, 44} plain (1·256 + 44).
	 */
	static byte[] size(int n, boolean synchsafe) {
		int bits = synchsafe ? 7 : 8;
		return new byte[] {(byte) (n >>> 3 * bits), (byte) (n >>> 2 * bits & 0xFF), (byte) (n >>> bits & 0xFF), (byte) (n & (synchsafe ? 0x7F : 0xFF))};
	}

	/** A frame of an ID3v2.major tag: v2.4 writes its size synchsafe, v2.3 plain. */
	static byte[] frame(int major, String id, byte[] body) throws IOException {
		// Layout: a four-character id, four size bytes counting only the body, two zero flag
		// bytes, then the body.
		return join(id.getBytes(StandardCharsets.US_ASCII), size(body.length, major == 4), new byte[2], body);
	}

	static byte[] text(int major, String id, int encoding, byte[] value) throws IOException {
		// The first body byte is the ID3 text encoding. These tests pair 0 with Latin-1, 1 with
		// UTF-16 after a byte-order mark, and 3 with UTF-8.
		return frame(major, id, join(new byte[] {(byte) encoding}, value));
	}

	/** An ID3v2 tag holding the frames, followed by the head of an MPEG audio frame. */
	static byte[] tag(int major, byte[]... frames) throws IOException {
		byte[] body = join(frames);
		// The header is "ID3", the major version, a zero revision and zero flags. The tag size is
		// synchsafe for every version and counts only the frames, not the header or the trailing
		// frame head.
		return join(new byte[] {'I', 'D', '3', (byte) major, 0, 0}, size(body.length, true), body,
				new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0});
	}

	static byte[] picture(int major, byte[] image) throws IOException {
		// Body: a text-encoding byte, a zero-terminated MIME type, a picture-type byte and an
		// empty zero-terminated description, then the raw image bytes.
		return frame(major, "APIC", join(new byte[] {0}, "image/png\0".getBytes(StandardCharsets.US_ASCII), new byte[] {3, 0}, image));
	}

	String write(String name, byte[] data) throws IOException {
		File f = new File(activity.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f.getPath();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	View find(String id) {
		return frame.findViewById(ResourceManager.getIdentifier(id, "id"));
	}

	String shown(String id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** Opens the mp3 as the host does, with the media info the device would report, and waits for its tag. */
	void open(String path, String title) throws Exception {
		// The shadow player needs media info registered for the data source. This gives 200000 ms
		// of audio with a 100 ms preparation delay, which is why the total reads 03:20 (200 s) and
		// why open idles 100 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(new File(path)), null), new MediaInfo(200000, 100));
		Bundle extras = new Bundle();
		extras.putInt("window_type", BootParam.WINDOW_TYPE_VIEW);
		// The callback ignores every event; 0 means the open succeeded.
		assertEquals(0, holder.openFileReader(activity, path, "mp3", extras, frame, v -> {}));
		idle(100);
		waitFor("music_player_title", title);
	}

	/** The tag thread and the progress timer post from their own threads: let them run. */
	void waitFor(String id, String text) throws InterruptedException {
		// Gives up after about 200 × 10 ms = 2 s without failing; callers assert the text
		// afterwards when it matters.
		for (int i = 0; i < 200 && !text.equals(shown(id)); i++) {
			Thread.sleep(10);
			// idle(0) runs whatever the other threads posted to the main looper during the sleep.
			idle(0);
		}
	}

	State state() {
		// Throws if no player has been created yet.
		return players.get(players.size() - 1).getState();
	}

	String openTagged() throws Exception {
		// A 4×3 PNG, so a cover bitmap 4 wide shows that the picture frame was decoded.
		BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// A v2.3 tag: the title in UTF-16 with a byte-order mark, the artist and album in Latin-1,
		// and the PNG as the picture.
		String path = write("song.mp3", tag(3,
				text(3, "TIT2", 1, "\uFEFF夜曲".getBytes(StandardCharsets.UTF_16LE)),
				text(3, "TPE1", 0, "Jay".getBytes(StandardCharsets.ISO_8859_1)),
				text(3, "TALB", 0, "November".getBytes(StandardCharsets.ISO_8859_1)),
				picture(3, png.toByteArray())));
		open(path, "夜曲");
		return path;
	}

	@Test
	public void hostOpensMp3AndPlays() throws Exception {
		openTagged();
		assertEquals("夜曲", shown("music_player_title"));
		// Artist and album share one line, joined by a space.
		assertEquals("Jay November", shown("music_singer_name"));
		// The cover is found by position: up two levels from the title, then the first child
		// twice.
		ImageView cover = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) find("music_player_title").getParent()).getParent()).getChildAt(0)).getChildAt(0);
		assertEquals(4, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
		assertEquals(State.STARTED, state());
		assertEquals("03:20", shown("music_player_totaltime"));

		// Sixty-one seconds of looper time advance playback, and waitFor lets the timer's posted
		// update land.
		idle(61000);
		waitFor("music_player_pasttime", "01:01");
		assertEquals("01:01", shown("music_player_pasttime"));

		// The play button is found by its tag, not an id.
		View play = frame.findViewWithTag("mPlayBtn");
		play.performClick();
		assertEquals(State.PAUSED, state());
		play.performClick();
		assertEquals(State.STARTED, state());
	}

	@Test
	public void id3FramesFromMadeTags() throws Exception {
		// The bytes run 0 to 255 and then 0 to 43 again, so a truncated or shifted picture would
		// not compare equal.
		byte[] art = new byte[300];
		for (int i = 0; i < art.length; i++)
			art[i] = (byte) i;
		// v2.4, with synchsafe frame sizes and three different text encodings.
		Id3Tag v24 = new Id3Tag(write("a.mp3", tag(4,
				text(4, "TIT2", 3, "夜曲".getBytes(StandardCharsets.UTF_8)),
				text(4, "TPE1", 1, "\uFEFF周杰伦".getBytes(StandardCharsets.UTF_16LE)),
				text(4, "TALB", 0, "十一月的萧邦".getBytes(StandardCharsets.UTF_8)),
				picture(4, art))));
		v24.parse();
		assertEquals("夜曲", v24.getFrameText("TIT2", "UTF-8"));
		assertEquals("周杰伦", v24.getFrameText("TPE1", "UTF-8"));
		// A Latin-1 frame is read in the caller's charset when its bytes are valid there ...
		assertEquals("十一月的萧邦", v24.getFrameText("TALB", "UTF-8"));
		assertArrayEquals(art, v24.getPictureData());

		Id3Tag v23 = new Id3Tag(write("b.mp3", tag(3, text(3, "TALB", 0, "Café".getBytes(StandardCharsets.ISO_8859_1)))));
		v23.parse();
		// ... and as Latin-1 when they are not.
		assertEquals("Café", v23.getFrameText("TALB", "UTF-8"));
		// A frame missing from the tag reads as an empty string, and a tag without APIC gives null
		// picture data.
		assertEquals("", v23.getFrameText("TIT2", "UTF-8"));
		assertNull(v23.getPictureData());

		// No ID3 header, only frame-head bytes and padding.
		Id3Tag none = new Id3Tag(write("c.mp3", new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0, 0, 0, 0, 0}));
		try {
			none.parse();
			fail("no tag must throw");
		} catch (Exception expected) {
		}
		// After a failed parse the getter still answers with the empty string rather than
		// throwing.
		assertEquals("", none.getFrameText("TIT2", "UTF-8"));
	}

	@Test
	public void formatTime() {
		// formatTime takes seconds. 3725 is 1 h 2 min 5 s, giving 01:02:05. Below an hour the
		// hours are left out, negative values read as zero, and 360000 or more is held at
		// 99:59:59.
		ReaderMusicPlayer player = new ReaderMusicPlayer();
		assertEquals("00:00", player.formatTime(0));
		assertEquals("00:00", player.formatTime(-5));
		assertEquals("01:15", player.formatTime(75));
		assertEquals("59:59", player.formatTime(3599));
		assertEquals("01:00:00", player.formatTime(3600));
		assertEquals("01:02:05", player.formatTime(3725));
		assertEquals("99:59:59", player.formatTime(359999));
		assertEquals("99:59:59", player.formatTime(360000));
	}

	void call(int callState) {
		// Sets the shadow call state, then sends the phone-state broadcast the player listens for;
		// idling delivers it.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
		activity.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		idle(0);
	}

	void headset(int plugged) {
		// Uses the platform's headset-plug extra, where 1 is plugged in and 0 unplugged.
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged));
		idle(0);
	}

	@Test
	public void callsAndHeadsetPauseAndResume() throws Exception {
		openTagged();
		// Takes the listener from the last audio-focus request, so focus changes can be driven
		// directly.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(State.PAUSED, state());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(State.STARTED, state());
		call(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(State.PAUSED, state());
		// Going off-hook keeps playback paused; only the return to idle resumes it.
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(State.PAUSED, state());
		call(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(State.STARTED, state());

		headset(1);
		// Plugging in never pauses; unplugging does.
		assertEquals(State.STARTED, state());
		headset(0);
		assertEquals(State.PAUSED, state());
		// A call ending resumes only what the call paused.
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(State.PAUSED, state());
		// So does the audio focus coming back after a transient loss.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(State.PAUSED, state());
	}

	@Test
	public void sourceOpenedAgainReleasesThePreviousPlayer() throws Exception {
		// An empty tag is enough, since this test only counts the players created.
		String path = write("again.mp3", tag(3));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(new File(path)), null), new MediaInfo(1000, 0));
		// Built directly, without the reader.
		MusicPlayer player = new MusicPlayer(activity, path, null);
		// Each call makes a new MediaPlayer for the source; the second call must release the
		// first, leaving its shadow in END.
		player.updateRetryOnStart();
		player.updateRetryOnStart();
		assertEquals(2, players.size());
		assertEquals(State.END, players.get(0).getState());
		// Releases the second player so it does not outlive the test.
		player.release();
	}

	@Test
	public void keysLockForHalfASecond() throws Exception {
		openTagged();
		// The view two levels above the title is the one that takes key events.
		ViewGroup root = (ViewGroup) ((ViewGroup) find("music_player_title").getParent()).getParent();
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		// True means the key was consumed. This first press toggles STARTED to PAUSED and starts
		// the lock.
		assertTrue(root.onKeyDown(key.getKeyCode(), key));
		assertEquals(State.PAUSED, state());
		// Locked: consumed, but nothing happens; a media-button broadcast shares the lock.
		assertTrue(root.onKeyDown(key.getKeyCode(), key));
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
		idle(0);
		assertEquals(State.PAUSED, state());

		// 500 ms of looper time ends the lock, and an unrelated key is not consumed.
		idle(500);
		assertFalse(root.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
		idle(0);
		assertEquals(State.STARTED, state());
		// This press falls inside the lock that the broadcast started, so it is consumed but
		// leaves playback running.
		assertTrue(root.onKeyDown(key.getKeyCode(), key));
		assertEquals(State.STARTED, state());
	}
}
