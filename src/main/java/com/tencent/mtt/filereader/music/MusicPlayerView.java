/*
 * Builds the music player screen as a plain object whose root LinearLayout is handed out by
 * getRootView. The root holds a cover image and a control panel inflated from the
 * "music_player_view" layout. User actions (previous, next and play buttons, releasing the seek
 * bar, key presses and taps on the reload line) go to a single PlayerListener. The host moves the
 * screen through its states: showLoading or showPluginLoading, then download progress updates,
 * then finishDownload, which leads to showPlayback or showError, then setPlayProgress while
 * playing. setPortraitLayout and setLandscapeLayout rearrange the same views by rewriting their
 * LinearLayout params.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.filereader.ReaderNextButton;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeImageButton;
import com.tencent.mtt.miniqb.util.DpUtils;

public class MusicPlayerView
  implements View.OnClickListener, ReaderProgressBar.SeekListener
{
  private ImageView coverImage;
  private LinearLayout coverLayout;
  private String defaultTitle;
  /**
   * Last percentage given to updateDownloadProgress.
   */
  public int downloadProgress = 0;
  private ReaderProgressBar downloadProgressBar;
  private FrameLayout downloadProgressContainer;
  /**
   * Derived from that percentage and totalSize, not reported directly.
   */
  public int downloadedSize = 0;
  /**
   * When true, a cover bitmap gets a translucent black layer and the default cover is drawn at
   * alpha 153.
   */
  private boolean darkMask = false;
  /**
   * Starts at 1.0 until showDownloadTotal sets it, so sizes computed before that call come out
   * near 0.
   */
  public float totalSize = 1.0F;
  private LinearLayout rootLayout;
  private LinearLayout controlLayout;
  private TextView titleView;
  private TextView pastTimeView;
  private TextView totalTimeView;
  private TextView singerView;
  private PlayerListener listener;
  private ReaderNextButton prevButton;
  private ThemeImageButton nextButton;
  private ThemeImageButton playButton;
  private ReaderProgressBar playProgressBar;
  private FrameLayout progressContainer;
  private Context context;
  /**
   * Last value passed to showError, starting at 0. showLoading and showPlayback leave it unchanged
   * but make the singer line unclickable.
   */
  private int errorState = 0;
  
  public MusicPlayerView(Context context)
  {
    this.context = context;
    initViews();
  }
  
  /**
   * Every findViewById below expects the inflated layout to contain that id, and each button is
   * placed into a FrameLayout placeholder from that layout. Both progress bars must exist before
   * initPlayProgressBar and initDownloadProgressBar style them.
   */
  private void initViews()
  {
    // Key presses on the root go to the listener, and its result decides whether the key is
    // consumed. Without a listener the method returns false, so default handling goes on.
    this.rootLayout = new LinearLayout(this.context)
    {
      public boolean onKeyDown(int keyCode, KeyEvent event)
      {
        LogUtil.log("MusicPlayerView", "keyCode:" + keyCode);
        if (MusicPlayerView.this.listener != null) {
          return MusicPlayerView.this.listener.onKeyDown(keyCode, event);
        }
        return false;
      }
    };
    // VERTICAL is the portrait arrangement; setLandscapeLayout switches to HORIZONTAL.
    this.rootLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    this.rootLayout.setLayoutParams(rootParams);
    
    this.coverImage = createCoverImage();
    
    this.coverLayout = new LinearLayout(this.context);
    LinearLayout.LayoutParams coverImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    
    this.coverLayout.addView(this.coverImage, coverImageParams);
    // The cover's params are LinearLayout.LayoutParams because it sits in coverLayout; the
    // orientation methods rely on this cast when they change its size and gravity.
    LinearLayout.LayoutParams currentCoverParams = (LinearLayout.LayoutParams)this.coverImage.getLayoutParams();
    
    this.coverImage.setLayoutParams(currentCoverParams);
    
    // Inflated with no parent, so the panel gets its params from the addView call below, which the
    // orientation methods later replace.
    this.controlLayout = ((LinearLayout)ResourceManager.getLayoutInflater().inflate(ResourceManager.getIdentifier("music_player_view", "layout"), null));
    LinearLayout.LayoutParams coverLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    LinearLayout.LayoutParams controlLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.rootLayout.addView(this.coverLayout, coverLayoutParams);
    this.rootLayout.addView(this.controlLayout, controlLayoutParams);
    
    this.singerView = ((TextView)this.controlLayout.findViewById(ResourceManager.getIdentifier("music_singer_name", "id")));
    
    this.singerView.setSingleLine();
    this.singerView.setEllipsize(TextUtils.TruncateAt.END);
    
    this.titleView = ((TextView)this.controlLayout.findViewById(ResourceManager.getIdentifier("music_player_title", "id")));
    
    this.titleView.setSingleLine();
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    
    this.pastTimeView = ((TextView)this.controlLayout.findViewById(ResourceManager.getIdentifier("music_player_pasttime", "id")));
    this.totalTimeView = ((TextView)this.controlLayout.findViewById(ResourceManager.getIdentifier("music_player_totaltime", "id")));
    
    // In an error state the singer line acts as a reload button
    this.singerView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (MusicPlayerView.this.listener != null) {
          // errorState holds the last value given to showError: 2 reloads the plugin, 1 reloads the
          // music. Other states do nothing here.
          if (MusicPlayerView.this.errorState == 2) {
            MusicPlayerView.this.listener.onPluginReload();
          } else if (MusicPlayerView.this.errorState == 1) {
            MusicPlayerView.this.listener.onMusicReload();
          }
        }
      }
    });
    // The string tags set on the three buttons are what onClick compares against to pick the
    // listener call, so the tags and onClick must change together.
    FrameLayout buttonContainer = (FrameLayout)this.controlLayout.findViewById(ResourceManager.getIdentifier("music_player_pre_btn", "id"));
    this.prevButton = new ReaderNextButton(this.context);
    this.prevButton.setTag("mPreBtn");
    this.prevButton.setImages("music_player_next", ThemeConstants.DEFAULT, "music_player_next_pressed", ThemeConstants.DEFAULT);
    this.prevButton.setOnClickListener(this);
    this.prevButton.setVisibility(View.INVISIBLE);
    
    FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    buttonContainer.addView(this.prevButton, buttonParams);
    
    buttonContainer = (FrameLayout)this.controlLayout.findViewById(ResourceManager.getIdentifier("music_player_next_btn", "id"));
    this.nextButton = new ThemeImageButton(this.context);
    this.nextButton.setTag("mNextBtn");
    this.nextButton.setImages("music_player_next", ThemeConstants.DEFAULT, "music_player_next_pressed", ThemeConstants.DEFAULT);
    this.nextButton.setOnClickListener(this);
    // The previous and next buttons start invisible; only the play button is shown.
    this.nextButton.setVisibility(View.INVISIBLE);
    buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    buttonContainer.addView(this.nextButton, buttonParams);
    
    buttonContainer = (FrameLayout)this.controlLayout.findViewById(ResourceManager.getIdentifier("music_player_play_btn", "id"));
    this.playButton = new ThemeImageButton(this.context);
    this.playButton.setTag("mPlayBtn");
    this.playButton.setImages("music_player_play", ThemeConstants.DEFAULT, "music_player_play_pressed", ThemeConstants.DEFAULT);
    this.playButton.setOnClickListener(this);
    buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    buttonContainer.addView(this.playButton, buttonParams);
    
    this.progressContainer = ((FrameLayout)this.controlLayout.findViewById(ResourceManager.getIdentifier("music_progress_bar_container", "id")));
    this.playProgressBar = new ReaderProgressBar(this.context);
    this.playProgressBar.setSeekListener(this);
    // MATCH_PARENT makes the bar fill its container.
    this.progressContainer.addView(this.playProgressBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    
    // No seek listener is set on the download bar, so it only displays progress.
    this.downloadProgressContainer = ((FrameLayout)this.controlLayout.findViewById(ResourceManager.getIdentifier("music_download_progress_bar_container", "id")));
    
    this.downloadProgressBar = new ReaderProgressBar(this.context);
    this.downloadProgressContainer.addView(this.downloadProgressBar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    
    initPlayProgressBar();
    initDownloadProgressBar();
  }
  
  /**
   * Thumb, played-part colour, track colour and a 16dp dimension for the play bar; the track is
   * drawn 3dp high.
   */
  private void initPlayProgressBar()
  {
    Drawable thumb = ResourceManager.getDrawable("music_play_seek_thumb");
    this.playProgressBar.setDrawables(thumb, new ColorDrawable(ResourceManager.getColor("music_player_loadingbar_progress_color")), new ColorDrawable(ResourceManager.getColor("music_player_loadingbar_bg_color")), ResourceManager.getDimensionPixelSize("dp_16"));
    
    this.playProgressBar.setProgressHeight(DpUtils.dpToPx(3.0F));
  }
  
  /**
   * Unlike the play bar, the download bar has no thumb and uses the cache colour for its filled
   * part.
   */
  private void initDownloadProgressBar()
  {
    this.downloadProgressBar.setDrawables(null, new ColorDrawable(ResourceManager.getColor("music_player_loadingbar_cache_color")), new ColorDrawable(ResourceManager.getColor("music_player_loadingbar_bg_color")), ResourceManager.getDimensionPixelSize("dp_16"));
    
    this.downloadProgressBar.setProgressHeight(DpUtils.dpToPx(3.0F));
  }
  
  /**
   * If the default image cannot be loaded, the ImageView is returned empty.
   */
  private ImageView createCoverImage()
  {
    ImageView imageView = new ImageView(this.context);
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    
    Drawable drawable = loadCoverDrawable("music_player_image");
    if (drawable != null) {
      imageView.setImageDrawable(drawable);
    }
    return imageView;
  }
  
  /**
   * Puts cover and controls side by side. The cover is a centred 175dp square with 40dp side
   * padding, in a column that wraps its width and fills the height. The controls take the
   * remaining width through weight 1, are fixed at 200dp tall and get 40dp right padding.
   */
  public void setLandscapeLayout()
  {
    if (this.rootLayout.getOrientation() != LinearLayout.HORIZONTAL) {
      this.rootLayout.setOrientation(LinearLayout.HORIZONTAL);
    }
    LinearLayout.LayoutParams coverImageParams = (LinearLayout.LayoutParams)this.coverImage.getLayoutParams();
    coverImageParams.height = DpUtils.dpToPx(175.0F);
    coverImageParams.width = DpUtils.dpToPx(175.0F);
    coverImageParams.gravity = Gravity.CENTER;
    this.coverImage.setLayoutParams(coverImageParams);
    
    this.coverLayout.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams)this.coverLayout.getLayoutParams();
    coverLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    coverLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    coverLayoutParams.weight = 0.0F;
    this.coverLayout.setGravity(Gravity.CENTER_VERTICAL);
    this.coverLayout.setLayoutParams(coverLayoutParams);
    this.coverLayout.setPadding(DpUtils.dpToPx(40.0F), 0, DpUtils.dpToPx(40.0F), 0);
    
    LinearLayout.LayoutParams controlLayoutParams = (LinearLayout.LayoutParams)this.controlLayout.getLayoutParams();
    controlLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    controlLayoutParams.height = DpUtils.dpToPx(200.0F);
    controlLayoutParams.gravity = Gravity.CENTER_VERTICAL;
    controlLayoutParams.weight = 1.0F;
    this.controlLayout.setLayoutParams(controlLayoutParams);
    this.controlLayout.setPadding(0, 0, DpUtils.dpToPx(40.0F), 0);
  }
  
  /**
   * Stacks the cover above the controls. Each gets height 0 and weight 1, so the two split the
   * root's height equally. The cover square is 80% of the smaller of screen width and half the
   * screen height minus 48dp.
   */
  public void setPortraitLayout()
  {
    if (this.rootLayout.getOrientation() != LinearLayout.VERTICAL) {
      this.rootLayout.setOrientation(LinearLayout.VERTICAL);
    }
    // Cover size is limited by the screen width and by half the screen height
    int coverSize = DeviceUtils.getScreenWidth(this.context);int availableHeight = DeviceUtils.getScreenHeight(this.context) / 2 - DpUtils.dpToPx(48.0F);
    if (coverSize > availableHeight) {
      coverSize = availableHeight;
    }
    LinearLayout.LayoutParams coverImageParams = (LinearLayout.LayoutParams)this.coverImage.getLayoutParams();
    // Example: a 1080x1920 screen at density 3 gives availableHeight = 960 - 144 = 816, coverSize =
    // 816, so the cover is 652px square.
    coverImageParams.height = ((int)(coverSize * 0.8F));
    coverImageParams.width = ((int)(coverSize * 0.8F));
    coverImageParams.gravity = Gravity.BOTTOM;
    this.coverImage.setLayoutParams(coverImageParams);
    
    this.coverLayout.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams)this.coverLayout.getLayoutParams();
    coverLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    coverLayoutParams.height = 0;
    coverLayoutParams.weight = 1.0F;
    this.coverLayout.setLayoutParams(coverLayoutParams);
    
    this.coverLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    this.coverLayout.setPadding(0, 0, 0, 0);
    // Example: a 480px-high screen at density 1.5 gives availableHeight = 240 - 72 = 168, below
    // 140dp = 210, so the cover is hidden.
    if (availableHeight < DpUtils.dpToPx(140.0F)) {
      this.coverLayout.setVisibility(View.GONE);
    } else {
      this.coverLayout.setVisibility(View.VISIBLE);
    }
    LinearLayout.LayoutParams controlLayoutParams = (LinearLayout.LayoutParams)this.controlLayout.getLayoutParams();
    controlLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    controlLayoutParams.height = 0;
    controlLayoutParams.weight = 1.0F;
    controlLayoutParams.gravity = Gravity.NO_GRAVITY;
    this.controlLayout.setLayoutParams(controlLayoutParams);
    // The 48dp bottom padding keeps the controls off the bottom edge.
    this.controlLayout.setPadding(0, 0, 0, DpUtils.dpToPx(48.0F));
  }
  
  public void setPlayerListener(PlayerListener listener)
  {
    this.listener = listener;
  }
  
  public void setDefaultTitle(String title)
  {
    this.defaultTitle = title;
  }
  
  public ViewGroup getRootView()
  {
    return this.rootLayout;
  }
  
  /**
   * A null or empty title falls back to the default title, and then to the localized "unknown
   * song" text.
   */
  public void setTitle(String title)
  {
    if ((title == null) || (title.length() <= 0))
    {
      if (this.defaultTitle != null) {
        this.titleView.setText(this.defaultTitle);
      } else {
        this.titleView.setText(ResourceManager.getString("readersdk_music_play_unknown_song"));
      }
    }
    else {
      this.titleView.setText(title);
    }
  }
  
  /**
   * A null artist becomes the "unknown artist" text, and a non-null album is appended after a
   * space. For example, a null artist with album "X" gives "<unknown artist> X", while an empty
   * artist gives " X".
   */
  public void setArtistText(String artist, String album)
  {
    String text = artist;
    if (text == null) {
      text = ResourceManager.getString("readersdk_music_play_unknown_artist");
    }
    if (album != null) {
      text = text + " " + album;
    }
    this.singerView.setText(text);
  }
  
  /**
   * A null bitmap restores the default cover, but a failed default load leaves the current image
   * in place. The mask colour 0x99000000 is black at alpha 153, the same value getMaskAlpha uses.
   */
  public void setCoverBitmap(Bitmap bitmap)
  {
    if (bitmap != null) {
      if (this.darkMask)
      {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        ColorDrawable maskDrawable = new ColorDrawable(0x99000000);
        Drawable[] layers = { bitmapDrawable, maskDrawable };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        this.coverImage.setImageDrawable(layerDrawable);
      }
      else
      {
        this.coverImage.setImageBitmap(bitmap);
      }
    } else {
      Drawable drawable = loadCoverDrawable("music_player_image");
      if (drawable != null) {
        this.coverImage.setImageDrawable(drawable);
      }
    }
  }
  
  public void setPastTime(String time)
  {
    this.pastTimeView.setText(time);
  }
  
  public void setTotalTime(String time)
  {
    this.totalTimeView.setText(time);
  }
  
  /**
   * Swaps the play bar for the download bar reset to 0, disables all three buttons and makes the
   * singer line a plain, unclickable label.
   */
  public void showLoading()
  {
    this.titleView.setVisibility(View.VISIBLE);
    this.singerView.setVisibility(View.VISIBLE);
    this.singerView.setClickable(false);
    this.singerView.setTextColor(ResourceManager.getColor("music_player_author_color"));
    setDownloadBar(0);
    this.downloadProgressContainer.setVisibility(View.VISIBLE);
    this.progressContainer.setVisibility(View.GONE);
    
    this.prevButton.setEnabled(false);
    this.playButton.setEnabled(false);
    this.nextButton.setEnabled(false);
    
    this.pastTimeView.setText("--:--");
    this.totalTimeView.setText("--:--");
  }
  
  /**
   * States 1, 2 and 3 pick the title text; any other value leaves the title unchanged but still
   * shows the reload line. For state 3 the reload line is hidden and the buttons are re-enabled
   * instead. Neither progress container is touched.
   */
  public void showError(int state)
  {
    this.titleView.setVisibility(View.VISIBLE);
    this.errorState = state;
    if (state == 2) {
      this.titleView.setText(ResourceManager.getString("music_play_plugin_load_error"));
    } else if (state == 1) {
      this.titleView.setText(ResourceManager.getString("music_play_music_load_error"));
    } else if (state == 3) {
      this.titleView.setText(ResourceManager.getString("music_play_cpu_support_error"));
    }
    if (state != 3)
    {
      this.singerView.setVisibility(View.VISIBLE);
      this.singerView.setTextColor(ResourceManager.getColor("theme_common_color_c11"));
      this.singerView.setClickable(true);
      this.singerView.setText(ResourceManager.getString("music_play_reload"));
    }
    else
    {
      this.singerView.setVisibility(View.GONE);
      
      this.prevButton.setEnabled(true);
      this.playButton.setEnabled(true);
      this.nextButton.setEnabled(true);
    }
    this.pastTimeView.setText("--:--");
    this.totalTimeView.setText("--:--");
  }
  
  /**
   * Shows the play bar in place of the download bar, re-enables the buttons and turns the singer
   * line back into an unclickable label.
   */
  public void showPlayback()
  {
    this.titleView.setVisibility(View.VISIBLE);
    this.singerView.setVisibility(View.VISIBLE);
    this.singerView.setTextColor(ResourceManager.getColor("music_player_author_color"));
    this.singerView.setClickable(false);
    
    this.downloadProgressContainer.setVisibility(View.GONE);
    this.progressContainer.setVisibility(View.VISIBLE);
    
    this.prevButton.setEnabled(true);
    this.playButton.setEnabled(true);
    this.nextButton.setEnabled(true);
  }
  
  /**
   * progress is out of 100. The call also enables the bar, which can then be dragged.
   */
  public void setPlayProgress(int progress)
  {
    LogUtil.log("MusicPlayerView", "" + progress);
    
    this.playProgressBar.setEnabled(true);
    
    // Detach the listener so that a programmatic update is not reported as a seek
    this.playProgressBar.setSeekListener(null);
    this.playProgressBar.setProgress(progress, 100);
    this.playProgressBar.setSeekListener(this);
  }
  
  private void setDownloadBar(int progress)
  {
    this.downloadProgressBar.setProgress(progress, 100);
  }
  
  @Override
  public void onProgressChanged(ReaderProgressBar bar, int progress) {}
  
  @Override
  public void onStartTrackingTouch(ReaderProgressBar bar) {}
  
  /**
   * A seek is reported only when the user lets go of the bar, and it carries the bar's current
   * progress value.
   */
  @Override
  public void onStopTrackingTouch(ReaderProgressBar bar)
  {
    LogUtil.log("MusicPlayerView", "seekid:" + bar.getId() + ", progess" + bar.getProgress());
    if (this.listener != null) {
      this.listener.onSeekTo(bar.getProgress());
    }
  }
  
  /**
   * Each button's tag is cast to String; without a listener, clicks are ignored.
   */
  @Override
  public void onClick(View view)
  {
    if (this.listener != null)
    {
      String tag = (String)view.getTag();
      LogUtil.log("MusicPlayerView", tag);
      if (tag.equals("mPreBtn"))
      {
        this.listener.onPrevious();
      }
      else if (tag.equals("mNextBtn"))
      {
        this.listener.onNext();
      }
      else if (tag.equals("mPlayBtn"))
      {
        this.listener.onPlayPause();
      }
    }
  }
  
  /**
   * true shows the "play" images and false shows the "stop" images.
   */
  public void setPlaying(boolean playing)
  {
    if (playing) {
      this.playButton.setImages("music_player_play", ThemeConstants.DEFAULT, "music_player_play_pressed", ThemeConstants.DEFAULT);
    } else {
      this.playButton.setImages("music_player_stop", ThemeConstants.DEFAULT, "music_player_stop_pressed", ThemeConstants.DEFAULT);
    }
  }
  
  /**
   * 153 of 255 is 60% opacity, used when darkMask is set; otherwise the drawable is fully opaque.
   */
  private int getMaskAlpha()
  {
    if (this.darkMask) {
      return 153;
    }
    return 255;
  }
  
  /**
   * Returns null when loading runs out of memory or when the resource is not a BitmapDrawable.
   * Otherwise the bitmap is wrapped with this context's resources and given getMaskAlpha's alpha.
   */
  private Drawable loadCoverDrawable(String name)
  {
    BitmapDrawable bitmapDrawable = null;
    Drawable source;
    try
    {
      source = ResourceManager.getDrawable(name);
    }
    catch (OutOfMemoryError error)
    {
      return null;
    }
    if ((source != null) && ((source instanceof BitmapDrawable)))
    {
      Bitmap bitmap = ((BitmapDrawable)source).getBitmap();
      bitmapDrawable = BitmapUtils.getBmpDrawable(this.context.getResources(), bitmap);
      bitmapDrawable.setAlpha(getMaskAlpha());
    }
    else
    {
      bitmapDrawable = null;
    }
    return bitmapDrawable;
  }
  
  /**
   * Starts from showLoading, then replaces the title with the plugin progress tip and the singer
   * line with a "--/--" placeholder.
   */
  public void showPluginLoading()
  {
    showLoading();
    this.titleView.setText(ResourceManager.getText("reader_plugin_progress_tip"));
    this.singerView.setText("--/--");
  }
  
  /**
   * The text pairs the new total with the downloadedSize from the last progress update, which
   * stays 0 if no update has come yet.
   */
  public void showDownloadTotal(int total)
  {
    this.totalSize = total;
    String downloadedText = StringUtils.getSizeString(this.downloadedSize);
    String totalText = StringUtils.getSizeString(this.totalSize);
    this.singerView.setText(downloadedText + "/" + totalText);
    
    LogUtil.log("MusicPlayerView", "showDownloadProgress: " + total);
  }
  
  public void updateDownloadProgress(int progress)
  {
    LogUtil.log("MusicPlayerView", "updateDownloadProgress: progress = " + progress);
    // Example: progress 25 with totalSize 4,000,000 gives 25 * 4,000,000 / 100 = 1,000,000. Before
    // showDownloadTotal, totalSize is 1.0, so only progress 100 gives 1.
    this.downloadedSize = ((int)(progress * this.totalSize / 100.0D));
    
    String downloadedText = StringUtils.getSizeString(this.downloadedSize);
    String totalText = StringUtils.getSizeString(this.totalSize);
    this.singerView.setText(downloadedText + "/" + totalText);
    
    this.downloadProgress = progress;
    
    LogUtil.log("updateDownloadProgress", "wonderplay music download progress:" + progress);
    setDownloadBar(this.downloadProgress);
  }
  
  /**
   * Type 0 starts playback display. 3013, the same code MusicPlayer passes to onError for a format
   * this CPU cannot play, maps to state 3. Every other type maps to state 2, whose reload line
   * asks the listener for a plugin reload.
   */
  public void finishDownload(int type)
  {
    LogUtil.log("MusicPlayerView", "finishDownload,type:" + type);
    if (type == 0) {
      showPlayback();
    } else if (type == 3013) {
      // Format not supported on this CPU
      showError(3);
    } else {
      showError(2);
    }
  }
  
  /**
   * Receives all user actions from the view. onSeekTo gets the play bar's progress value, and
   * onKeyDown's result becomes the root layout's result.
   */
  public interface PlayerListener
  {
    void onPluginReload();
    
    void onMusicReload();
    
    void onPlayPause();
    
    void onNext();
    
    void onPrevious();
    
    void onSeekTo(int progress);
    
    boolean onKeyDown(int keyCode, KeyEvent event);
  }
}
