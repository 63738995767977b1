package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Full-screen dialog that shows a FileReaderView. The back key goes back in the reader, which
 * dismisses the dialog once no panel is left; dismissing destroys the reader.
 */
public class FileReaderDialog extends Dialog {
	private final FileReaderView readerView;

	public FileReaderDialog(final Context context, FileReaderView view) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		readerView = view;
		readerView.dialog = this;
		setContentView(view);
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				readerView.onShow(context);
			}
		});
	}

	@Override
	public void onBackPressed() {
		readerView.goBack();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		readerView.destroy();
	}
}
