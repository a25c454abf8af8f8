/*
 * Shows a dialog that fills the screen below the status bar and holds a shareable image built from
 * a screenshot. The constructor sizes the window and wires the buttons, then getBitmap loads the
 * shot, crops off the status bar and stacks a QR-code image above it. It then writes the result to
 * the cache folder and hands that file to HuaXiSDK's share dialog. The three bitmaps are kept in
 * fields so the back button can recycle them before the dialog closes.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.BaseActivity;
import com.dormetro.booklibrary.config.HuaXiSDK;
import com.dormetro.booklibrary.util.Constants;
import com.dormetro.booklibrary.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotDialog extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private ImageView imageView;
    private Bitmap resultBitmap;
    private Bitmap qrCodeBitmap = null;
    private Bitmap screenBitmap;
    private String mPath;
    private int type;

    public ScreenShotDialog(Activity activity, String path) {
        this.activity = activity;
        this.mPath = path;
        initDialog(activity, null, R.layout.screen_shot_popup_windown, 1, true);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // Height is the device height minus the visible frame's top, the status bar, so the dialog
        // fills the rest of the screen.
        lp.height = BaseActivity.deviceHeight - statusBarHeight;
        lp.width = BaseActivity.deviceWidth;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mDialog.getWindow().setWindowAnimations(R.style.bottomPopupDialog);
        mDialog.getWindow().setAttributes(lp);
        mDialog.findViewById(R.id.image_back).setOnClickListener(this);

        imageView = (ImageView) mDialog.findViewById(R.id.screen_shot_img);
        View ll_weixin_friend = mDialog.findViewById(R.id.ll_weixin_friend);
        View ll_weixin_circle = mDialog.findViewById(R.id.ll_weixin_circle);
        View ll_weixin_shoucang = mDialog.findViewById(R.id.ll_weixin_shoucang);
        View ll_sina_weibo = mDialog.findViewById(R.id.ll_sina_weibo);
        View ll_qq = mDialog.findViewById(R.id.ll_qq);
        View ll_qq_qzone = mDialog.findViewById(R.id.ll_qq_qzone);

        // Every wired view, the share targets included, ends in onClick, which dismisses the
        // dialog.
        ll_weixin_friend.setOnClickListener(this);
        ll_weixin_circle.setOnClickListener(this);
        ll_sina_weibo.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        ll_qq_qzone.setOnClickListener(this);
        getBitmap(path);
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public void getBitmap(String path) {
        try {
            screenBitmap = BitmapFactory.decodeFile(path);
            // If the file is missing or cannot be decoded, a copy of the current window's drawing
            // cache is used instead, so recycling the shot leaves the view's own cache intact.
            if (screenBitmap == null) {
                View view = activity.getWindow().getDecorView();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                screenBitmap = view.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
            }
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            // A zero top means the frame gave no status bar height, so 25 dp is taken for the
            // crop.
            if (statusBarHeight == 0) {
                statusBarHeight = Util.dp2px(activity, 25);
            }
            int titleBarHeight = Util.px2dip(activity, 44);
            int softbtnHeight = Util.px2dip(activity, 40);
            // The crop starts at the status bar height and spans the display width and the
            // bitmap's height less that bar, so the shot must be at least as wide as the display.
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();

            //根据坐标点和需要的宽和高创建bitmap
            //去除状态栏
            Bitmap croppedBitmap = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight, width, screenBitmap.getHeight() - (statusBarHeight));
            resultBitmap = croppedBitmap;

            qrCodeBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.huaxi_qrcode_icon);

            // The QR image is stretched to the cropped width and 1.5 times its own height; e.g. a
            // 1080 x 1850 crop and a 200 px QR give 300 px and a 1080 x 2150 result, QR on top,
            // screenshot below.
            qrCodeBitmap = Bitmap.createScaledBitmap(qrCodeBitmap, croppedBitmap.getWidth(), (int) (qrCodeBitmap.getHeight() * 1.5), true);

            int resultWidth = croppedBitmap.getWidth();
            int resultHeight = croppedBitmap.getHeight() + qrCodeBitmap.getHeight();

            resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
            canvas.drawBitmap(croppedBitmap, 0, qrCodeBitmap.getHeight(), null);

            // mPath now points to the composite in the cache folder, so share() sends the built
            // image, not the original file; PNG is lossless, so the quality of 90 has no effect.
            mPath = Constants.SDPath_cache + File.separator + "/screen_shot_share_image.png";
            FileOutputStream out = new FileOutputStream(mPath);
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            imageView.setImageBitmap(resultBitmap);
            out.close();
            // Sharing runs only once the image is written; after a file error nothing is shared.
            share();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            // The recycles sit in a try because a field is still null when getBitmap stopped
            // early, and the dialog must still be dismissed.
            try {
                screenBitmap.recycle();
                qrCodeBitmap.recycle();
                resultBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dismiss();
    }

    private void share() {
        HuaXiSDK.getInstance().showShareDialog(activity, null, mPath, false, 6);
    }
}
