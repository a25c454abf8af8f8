/*
 * Builds one row of a file list in code: an icon, a column with the name above a detail line, a
 * shelf label and a checkbox. setTextAndValueAndTypeAndThumb fills the row and shows exactly one
 * of the label or the checkbox. Callers use getCheckBox to read or change the selection.
 */
package com.dormetro.booklibrary.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;

/**
 * 文档列表的一行：图标、文件名、时间和大小，右边是勾选框；已在书架的文件没有勾选框，标着"已在书架"。
 */
public class TextDetailDocumentsCell extends LinearLayout {
    private ImageView imageView;
    private TextView textView;
    private TextView valueTextView;
    private TextView storageTextView;
    private CheckBox checkBox;

    public TextDetailDocumentsCell(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // The same 12 dp is used as padding on every side and as the gap between the icon and the
        // texts.
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(dp(34), dp(40)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the text column all the width left after the icon, label and
        // checkbox, which pushes those to the right edge.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = padding;
        addView(texts, params);
        textView = text(context, 15, R.color.text_dark);
        valueTextView = text(context, 12, R.color.text_gray);
        texts.addView(textView);
        texts.addView(valueTextView);

        storageTextView = text(context, 13, R.color.text_gray);
        storageTextView.setText("已在书架");
        addView(storageTextView);
        checkBox = new CheckBox(context);
        // Not focusable, so the checkbox does not take focus away from the row in a list.
        checkBox.setFocusable(false);
        addView(checkBox);
    }

    private TextView text(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(ContextCompat.getColor(context, color));
        view.setSingleLine(true);
        return view;
    }

    private int dp(int dp) {
        // Converts dp to pixels for the screen's density and drops the fraction. For example, 12
        // dp at density 2.0 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * type（文件类型）和 thumb（缩略图）不显示；isStorage 为已在书架
     */
    public void setTextAndValueAndTypeAndThumb(String text, String value, String type, String thumb, int resId, boolean isStorage) {
        textView.setText(text);
        valueTextView.setText(value);
        imageView.setImageResource(resId);
        // Both visibilities are set on every call, so a reused row never keeps its earlier state.
        storageTextView.setVisibility(isStorage ? VISIBLE : GONE);
        checkBox.setVisibility(isStorage ? GONE : VISIBLE);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }
}
