/*
 * Builds a centered custom toast from a layout resource, with an icon chosen by type and the
 * message, optionally colored through Util.getSpannableTextColor. show() displays it once for
 * Toast.LENGTH_LONG. show(duration) keeps re-showing it while a TimeCount countdown runs,
 * rewriting the text with the seconds left and cancelling the toast when the countdown ends. The
 * canceled flag is false during a timed show, which keeps the re-show loop alive and stops a
 * second timed show from starting.
 */
package com.dormetro.booklibrary.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormetro.booklibrary.R;

public class CustomToastUtils {

    private ImageView toast_image;
    private TextView mTextView;
    /**
     * Bound to the looper of the constructing thread, so the object must be built on a thread with
     * a Looper, normally the main thread.
     */
    private Handler mHandler = new Handler();
    private Toast mToast;
    private boolean canceled = true;
    private TimeCount timeCount;
    private String message;

    /**
     * type      0:打赏图标，其他:月票图标
     */
    int type;

    public CustomToastUtils(Context context, int type, int resId, String message) {
        this.type = type;
        this.message = message;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout must contain toast_text and toast_image views, since both are used right
        // away.
        View layout = inflater.inflate(resId, null);
        mTextView = (TextView) layout.findViewById(R.id.toast_text);
        toast_image = (ImageView) layout.findViewById(R.id.toast_image);
        if (this.type == 0) {
            toast_image.setImageResource(R.mipmap.reward_success_icon);
        } else {
            toast_image.setImageResource(R.mipmap.yuepiao_success_icon);
        }
        SpannableStringBuilder spannableStringBuilder = Util.getSpannableTextColor(message, "领取成功");
        if (spannableStringBuilder != null) {
            mTextView.setText(spannableStringBuilder);
        } else {
            mTextView.setText(message);
        }

        if (mToast == null) {
            mToast = new Toast(context);
        }
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);
    }

    public void show() {
        mToast.show();
    }


    public void show(int duration) {
        // duration is in milliseconds and the text refreshes every 1500 ms; 5000 gives a
        // whole-second countdown, because of integer division (3500/1000 shows 3), before hiding.
        timeCount = new TimeCount(duration, 1500);
        if (canceled) {
            timeCount.start();
            canceled = false;
            showUntilCancel();
        }
    }

    private void hide() {
        if (mToast != null)
            mToast.cancel();
        canceled = true;
    }

    private void showUntilCancel() {
        if (!canceled) {
            mToast.show();
            // Re-posts itself 1 ms later on the handler's looper so the toast stays up past its
            // own duration; the chain ends on the first run after hide() sets canceled.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUntilCancel();
                }
            }, 1);
        }
    }

    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mTextView.setText(message + ": " + millisUntilFinished / 1000 + "s后消失");
        }

        @Override
        public void onFinish() {
            hide();
        }
    }
}
