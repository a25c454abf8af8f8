/*
 * Builds a small popup for one comment with a delete button and a pin button, and stores the
 * comment's list position and whether it is pinned. A tap closes the popup first, then passes the
 * position to the OnButtonClick callback; for pinning it also passes the pinned state.
 */
package com.dormetro.booklibrary.ui.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormetro.booklibrary.R;

/**
 * 评论管理菜单（有管理权限时）：删除、置顶/取消置顶。点击后交给 OnButtonClick 并关闭。
 */
public class MenuPopupWindow extends PopupWindow implements View.OnClickListener {
    private TextView delete, top;
    private boolean isTop;
    private int position;
    private OnButtonClick click;

    public MenuPopupWindow(Activity context, boolean isTop, int position, OnButtonClick click) {
        // The last argument makes the popup focusable. Together with the background drawable and
        // outside touch, this lets a tap outside or the back key close it.
        super(LayoutInflater.from(context).inflate(R.layout.menu_popup_layout, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.isTop = isTop;
        this.position = position;
        this.click = click;
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        delete = (TextView) getContentView().findViewById(R.id.menu_delete);
        top = (TextView) getContentView().findViewById(R.id.menu_top);
        top.setText(isTop ? "取消置顶" : "置顶");
        delete.setOnClickListener(this);
        top.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (click == null) {
            return;
        }
        if (v == delete) {
            click.deleteComment(position);
        } else if (v == top) {
            // isTop is the state when the menu was opened, so the callback uses it to decide
            // whether to pin or unpin.
            click.topComment(position, isTop);
        }
    }

    public interface OnButtonClick {
        void deleteComment(int position);

        void topComment(int position, boolean isTop);
    }
}
