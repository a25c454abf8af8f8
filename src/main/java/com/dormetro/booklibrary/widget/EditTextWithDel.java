/*
 * Text field that shows a clear icon at its right end only while it has focus and holds text, and
 * empties itself when that icon is tapped. The text watcher and the focus callback both call
 * setDelVisible, which swaps only the right compound drawable. onTouchEvent treats an ACTION_UP
 * within the icon's width of the right padding edge as a clear.
 */
package com.dormetro.booklibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带删除按钮的输入框：有文字且有焦点时右侧显示删除图标，点击清空。
 */
public class EditTextWithDel extends AppCompatEditText {
    /**
     * Right-hand icon, loaded and sized once in init.
     */
    private Drawable delDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        delDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        // The icon side is 1.2 times the text size, so 20px text gives a 24px square. Bounds are
        // set here because setCompoundDrawables uses the drawable's own bounds.
        int size = (int) (getTextSize() * 1.2f);
        delDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDelVisible();
            }
        });
        // Sets the starting state, so a field that is built with text but no focus shows no icon.
        setDelVisible();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setDelVisible();
    }

    /**
     * Keeps the other compound drawables (a search icon on the left, say).
     */
    private void setDelVisible() {
        // Nothing to place until init has loaded the icon.
        if (delDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        boolean show = isFocused() && length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? delDrawable : null, drawables[3]);
    }

    /**
     * A tap on the delete icon clears the text (listeners then see the empty text).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit area runs from the icon's left edge to the view's right edge, so the right
            // padding also counts. For example, width 300, padding 10 and a 24px icon accept x
            // from 266 to 300.
            if (event.getX() >= right - delDrawable.getBounds().width() && event.getX() <= getWidth()) {
                // Returning true consumes the UP, so the superclass does not also handle it as a
                // normal tap.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
