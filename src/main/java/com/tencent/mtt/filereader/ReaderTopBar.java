/*
 * The reader's title bar variant: buildLayout runs initViews, which builds a three-slot row and a
 * 2px divider. The row holds a back button, a two-line title block and a right-side button, and
 * applyTheme then styles them according to ReaderStyleMode.currentStyle. It replaces the base
 * class's title view and exit icon with its own views, so setTitle and the listener setters are
 * overridden to target them. Every method that touches these views needs buildLayout to have run
 * first, and reset clears only the stored context.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.download.business.core.DownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBBarLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;
import com.tencent.mtt.miniqb.util.DpUtils;
import com.tencent.mtt.miniqb.util.ThemeUtils;

public class ReaderTopBar extends BaseTopBar
{
	/**
	 * Assigned as the right button's view id, so the button can be looked up with findViewById on
	 * this bar.
	 */
	public static int RIGHT_BUTTON_ID = 1001;
	/**
	 * Kept for initViews, which builds every child from it; reset sets it to null, so buildLayout
	 * has to come before reset.
	 */
	Context context = null;
    QBTextView titleLabel; 
    QBImageView leftButton = null;
    QBImageView rightButton = null;
    QBView divider = null;

    private int buttonWidth;
    private int titleWidth;
    private int horizontalMargin;
    private QBBarLayout contentLayout;

    int screenSize = DeviceUtils.getScreenSize();
    
    public ReaderTopBar( Context context , int height)
    {
    	super(context,height);
    	this.context = context;
    }

    protected void initViews()
    {
    	buttonWidth = ResourceManager.getDimensionPixelSize("func_btn_click_width_title_wechat");
    	// The title slot gets whatever the two button slots leave of the screen width; a 1080px
    	// screen with 144px buttons gives 792px.
    	titleWidth = DeviceUtils.getScreenWidth(context) - buttonWidth * 2;
    	horizontalMargin = ResourceManager.getDimensionPixelSize( "dp_16");

        // Uses baseHeight from the constructor; the height passed to buildLayout is never read.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, baseHeight));
        setOrientation(LinearLayout.VERTICAL);

        contentLayout = new QBBarLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        QBLinearLayout leftLayout = new QBLinearLayout(context);
        leftLayout.setLayoutParams(new LinearLayout.LayoutParams( buttonWidth, LayoutParams.MATCH_PARENT));
        
    	QBLinearLayout titleLayout = new QBLinearLayout(context);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams( titleWidth, LayoutParams.MATCH_PARENT));
    	QBLinearLayout rightLayout = new QBLinearLayout(context);
        rightLayout.setLayoutParams(new LinearLayout.LayoutParams( buttonWidth, LayoutParams.MATCH_PARENT));

        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
    	titleLayout.setOrientation(LinearLayout.VERTICAL);
    	rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // Left, middle and right slots of the bar
        contentLayout.addItem(leftLayout,1);
        contentLayout.addItem(titleLayout,2);
        contentLayout.addItem(rightLayout,4);
        
        leftButton = new QBImageView(context);

        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
        leftParams.gravity = Gravity.LEFT|Gravity.CENTER;
        leftLayout.addView(leftButton, leftParams);
        
        titleLabel = new QBTextView(context);
        titleLabel.setGravity(Gravity.BOTTOM|Gravity.LEFT);
        titleLabel.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Title and tips label stack vertically in the middle slot, the title first with a 4dp top
        // margin.
        titleParams.topMargin = DpUtils.dpToPx( 4f );
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtils.dpToPx(18f));
        titleLabel.setSingleLine();
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        titleLabel.setFocusable(false);
        titleLayout.addView(titleLabel,titleParams);
        
        QBTextView tipsLabel = new QBTextView(context);
        tipsLabel.setGravity(Gravity.TOP| Gravity.LEFT);
        tipsLabel.setPadding(0, 0, 0, 0);
        tipsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtils.dpToPx(11f));
        tipsLabel.setText( DownloadManager.getString( "reader_logo_text" ) );
        tipsLabel.setSingleLine();
        tipsLabel.setEllipsize(TextUtils.TruncateAt.END);
        tipsLabel.setTextColor( 0xff888888 );
        tipsLabel.setFocusable(false);
        titleLayout.addView(tipsLabel);

        rightButton = new QBImageView(context);
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rightParams.gravity = Gravity.RIGHT | Gravity.CENTER;
        rightParams.rightMargin = 0;
        rightButton.setLayoutParams( rightParams );
        rightButton.setId( RIGHT_BUTTON_ID );
        
        rightLayout.addView(rightButton,rightParams);
        
        // Runs only once all three views and contentLayout exist, since applyTheme dereferences
        // each of them.
        applyTheme();
        // The row is two pixels shorter than the title bar dimension, leaving room for the 2px
        // divider, so both together add up to that dimension.
        addView(contentLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceManager.getDimensionPixelSize( "common_function_window_titlebar_height") - 2));

        divider = new QBView(getContext());
        ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        divider.setLayoutParams(dividerParams);
        // The wechat style gets a fixed dark divider; other styles take the themed line color.
        if(ReaderStyleMode.currentStyle == ReaderStyleMode.MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_WECHAT_STYLE.ordinal())
        {
        	divider.setBackgroundColor(0xff555555);
        }
        else
        divider.setBackgroundColor( ResourceManager.getColor( "theme_reader_popup_item_line_normal" ) );

        addView( divider , new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
    }


    
    /**
     * Switches the icons and title color between the wechat style and the default one, which
     * reuses the exit drawable from BaseTopBar. It ends by showing the right button, so
     * re-applying the theme undoes an earlier setRightBtnShow(false).
     */
    public void applyTheme()
    {
    	if(ReaderStyleMode.currentStyle == ReaderStyleMode.MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_WECHAT_STYLE.ordinal())
        {
    		leftButton.setImageResources("reader_topbar_back_wechat", ThemeConstants.NONE, 
    				"reader_topbar_back_pressed_wechat", ThemeConstants.NONE, 
    				ThemeConstants.NONE, 
            		255);   
    		titleLabel.setTextColor( Color.WHITE );
    		rightButton.setImageResources("reader_topbar_more_wechat", ThemeConstants.NONE, 
    				"reader_topbar_more_pressed_wechat", ThemeConstants.NONE, 
    				ThemeConstants.NONE, 
            		255);
        }
    	else
    	{ 
    		leftButton.setImageDrawable(ThemeUtils.createImageStateDrawable( 
	   		        "x5_midpage_filereader_exit_normal",
	   		            "x5_midpage_filereader_exit_press","x5_midpage_filereader_exit_press"));
            titleLabel.setTextColor( 0xff242424 );
            rightButton.setImageResources("reader_topbar_more", "reader_topbar_more_mask", ThemeConstants.NONE, 
            		"reader_topbar_more_mask_pressed", ThemeConstants.NONE, 
            		255);
    	}
    	// bgColor comes from ReaderStyleMode.backgroundColor through the BaseTopBar constructor.
    	contentLayout.setBackgroundColor(bgColor);
    	setRightBtnShow(true);
    }

    @Override
    public void setTitle(String title)
    {
    	titleLabel.setText(title);
    }
    /**
     * INVISIBLE keeps the button's space, so the title slot does not shift, and the hidden button
     * is also disabled and unclickable. A null argument throws NullPointerException on unboxing.
     */
    public void setLeftBtnShow(Boolean show)
    {
        if( show )
        	leftButton.setVisibility(View.VISIBLE);
        else
        	leftButton.setVisibility(View.INVISIBLE);
        
        leftButton.setEnabled(show);
        leftButton.setClickable(show);
    }
    /**
     * Same rules as setLeftBtnShow, applied to the right button.
     */
    public void setRightBtnShow(Boolean show)
    {
        if( show )
        	rightButton.setVisibility(View.VISIBLE);
        else
        	rightButton.setVisibility(View.INVISIBLE);
        rightButton.setEnabled(show);
        rightButton.setClickable(show);
    }
    
    public void setRightBtnTxt(String txt)
    {
    }
    
    @Override
    public void setLeftBtnClickListener(OnClickListener listener)
    {
    	leftButton.setOnClickListener(listener);
    }
    
    @Override
    public void setRightBtnClickListener(boolean enabled,OnClickListener listener)
    {
    	// Unlike setRightBtnShow, this leaves visibility alone and only sets clickable and enabled
    	// from the flag.
    	rightButton.setOnClickListener(listener);
        rightButton.setClickable(enabled);
        rightButton.setEnabled(enabled);
    }
    @Override
    public int getRealHeight()
    {
    	// Sum of the measured row and divider heights, so 0 before the first layout.
    	return contentLayout.getHeight() + this.divider.getHeight();
    }
    
    @Override
    public int getRealWidth()
    {
    	// Width of the content row from the last layout pass.
    	return contentLayout.getWidth();
    }

    @Override
    public void buildLayout(int height)
    {
        initViews();
    }
    /**
     * Only drops the stored context; the views already built from it stay attached.
     */
    @Override
    public void reset()
    {
    	context = null;
    }

}
