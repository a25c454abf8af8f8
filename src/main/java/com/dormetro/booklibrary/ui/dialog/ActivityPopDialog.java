/*
 * Pops up an image loaded with Glide and, when the image is tapped, routes by url. Strings
 * starting with "http" open a web view activity; anything else is parsed as a URI whose action
 * query parameter picks an in-app destination such as a home tab, book detail, reading, search,
 * signing or recharge. The dialog is built and shown from init inside the constructor, and most
 * routes dismiss it after navigating, while the close view only dismisses.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.ui.activity.HomeActivity;
import com.dormetro.booklibrary.ui.activity.SignActivity;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.GlideUtils;

/**
 * 活动弹窗，点击图片按链接跳转
 */

public class ActivityPopDialog extends BaseDialog {

    private HomeActivity context;
    private ImageView imageView;
    private TextView close;
    private String image;
    private String url;

    public ActivityPopDialog(HomeActivity context, String image, String url) {
        this.context = context;
        this.image = image;
        this.url = url;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mDialog.show comes last, so the dialog appears only after both listeners are attached.
     */
    public void init() throws Exception {
        initDialog(context, null, R.layout.double_eleven_layout, 0, true);
        close = (TextView) mDialog.findViewById(R.id.close);
        imageView = (ImageView) mDialog.findViewById(R.id.imageView);
        GlideUtils.loadImage(imageView, image, context);
        initListener();
        mDialog.show();
    }


    public void initListener() throws Exception {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a prefix test only, so "https" links take this branch too.
                if (url.startsWith("http")) {
                    ActivityUtil.toWebViewActivity(context,url,false);
                }else {
                    Uri uri = Uri.parse(url);
                    String action = uri.getQueryParameter("action");
                    // A missing or empty action closes the dialog without navigating anywhere.
                    if (TextUtils.isEmpty(action)) {
                        dismiss();
                        return;
                    }
                    switch (action) {
                        case "book_store":
                            String GENDER = uri.getQueryParameter("gender");
                            String TYPE = uri.getQueryParameter("type");
                            // Without a type the home pager switches to page 1; with one, the
                            // store details screen opens with gender defaulting to 0 when absent.
                            // Example: "x?action=book_store&type=3" opens store details with type
                            // 3 and gender 0.
                            if (TextUtils.isEmpty(TYPE)) {
                                if(context.getmHomeViewPager() != null){
                                    context.getmHomeViewPager().setCurrentItem(1);
                                }
                            } else {
                                ActivityUtil.toStoreDetailsActivity(context,Integer.parseInt(TYPE),TextUtils.isEmpty(GENDER) ? 0 : Integer.parseInt(GENDER),0);
                            }
                            break;
                        // Does nothing here and falls through to the final dismiss.
                        case "book_shelf":
                            break;
                        case "book_detail":
                            String bookId = uri.getQueryParameter("book_id");
                            ActivityUtil.toBookDetailActivity(context,Integer.parseInt(bookId));
                            break;
                        case "book_read":
                            String book_id = uri.getQueryParameter("book_id");
                            String chapterId = uri.getQueryParameter("chapter_id");
                            // chapter_id defaults to 0 when the parameter is absent.
                            ActivityUtil.toReadActivity(context,Integer.parseInt(book_id),TextUtils.isEmpty(chapterId) ? 0 : Integer.parseInt(chapterId));
                            break;
                        case "square":
                            if(context.getmHomeViewPager() != null){
                                context.getmHomeViewPager().setCurrentItem(2);
                            }
                            break;
                        case "search":
                            ActivityUtil.toSearchActivity(context);
                            break;
                        case "user_signing":
                            // When the user is not logged in, return skips the final dismiss and
                            // leaves the dialog open; recharge behaves the same way.
                            if(AppUtil.isLogin(context)) {
                                ActivityUtil.toCommonActivity(context, SignActivity.class);
                                break;
                            }
                            return;
                        case "recharge":
                            if(AppUtil.isLogin(context)) {
                                ActivityUtil.toRechargeActivity(context);
                                break;
                            }
                            return;
                    }
                }
                // Reached after the web branch, after every break in the switch, and for any
                // action that matches no case.
                dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
