/*
 * Host implementation of the library's callbacks. It opens LoginActivity and SexActivity, shares
 * an image or text through the system chooser, and answers payment requests with a 未支付 toast. It
 * keeps the context given at construction, which ReaderApplication passes as the Application, for
 * callbacks that receive no context of their own.
 */
package net.dralatix.reader.listener;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dormetro.booklibrary.enumeration.PayResultEnum;
import com.dormetro.booklibrary.listener.ListenerManager;
import com.dormetro.booklibrary.model.WeChatBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;

import net.dralatix.reader.activity.LoginActivity;
import net.dralatix.reader.activity.SexActivity;

import de.greenrobot.event.EventBus;

/**
 * 宿主对库的回调：登录页、阅读偏好、分享（交给系统分享）、微信支付和华为支付（替身：总是未支付）。
 */
public class ChannelListener implements com.dormetro.booklibrary.listener.ChannelListener, ListenerManager.HuaWeiPayCallBack {
    private Context context;

    public ChannelListener(Context context) {
        this.context = context;
    }

    @Override
    public void toLoginPage(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
        // otherwise startActivity throws.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void toSelectiveSex(boolean needUpdate) {
        // Uses the stored Application context, so the new-task flag is always added.
        Intent intent = new Intent(context, SexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void showShareDialog(Context context, BookDetailResponse response, String imagePath, boolean isTips, int squareId) {
        Intent send = new Intent(Intent.ACTION_SEND);
        // An absolute path is shared as an image file; anything else, including null, is shared as
        // text.
        if (imagePath != null && imagePath.startsWith("/")) {
            // 图片路径
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(imagePath)));
        } else {
            send.setType("text/plain");
            // The text is the book name when a response is given, otherwise the imagePath string
            // itself, which may be null.
            send.putExtra(Intent.EXTRA_TEXT, response != null ? response.getBook_name() : imagePath);
        }
        Intent chooser = Intent.createChooser(send, "分享");
        // The same rule as in toLoginPage, applied to the chooser intent that is actually started.
        if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    @Override
    public void toWXPay(WeChatBean wechatData, String ProductCode) {
        // 微信支付替身：不支付，总是告知未支付
        Toast.makeText(context, "未支付", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void info(String amount, String order_no, String private_key) {
        // 华为支付替身：不支付，告知未支付
        Toast.makeText(context, "未支付", Toast.LENGTH_SHORT).show();
        // Posts FAILED on EventBus, so subscribers learn that no payment took place.
        EventBus.getDefault().post(PayResultEnum.FAILED);
    }
}
