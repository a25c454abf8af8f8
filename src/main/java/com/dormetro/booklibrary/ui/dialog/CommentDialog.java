/*
 * Bottom-anchored reply box built on BaseDialog: the constructor builds the full-width dialog,
 * dims what is behind it and finds its three views once. show moves focus into the input so the
 * keyboard opens with the dialog, and dismiss hides the keyboard first. Callers handle sending
 * themselves, then read getContent and call clearText.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dormetro.booklibrary.R;

/**
 * 回复评论的输入框（底部弹出）：上面一行“回复@xxx”，输入框和发送按钮。
 * 发送由调用方处理：getSendText() 的点击和 getEditText() 的 IME 发送。
 */
public class CommentDialog extends BaseDialog {
    private Activity context;
    private TextView replyUserName;
    private EditText commentEdit;
    private TextView sendText;

    public CommentDialog(Activity activity) {
        this.context = activity;
        init();
    }

    private void init() {
        initDialog(context, null, R.layout.comment_dialog_layout, 1, true);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // The OR keeps the flags the window already has; dimAmount 0.3 darkens the content behind
        // on a 0 to 1 scale.
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.3f;
        mDialog.getWindow().setAttributes(lp);
        // 弹出时直接弹出软键盘
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Looked up once; every later method relies on these three fields.
        replyUserName = (TextView) mDialog.findViewById(R.id.replyUserName);
        commentEdit = (EditText) mDialog.findViewById(R.id.commentEdit);
        sendText = (TextView) mDialog.findViewById(R.id.sendText);
    }

    @Override
    public void show() {
        mDialog.show();
        // Focus is set after the window exists, so typed text lands in the input.
        commentEdit.requestFocus();
    }

    @Override
    public void dismiss() {
        if (mDialog.isShowing()) {
            // 关闭前收起软键盘
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Runs before mDialog.dismiss, because the input's window token is only valid
                // while the dialog window is attached.
                imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
            }
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * 被回复的人，如“回复@name”
     */
    public void setUserName(String userName) {
        replyUserName.setText(userName);
    }

    public EditText getEditText() {
        return commentEdit;
    }

    public TextView getSendText() {
        return sendText;
    }

    /**
     * 输入的内容，去掉首尾空白；只有空白时为空串
     */
    public String getContent() {
        // For example, "  hi " gives "hi", and "   " gives "", which callers can test with
        // isEmpty.
        return commentEdit.getText().toString().trim();
    }

    public void clearText() {
        commentEdit.setText("");
    }
}
