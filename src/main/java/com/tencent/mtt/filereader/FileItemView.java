package com.tencent.mtt.filereader;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.filereader.music.MusicFormats;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A recent-files row: an icon by file type, the first line and the second line. Each line shows
 * the parts of the file its data keys name (a mask of KEY_NAME, KEY_SIZE and KEY_DATE).
 */
public class FileItemView extends ListItemView<FSFileInfo> {
	static final byte KEY_NAME = 1;
	static final byte KEY_SIZE = 4;
	static final byte KEY_DATE = 8;

	byte firstLineKeys = KEY_NAME;
	byte secondLineKeys = 0;
	QBTextView secondText = null;

	public FileItemView(FileReaderView readerView, int viewType) {
		super(readerView.getContext(), viewType);
	}

	public void setFirstLineDataKey(byte key) {
		firstLineKeys = key;
	}

	public void setSecondLineDataKeys(byte keys) {
		secondLineKeys = keys;
	}

	/**
	 * Both lines stack in the middle slot that ListItemView gives its text.
	 */
	@Override
	public void createTextView() {
		QBLinearLayout lines = new QBLinearLayout(getContext());
		lines.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linesParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		linesParams.gravity = Gravity.CENTER_VERTICAL;
		lines.setLayoutParams(linesParams);

		mainText = new QBTextView(getContext());
		mainText.setSingleLine(true);
		mainText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mainText.setTextSize(textSize);
		mainText.setTextColorNormalIds(textColor);
		lines.addView(mainText);

		secondText = new QBTextView(getContext());
		secondText.setSingleLine(true);
		secondText.setTextSize(ResourceManager.getDimensionPixelSize("recent_file_second_line_fontsize"));
		secondText.setTextColorNormalIds("recent_file_second_line_color");
		lines.addView(secondText);

		addChildView(lines, 2);
	}

	public void refreshContent() {
		if (data == null)
			return;
		setMainText(describe(firstLineKeys));
		secondText.setText(describe(secondLineKeys));
		setIconImage(getIconName(data.filePath));
	}

	String describe(byte keys) {
		StringBuilder text = new StringBuilder();
		if ((keys & KEY_NAME) != 0)
			text.append(data.displayName);
		if ((keys & KEY_SIZE) != 0)
			text.append(text.length() > 0 ? "  " : "").append(StringUtils.getSizeString(data.fileSize));
		if ((keys & KEY_DATE) != 0)
			text.append(text.length() > 0 ? "  " : "").append(
					new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(data.modifiedDate)));
		return text.toString();
	}

	static String getIconName(String path) {
		String ext = FileUtils.getFileExt(path);
		ext = (ext == null) ? "" : ext.toLowerCase(Locale.ROOT);
		switch (ext) {
		case "txt":
		case "pdf":
			return "reader_file_icon_" + ext;
		case "doc":
		case "docx":
			return "reader_file_icon_doc";
		case "xls":
		case "xlsx":
			return "reader_file_icon_xls";
		case "ppt":
		case "pptx":
			return "reader_file_icon_ppt";
		default:
			return MusicFormats.isSupported(ext) ? "reader_file_icon_music" : "reader_file_icon_other";
		}
	}
}
