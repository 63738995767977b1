/*
 * A single weighted button in a reader toolbar, configured entirely by its mode value: the
 * constructor picks the icon, decides whether a text label is shown and wires the click handler.
 * Clicks and bar initialization are reported to the listener inherited from ReaderPanel through
 * onProgressChanged. A click sends code 1 and reportBarInit sends code 2, each with the mode as
 * the second argument. resetState fills the label text from the device type and install state, and
 * updateState and setEnable toggle the icon and label together.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.download.business.core.DownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;
import com.tencent.mtt.miniqb.util.DpUtils;

public class ReaderMenuItem extends ReaderPanel
{
    QBImageView iconButton = null;
    QBTextView titleLabel = null;

    public ReaderMenuItem(Context context , int mode , boolean isLand)
    {
        super(context,mode);
        // Weight 1 with fill-parent size lets sibling items share the toolbar width equally; the
        // same params object is reused below for the spacers.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        params.weight = 1;
        setLayoutParams(params);
        setOrientation(LinearLayout.HORIZONTAL);
        iconButton = new QBImageView(context);

        // A mode that matches no branch leaves iconName null and still reaches setImageResources.
        String iconName = null;
        if (mode == 1)
            iconName = "reader_btn_send";
        else if (mode == 128)
            iconName = "reader_btn_other";
        else if (mode == 64)
            iconName = "reader_btn_sav";
        else if (mode == 2)
            iconName = "reader_btn_rotation";
        else if (mode == 4)
            iconName = "reader_btn_fitscreen";
        else if (mode == 32)
            iconName = "reader_btn_unzip_all";
        else if (mode == 256)
            iconName = "reader_btn_qqbrowser";
        else if (mode == 8 || mode == 16384)
            iconName = "reader_btn_display";
        else if (mode == 4096)
            iconName = "reader_btn_txt_read";
        else if (mode == 8192)
            iconName = "reader_btn_txt_read";
        else if (mode == ReaderToolBar.TYPE_CHM_BACK)
            iconName = "reader_chm_back_btn_normal";
        else if (mode == ReaderToolBar.TYPE_CHM_PREVIOUS)
        {
            iconName = "reader_chm_next_btn_normal";
            // For this mode the icon view is a ReaderNextButton instead of a plain QBImageView. It
            // uses the same image name as TYPE_CHM_NEXT and is built from the inherited mContext.
            iconButton = new ReaderNextButton(mContext);
        }
        else if (mode == ReaderToolBar.TYPE_CHM_NEXT)
            iconName = "reader_chm_next_btn_normal";
        else if (mode == 512)
            iconName = "common_btn_search";
        else if (mode == 1024)
            iconName = "reader_btn_pdf_outline";
        else if (mode == 2048)
            iconName = "reader_btn_xls_edit";
        
        // Only logs the resolved color; any exception from the lookup is swallowed, so a failing
        // lookup cannot stop construction.
        try {
        	  LogUtil.log( "TESResource", "theme_color_adrbar_btn_normal: " +  ResourceManager.getColor("theme_color_adrbar_btn_normal" ) );
        } catch( Exception ex )
        {
      	  
        }
        
        iconButton.setImageResources( iconName,
                "theme_color_adrbar_btn_normal", ThemeConstants.NONE, 
                "reader_titlebar_button_half_alpha", ThemeConstants.NONE, 
                127);

        // Icon-only items get a square icon whose side is the common title bar height.
        int iconSize = ResourceManager.getDimensionPixelSize( "common_function_window_titlebar_height");
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);

        // These modes show a small icon followed by a text label
        if(
                mode == 8 ||
                mode == 4096 ||
                mode == 8192 ||
				mode == 2048 ||
				mode == 1024 ||
                mode == 16384 ||
                mode == 512
        )
        {
            // Label items instead use a 16dp icon with a 4dp gap before the text.
            LinearLayout.LayoutParams smallIconParams = new LinearLayout.LayoutParams( ResourceManager.getDimension( "dp_16" ),  ResourceManager.getDimension( "dp_16") );
            smallIconParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            smallIconParams.rightMargin =  ResourceManager.getDimension( "dp_4");
            iconButton.setLayoutParams(smallIconParams);

            titleLabel = new QBTextView(context);
            titleLabel.setTextSize( ResourceManager.getDimensionPixelSize( "common_fontsize_t2"));

            titleLabel.setTextColorResources( "reader_titlebar_title", "reader_titlebar_title_half_alpha");
            // Must follow the creation of titleLabel, since resetState writes to it for these same
            // modes.
            resetState();

            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            labelParams.gravity = Gravity.CENTER_VERTICAL;
            titleLabel.setLayoutParams(labelParams);


            // Equal-weight empty views on both sides absorb the spare width, keeping icon and
            // label centered as a group.
            addView(new QBView(mContext),params);
            addView(iconButton);
            addView(titleLabel);
            addView(new QBView(mContext),params);

            // Here the whole item is the click target, so taps on the label or the spacers also
            // count; with a null listener a tap does nothing.
            this.setOnClickListener( new OnClickListener() {
            	@Override
                public void onClick(View v) {
                    if( listener != null )
                        listener.onProgressChanged( 1, ReaderMenuItem.this.mode);
                }
            });
        }
        else
        {
            addView(new QBView(mContext),params);
            addView(iconButton,iconParams);
            addView(new QBView(mContext),params);
            // Icon-only items react only to taps on the icon itself, not on the spacers around it.
            iconButton.setOnClickListener( new OnClickListener() {
            	
            	@Override
                public void onClick(View v) {
                    if( listener != null )
                        listener.onProgressChanged( 1, ReaderMenuItem.this.mode);
                }
            });
        }
    }
    /**
     * Reports this item to the listener with code 2 and its mode, distinct from the code 1 used
     * for clicks; nothing is sent while the listener is null.
     */
    public void reportBarInit(){
    	LogUtil.log("MINIQBfile", "bar init");
    	if(listener != null){
    		LogUtil.log("MINIQBfile", "bar init:1");
    		listener.onProgressChanged(2, mode);
    	}
    }
    /**
     * Chooses the label text by device class and mode. It touches titleLabel only for the seven
     * modes that create it in the constructor, so on an icon-only item it does nothing.
     */
    @Override
    public void resetState()
    {
        // On tablets every label mode gets a fixed reader_open_ string, whatever the install
        // state.
        if( DpUtils.isTablet() )
        {
            if( mode == 8 )
                titleLabel.setText( DownloadManager.getString("reader_open_qqbrowser") ); 
            else
            if( mode == 4096 )
                titleLabel.setText( DownloadManager.getString("reader_open_qqbrowser_txtread") );
            else
            if( mode == 8192 )
                titleLabel.setText( DownloadManager.getString("reader_open_qqbrowser_txtread") );
            else
            if( mode == 2048 )
            {
                titleLabel.setText( DownloadManager.getString("reader_open_qqbrowser_xlsxedit") );
            } else if( mode == 1024 ) {
            	titleLabel.setText( DownloadManager.getString("reader_open_qqbrowser_pdfindex") );	
            }  else if( mode == 16384 ) {
            	titleLabel.setText( DownloadManager.getString("reader_open_qqbrowser") );	
            }else if( mode == 512 ) {
            	titleLabel.setText( DownloadManager.getString("reader_open_qqbrowser_search") );	
            } 
        }
        else
        {
        	// On other devices each mode picks its reader_install_ key when isQbInstalled returns
        	// true and its reader_download_ key otherwise. For example, mode 512 with false shows
        	// reader_download_qqbrowser_search.
        	boolean qbInstalled = DownloadManager.getInstance().isQbInstalled();
            if( mode == 8 )
                titleLabel.setText( qbInstalled ? DownloadManager.getString("reader_install_qqbrowser")
                                    : DownloadManager.getString("reader_download_qqbrowser") ); 
            else
            if( mode == 4096 )
                titleLabel.setText( qbInstalled ? DownloadManager.getString("reader_install_qqbrowser_txtread")
                        : DownloadManager.getString("reader_download_qqbrowser_txtread") );
            else
            if( mode == 8192 )
                titleLabel.setText(qbInstalled ? DownloadManager.getString("reader_install_qqbrowser_txtread")
        				: DownloadManager.getString("reader_download_qqbrowser_txtread")); 
            else
            if( mode == 2048 )
            {
                titleLabel.setText( qbInstalled ? DownloadManager.getString("reader_install_qqbrowser_xlsxedit")
                        : DownloadManager.getString("reader_download_qqbrowser_xlsxedit") );
            } else if( mode == 1024 ) {
            	titleLabel.setText( qbInstalled ? DownloadManager.getString("reader_install_qqbrowser_pdfindex")
                        : DownloadManager.getString("reader_download_qqbrowser_pdfindex") );
	        } else if( mode == 16384 ) {
	        	titleLabel.setText( qbInstalled ? DownloadManager.getString("reader_install_qqbrowser")
                        : DownloadManager.getString("reader_download_qqbrowser") );
	        } else if( mode == 512 ) {
            	titleLabel.setText( qbInstalled ? DownloadManager.getString("reader_install_qqbrowser_search")
                        : DownloadManager.getString("reader_download_qqbrowser_search") );
            } 
        }
    }
    @Override
    public void setEnable(boolean enable)
    {
        // The inherited panel state is updated first, then the child views.
        super.setEnable(enable);

        if( iconButton != null )
            iconButton.setEnabled(enable);

        // titleLabel is null for icon-only modes, hence the check.
        if( titleLabel != null )
            titleLabel.setEnabled(enable);
    }

    /**
     * Updates may be sent to every item. Only the item whose mode equals buttonType changes.
     */
    @Override
    public void updateState(int buttonType,boolean enable)
    {
        if( buttonType == mode )
        {
            setEnable(enable);
            
        }
    }
    @Override
    public void resetState2() {
    	super.resetState2();
    }
}
