/*
 * Shows a small popup of up to four radio buttons for one filter of the book store list. setData
 * picks the label set for the filter type, shows one button per label, hides the rest and checks
 * the button of the current choice. Tapping a button reports its index to OnScreenResult, checks
 * it and closes the popup.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @类描述： 书城筛选条件弹出层
 */
public class ScreeningConditionsPop extends PopupWindow {
    /**
     * Filter types passed to setData, each picking one label array: word count, serial status and
     * price.
     */
    public static final int SCREEN_TYPE1 = 0;//全部字数
    public static final int SCREEN_TYPE2 = 1;//全部状态
    public static final int SCREEN_TYPE3 = 2;

    private Activity context;
    private LayoutInflater mInflater;
    private View mContentView;
    private List<RadioButton> textViews = new ArrayList<>();
    private RadioButton text_screen1, text_screen2,
            text_screen3, text_screen4;
    private OnScreenResult onScreenResult;
    private String[] words = {"全部字数", "30万以下", "30-100万", "100万以上"};
    private String[] writingProgress = {"全部状态", "连载", "完结"};
    private String[] other_condition = {"全部价格", "免费", "收费"};
    private int type = 0;
    int condition = 0;

    public ScreeningConditionsPop(Activity context, OnScreenResult onScreenResult) {
        this.context = context;
        this.onScreenResult = onScreenResult;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = mInflater.inflate(R.layout.screening_conditions_pop_layout, null);
        setContentView(mContentView);
        setWidth(ScreenUtil.dpToPxInt(90));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so touches outside can dismiss the window; since it is not
        // focusable, key events stay with the activity.
        setBackgroundDrawable(new ColorDrawable());

        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(false);
        initView();
    }

    private void initView() {
        text_screen1 = (RadioButton) mContentView.findViewById(R.id.text_screen1);
        text_screen2 = (RadioButton) mContentView.findViewById(R.id.text_screen2);
        text_screen3 = (RadioButton) mContentView.findViewById(R.id.text_screen3);
        text_screen4 = (RadioButton) mContentView.findViewById(R.id.text_screen4);

        textViews.add(text_screen1);
        textViews.add(text_screen2);
        textViews.add(text_screen3);
        textViews.add(text_screen4);
    }

    public void setData(int type, int condition) {
        this.type = type;
        this.condition = condition;
        // An unknown type leaves the labels empty, so every button is hidden.
        String[] labels = new String[0];
        switch (type) {
            case SCREEN_TYPE1:
                labels = words;
                break;
            case SCREEN_TYPE2:
                labels = writingProgress;
                break;
            case SCREEN_TYPE3:
                labels = other_condition;
                break;
        }

        // Buttons past the label count are hidden, e.g. the status filter's three labels leave the
        // fourth button gone; listeners are set again on each call, each capturing its own index.
        for (int i = 0; i < textViews.size(); i++) {
            if (i <= labels.length - 1) {
                textViews.get(i).setText(labels[i]);
                textViews.get(i).setVisibility(View.VISIBLE);
                if (condition == i) {
                    // toggle() on a RadioButton only checks it and never unchecks it, so the
                    // current choice ends up checked.
                    textViews.get(i).toggle();
                }
                final int index = i;
                textViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback gets the index before the popup closes; e.g. tapping the
                        // third status button reports 2.
                        onScreenResult.selectScreen(index);
                        textViews.get(index).toggle();
                        dismiss();
                    }
                });

            } else {
                textViews.get(i).setVisibility(View.GONE);
            }
        }

    }

    public interface OnScreenResult {
        public void selectScreen(int selectResult);
    }

}
