/*
 * Full-screen share sheet for a book. setData fills a card with the cover, the title, a quoted
 * text and a QR image of the book's share URL. Each share row renders that card to an image file
 * and passes it to the SDK share dialog, and the link row copies the URL to the clipboard. The
 * static shareTarget records which share row was tapped. setData must run before any tap;
 * otherwise the card is captured unfilled and the link row does nothing.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.tools.PictureFileUtils;
import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.config.HuaXiSDK;
import com.dormetro.booklibrary.listener.ListenerManager;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.widget.readview.util.BitmapUtil;

import java.io.File;

public class MyBookShareSelectTextDialog extends Dialog implements ListenerManager.DismissDialog {
    Activity context;
    private LinearLayout ll_weixin_friend, ll_weixin_circle, ll_qq_qzone, ll_link;
    private ImageView book_cover, qrCode;
    private TextView bookName, share_text;
    LinearLayout linear_share_layout;
    /**
     * Empty until setData runs, and the link row tests it with isEmpty, so a null URL from the
     * response is skipped as well.
     */
    private String shareUrl = "";
    /**
     * Static and never reset here, so it holds the last tapped row across instances: 0 before any
     * share tap, then 1, 2 or 3.
     */
    public static int shareTarget = 0;

    public MyBookShareSelectTextDialog(@NonNull Activity context) {
        this(context, R.style.Dialog_Fullscreen);
    }

    @Override
    public void disDialog() {
        this.dismiss();
    }

    public MyBookShareSelectTextDialog(Activity context, int style) {
        super(context, style);
        // Registers this dialog with ListenerManager, so other code can close it by calling
        // disDialog.
        ListenerManager.getInstance().setDismissDialog(this);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.my_book_share_layout, null);
        setContentView(view);
        // Views are found on the dialog after setContentView; linear_share_layout is the region
        // that each share row renders to an image.
        linear_share_layout = (LinearLayout) findViewById(R.id.linear_share_layout);
        ll_weixin_friend = (LinearLayout) findViewById(R.id.ll_weixin_friend);
        ll_weixin_circle = (LinearLayout) findViewById(R.id.ll_weixin_circle);
        ll_qq_qzone = (LinearLayout) findViewById(R.id.ll_qq_qzone);
        ll_link = (LinearLayout) findViewById(R.id.ll_link);
        book_cover = (ImageView) findViewById(R.id.book_cover);
        qrCode = (ImageView) findViewById(R.id.qrCode);
        bookName = (TextView) findViewById(R.id.bookName);
        share_text = (TextView) findViewById(R.id.share_text);
        onListener();

    }

    /**
     * data must be non-null, and its share URL feeds both the link row and the QR image.
     */
    public void setData(BookDetailResponse data, String text) {
        shareUrl = data.getBook_share_url();
        GlideUtils.loadImage(book_cover, data.getBook_image(), context);
        // The share URL is encoded after text=, so its own query and reserved characters reach the
        // QR service as one value.
        GlideUtils.loadImage(qrCode, "https://qrcode.example/server_qrcode?version=1.0&sign=YOUR_SIGN&client_id=YOUR_CLIENT_ID&timestamp=1499773948&token=YOUR_TOKEN&sn=123456789&text=" + Uri.encode(data.getBook_share_url()), context);
        // The title is wrapped in book-title marks, so a name X shows as 《X》.
        bookName.setText("《" + data.getBook_name() + "》");
        share_text.setText(text);

    }

    public void onListener() {
        ll_weixin_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-out user gets no capture and no share.
                if (!AppUtil.isLogin(context)) {
                    return;
                }
                // The card is rendered when the row is tapped, so the image shows whatever setData
                // last put into it.
                String imagePath = BitmapUtil.loadBitmapFromView(context, linear_share_layout);
                // Set before the share dialog opens, so any code that reads shareTarget during the
                // share sees 1.
                shareTarget = 1;
                HuaXiSDK.getInstance().showShareDialog(context, null, imagePath, false, 4);
                // Only this row also keeps a copy of the image in picture storage, through
                // saveImg.
                saveImg(imagePath);
            }
        });
        ll_weixin_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtil.isLogin(context)) {
                    return;
                }
                String imagePath = BitmapUtil.loadBitmapFromView(context, linear_share_layout);
                shareTarget = 2;
                HuaXiSDK.getInstance().showShareDialog(context, null, imagePath, false, 4);


            }
        });
        ll_qq_qzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppUtil.isLogin(context)) {
                    return;
                }
                String imagePath = BitmapUtil.loadBitmapFromView(context, linear_share_layout);
                shareTarget = 3;
                HuaXiSDK.getInstance().showShareDialog(context, null, imagePath, false, 4);

            }
        });
        ll_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (!TextUtils.isEmpty(shareUrl)) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(shareUrl);
                        ToastUtil.showToast("复制链接成功");
                        // The dialog closes only after a successful copy. With an empty URL, or if
                        // the copy throws, there is no toast and the dialog stays open.
                        disDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the captured image to a new file named share_img plus the current millisecond time
     * plus .png, at the path that createDir builds from that name and /huaxi/image/. It then
     * broadcasts a media-scan intent for the new file, and any exception is printed and swallowed.
     */
    private void saveImg(String imagePath) {
        try {
            String fileName = "share_img" + System.currentTimeMillis() + ".png";
            String fileDir = "/huaxi/image/";
            String path = PictureFileUtils.createDir(context, fileName, fileDir);
            PictureFileUtils.copyFile(imagePath, path);
            context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
