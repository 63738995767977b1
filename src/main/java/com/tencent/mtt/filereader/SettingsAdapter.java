/*
 * Supplies the rows of a settings list and also receives the list's item events. getItemViewType
 * maps position 0 to type 1 and any other position to type 2, and onCreateViewHolder builds the
 * complete row for that type. onBindViewHolder is empty because the rows carry no per-position
 * data. The switch row reads and writes the Wi-Fi auto-download preference through
 * AutoUpdateUtils. The height methods report a fixed ITEM_HEIGHT for each row.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.log.LogUtil;
import com.tencent.mtt.miniqb.basemodule.resource.ResourceManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.listview.QBListAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.listview.QBViewHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.util.DpUtils;
import com.tencent.mtt.miniqb.util.ThemeUtils;
import com.tencent.mtt.miniqb.util.AutoUpdateUtils;

/**
 * Fixed two-row settings list. Row 0 is the Wi-Fi auto-download switch, and row 1 is the feedback
 * entry that calls readerView.showFeedback(). Rows are built complete in onCreateViewHolder, and
 * readerView must be set before row 1 is clicked.
 */
public class SettingsAdapter extends QBListAdapter implements QBListAdapter.ItemEventListener
{
        /**
         * Measured in pixels. getTotalHeight is twice this value and must stay consistent with
         * getItemCount; for example, an ITEM_HEIGHT of 144 px gives a total of 288.
         */
        static final int ITEM_HEIGHT = DpUtils.dpToPx(48);

        /**
         * Package-visible and set by the code that creates this adapter. It is dereferenced only
         * in onItemClick.
         */
        FileReaderView readerView;

        protected SettingsAdapter()
        {
                super(null);
        }

        @Override
        public QBViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
                QBViewHolder holder = new QBViewHolder();
                ViewGroup view = null;
                Context context = parent.getContext();
                // The type comes from getItemViewType. A type other than 1 or 2 leaves view null,
                // so the holder would get a null itemView.
                switch (viewType)
                {
                case 1:
                {
                        LinearLayout rootView = new LinearLayout(context);

                        view = rootView;
                        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                        rootView.setOrientation(LinearLayout.VERTICAL);

                        LinearLayout switchRow = new LinearLayout(context);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                DpUtils.dpToPx(48));

                        switchRow.setOrientation(LinearLayout.HORIZONTAL);
                        switchRow.setBackgroundColor(Color.WHITE);
                        // The switch row has a fixed height of 48 dp inside a vertical root that
                        // fills its parent.
                        rootView.addView(switchRow, params);

                        TextView tvMessage = new TextView(context);
                        // Weight 1 lets the label take all the width the switch does not use,
                        // which pushes the switch to the right edge.
                        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        labelParams.gravity = Gravity.CENTER_VERTICAL;
                        tvMessage.setTextColor(Color.parseColor("#ff333333"));
                        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, DpUtils.dpToPx(16));
                        tvMessage.setText("Wi-Fi下自动下载升级安装包");
                        // Both horizontal paddings are 24 dp, but the left one is converted
                        // through ThemeUtils with the context and the right one through DpUtils.
                        tvMessage.setPadding(ThemeUtils.dpToPx(24, context), 0, DpUtils.dpToPx(24), 0);

                        switchRow.addView(tvMessage, labelParams);

                        QBSwitch tbSwitch = new QBSwitch(context);
                        LinearLayout.LayoutParams lpSwitch = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lpSwitch.gravity = Gravity.CENTER_VERTICAL;
                        lpSwitch.rightMargin = DpUtils.dpToPx(24);
                        tbSwitch.setLayoutParams(lpSwitch);
                        switchRow.addView(tbSwitch);

                        tbSwitch.setId(0);
                        // Each toggle writes the preference at once; there is no separate save
                        // step.
                        tbSwitch.setOnSwitchListener(new QBSwitch.OnSwitchListener()
                        {

                                @Override
                                public void onSwitched(View view, boolean isOn)
                                {
                                        AutoUpdateUtils.setWifiAutoDownload(context, isOn);
                                }
                        });

