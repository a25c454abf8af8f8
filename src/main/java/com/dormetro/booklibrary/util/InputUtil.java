/*
 * Asks the system input method manager to show the soft keyboard for a view, doing nothing when
 * either argument is null.
 */
package com.dormetro.booklibrary.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * description: <人性化显示输入软键盘>
 */


public class InputUtil {
    public static void showSoftInput(Context context, View focusView) {
        if (context == null || focusView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 makes this an explicit show request, without SHOW_IMPLICIT.
        imm.showSoftInput(focusView, 0);
    }
}
