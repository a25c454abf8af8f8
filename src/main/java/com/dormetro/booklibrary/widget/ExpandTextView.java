/*
 * Shows a description cut to three lines with a colored expand label, and toggles on click to the
 * full text with a colored collapse label. setCloseText stores the text and resets to collapsed.
 * updateText measures the text with StaticLayout, using this view's paint and spacing at the width
 * from initWidth or from layout. Text that fits in three lines, or any text while no width is
 * known, is shown whole and does not respond to clicks.
 */
package com.dormetro.booklibrary.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.dormetro.booklibrary.R;

/**
 * 可展开的简介：超过 3 行时收起并在末尾显示"…展开"，点击展开全文（末尾"收起"），再点收起。
 * initWidth() gives the width the text is measured against, before the view is laid out.
 */
public class ExpandTextView extends AppCompatTextView {
    private static final int MAX_LINES = 3;
    /**
     * Width set by initWidth, padding included; 0 means getWidth() is used instead.
     */
    private int mWidth;
    /**
     * The full text is kept so that either state can be rebuilt from it.
     */
    private CharSequence originText = "";
    private boolean expanded;
    //超过 MAX_LINES 行时才可点击展开
    private boolean expandable;

    public ExpandTextView(Context context) {
        super(context);
        init();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandable) {
                    expanded = !expanded;
                    updateText();
                }
            }
        });
    }

    /**
     * @param width 文字可用宽度（px，含左右内边距）
     */
    public void initWidth(int width) {
        mWidth = width;
    }

    /**
     * 设置文字，显示为收起状态
     */
    public void setCloseText(String text) {
        originText = text == null ? "" : text;
        expanded = false;
        updateText();
    }

    private void updateText() {
        // Padding is subtracted whichever width is used. For example, initWidth(720) with 16px
        // padding on each side measures at 688px.
        int width = (mWidth > 0 ? mWidth : getWidth()) - getPaddingLeft() - getPaddingRight();
        // Not measurable yet: the whole text is shown.
        if (width <= 0 || lineCount(originText, width) <= MAX_LINES) {
            expandable = false;
            setText(originText);
            return;
        }
        expandable = true;
        String open = getResources().getString(R.string.expand_text_open);
        String close = getResources().getString(R.string.expand_text_close);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (expanded) {
            sb.append(originText).append("  ");
            appendColored(sb, close);
        } else {
            // Cut at the end of the last allowed line, then back off until "…展开" fits too.
            int end = new StaticLayout(originText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding()).getLineEnd(MAX_LINES - 1);
            CharSequence cut = trimEnd(originText.subSequence(0, end));
            // Drops one character at a time, trimming trailing whitespace each round, until the
            // cut text plus the ellipsis and label fit in three lines. If nothing fits, cut ends
            // up empty and only the ellipsis and label show.
            while (cut.length() > 0 && lineCount(cut + "…" + open, width) > MAX_LINES) {
                cut = trimEnd(cut.subSequence(0, cut.length() - 1));
            }
            sb.append(cut).append("…");
            appendColored(sb, open);
        }
        setText(sb);
    }

    private void appendColored(SpannableStringBuilder sb, String text) {
        int start = sb.length();
        sb.append(text);
        // The span covers only the label appended here, from its start offset to the new end.
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.expand_text_color)),
                start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private CharSequence trimEnd(CharSequence text) {
        int len = text.length();
        // Steps back over trailing whitespace so the ellipsis follows a visible character.
        while (len > 0 && Character.isWhitespace(text.charAt(len - 1))) {
            len--;
        }
        return text.subSequence(0, len);
    }

    private int lineCount(CharSequence text, int width) {
        // Builds a throwaway layout with the paint and spacing the view itself uses, so the count
        // matches what the view would draw.
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding()).getLineCount();
    }
}