                        // The initial state is read from the preference when the row is created.
                        // Since onBindViewHolder is empty, it is not read again when the row is
                        // rebound.
                        tbSwitch.setSwitched(AutoUpdateUtils.isWifiAutoDownload(context));
                }
                        break;
                case 2:
                {
                        QBFrameLayout frameLayout = new QBFrameLayout(context);
                        view = frameLayout;
                        // A colour state drawable with white for the normal state and the same
                        // light grey for the other two states, which gives the row visual feedback
                        // when touched.
                        Drawable drawable =
                                ThemeUtils.createColorStateDrawable(Color.parseColor("#ffffff"),
                                        Color.parseColor("#f5f6fa"),
                                        Color.parseColor("#f5f6fa"));
                        frameLayout.setBackgroundDrawable(drawable);

                        QBTextView titleLabel = new QBTextView(context);
                        titleLabel.setText("我要反馈");
                        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
                        titleLabel.setTextColor(Color.parseColor("#ff333333"));
                        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.dpToPx(16f, context));
                        FrameLayout.LayoutParams titleParam = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        titleParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                        titleParam.leftMargin = ThemeUtils.dpToPx(24f, context);
                        frameLayout.addView(titleLabel, titleParam);

                        // This label is created with empty text. Its 31 dp right margin places it
                        // to the left of the arrow, which has a 16 dp margin.
                        QBTextView statLabel = new QBTextView(context);
                        statLabel.setText("");
                        statLabel.setGravity(Gravity.CENTER_VERTICAL);
                        statLabel.setTextColor(Color.parseColor("#ff777777"));
                        statLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeUtils.dpToPx(12f, context));
                        FrameLayout.LayoutParams statParam = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        statParam.rightMargin = ThemeUtils.dpToPx(31f, context);
                        statParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                        frameLayout.addView(statLabel, statParam);

                        QBImageView arrowIcon = new QBImageView(context);
                        arrowIcon.setScaleType(ImageView.ScaleType.CENTER);
                        arrowIcon.setImageDrawable(ResourceManager.getDrawable("x5_midpage_arrow_icon"));
                        FrameLayout.LayoutParams rightParam = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        rightParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                        rightParam.rightMargin = ThemeUtils.dpToPx(16f, context);
                        frameLayout.addView(arrowIcon, rightParam);
                }
                        break;
                }

                holder.itemView = view;
                return holder;
        }

        /**
         * Left empty because each row's content is fixed when it is created.
         */
        @Override
        public void onBindViewHolder(QBViewHolder holder, int position, int itemType)
        {

        }

        @Override
        public int getItemHeight(int position)
        {
                return ITEM_HEIGHT;
        }

        @Override
        public int getTotalHeight()
        {
                return 2 * ITEM_HEIGHT;
        }

        @Override
        public int getItemId(int position)
        {
                // Every position reports this same id.
                return Integer.MAX_VALUE - 104;
        }

        @Override
        public int getItemViewType(int position)
        {
                // Defaults to 2, so any position other than 0 and 1 also gets the feedback row's
                // type.
                int type = 2;
                switch (position)
                {

                case 0:
                        type = 1;
                        break;
                case 1:
                        type = 2;
                        break;
                default:
                        break;
                }

                return type;
        }

        @Override
        public int getItemCount()
        {
                return 2;
        }

        @Override
        public void onItemSelected(View v, int position, QBViewHolder holder)
        {

        }

        @Override
        public void onItemClick(View v, int position, QBViewHolder holder)
        {
                // Only position 1 reacts to a click. A click on row 0 does nothing here, because
                // the switch handles its own toggle.
                LogUtil.log("jdoe", "onItemClick");
                if (position == 1)
                {
                        readerView.showFeedback();
                }
        }

        @Override
        public void onItemCheckedChanged(View v, int position, boolean isChecked)
        {

        }

        @Override
        public boolean onItemLongClick(View v, int position)
        {
                return false;
        }

}
