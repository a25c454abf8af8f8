/*
 * Starts the app's screens. Each method builds an intent, adds the extras the target reads, and
 * starts it either plainly or for a result with a fixed request code. Most targets are named by a
 * class-name string through screen, so they are found at run time; the web page uses a direct
 * class reference. Request codes matter because the calling screens branch on them in
 * onActivityResult.
 */
package com.dormetro.booklibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dormetro.booklibrary.model.response.BookDetailResponse;

import net.dralatix.reader.activity.SideWebViewActivity;

/**
 * 界面跳转辅助类
 * Request codes: 0x64 / 0x01 for the person centre's pages (it refreshes the user on RESULT_OK),
 * 9 for recharge (AccountActivity), 100 for book detail (it returns "isAddShelf"), 0 for the full
 * comment list (BookDetailActivity reloads its comment tabs), 11 for a new square post
 * (MyPostActivity), 12 for a square post's details (MyPostActivity updates that row).
 */
public class ActivityUtil {

    ///////////////////////////////////////////////////////////////////////////
    // 网页
    ///////////////////////////////////////////////////////////////////////////

    public static void toWebViewActivity(Context context, String url) {
        // Opens the address as a remote page.
        toWebViewActivity(context, url, false);
    }

    /**
     * @param isLocal true 为 assets 里的本地页
     */
    public static void toWebViewActivity(Context context, String url, boolean isLocal) {
        Log.d("toWebViewActivity", "url=" + url);
        Intent intent = new Intent(context, SideWebViewActivity.class);
        intent.putExtra(SideWebViewActivity.URL, url);
        intent.putExtra(SideWebViewActivity.IS_LOCAL, isLocal);
        // start adds the new-task flag when the context is not an activity, so this can also be
        // called with the application context.
        start(context, intent);
    }

    /**
     * 支付网页：关闭后回到调用的界面，由它在 onResume 里刷新。back is kept for the call; the page is
     * always a remote one.
     */
    public static void toWebViewActivityBack(Activity activity, String url, boolean back) {
        toWebViewActivity(activity, url, false);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 书籍
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 书籍详情；结果（"isAddShelf"）回到请求码 100
     */
    public static void toBookDetailActivity(Activity activity, int bookId) {
        Intent intent = screen(activity, "BookDetailActivity");
        intent.putExtra("book_id", bookId);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * 阅读器：extras "book_id"、"chapter_id"（0 为从头或上次读到的章节）
     */
    public static void toReadActivity(Activity activity, int bookId, int chapterId) {
        Intent intent = screen(activity, "ReadActivity");
        intent.putExtra("book_id", bookId);
        intent.putExtra("chapter_id", chapterId);
        activity.startActivity(intent);
    }

    /**
     * 从评论引用的段落打开阅读器，另带 "comment_parent_id"
     */
    public static void toReadActivity(Activity activity, int bookId, int chapterId, int commentParentId) {
        Intent intent = screen(activity, "ReadActivity");
        intent.putExtra("book_id", bookId);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("comment_parent_id", commentParentId);
        activity.startActivity(intent);
    }

    /**
     * 阅读器，另带整本书 "book"（本地书的 book_id 为负，book_url 是文件路径）
     */
    public static void toReadActivity(Activity activity, BookDetailResponse book) {
        // book must not be null. Its id and chapter are also put into the same separate extras the
        // other overloads use, so the reader gets them the same way in every case.
        Intent intent = screen(activity, "ReadActivity");
        intent.putExtra("book_id", book.getBook_id());
        intent.putExtra("chapter_id", book.getChapter_id());
        // This putExtra overload accepts the object only because BookDetailResponse is
        // Serializable or Parcelable; the whole object is sent.
        intent.putExtra("book", book);
        activity.startActivity(intent);
    }

    public static void toSearchActivity(Activity activity) {
        activity.startActivity(screen(activity, "SearchActivity"));
    }

    /**
     * 书城某一栏目的全部书籍：extras "type"、"sex"、"index"
     */
    public static void toStoreDetailsActivity(Activity activity, int type, int sex, int index) {
        Intent intent = screen(activity, "StoreDetailsActivity");
        intent.putExtra("type", type);
        intent.putExtra("sex", sex);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }

    /**
     * 章节下载：extras "book_id"、"free_limit"、"monthly"
     */
    public static void toDownloadChapterActivity(Activity activity, int bookId, boolean freeLimit, int monthly) {
        Intent intent = screen(activity, "DownloadChapterActivity");
        intent.putExtra("book_id", bookId);
        intent.putExtra("free_limit", freeLimit);
        intent.putExtra("monthly", monthly);
        activity.startActivity(intent);
    }

    public static void toFileChooserActivity(Activity activity) {
        activity.startActivity(screen(activity, "FileChooserActivity"));
    }

    /**
     * 粉丝榜/守护榜：type 1 粉丝榜，其他守护榜
     */
    public static void toBookFansActivity(Activity activity, int bookId, int type) {
        Intent intent = screen(activity, "MyBookFansActivity");
        intent.putExtra("book_id", bookId);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 评论、广场
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 全部评论：extras "book_id"、"book"（可为 null）、"type"（评论类型）；请求码 0 使详情页重载评论
     */
    public static void toBookCommentActivity(Activity activity, BookDetailResponse book, int type) {
        Intent intent = screen(activity, "BookCommentActivity");
        // A null book sends book_id 0 and a null book extra.
        intent.putExtra("book_id", book != null ? book.getBook_id() : 0);
        intent.putExtra("book", book);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 评论回复：extras "reply_count"、"comment_id"、"book_id"、"user_id"、"type"
     */
    public static void toCommentReplyActivity(Activity activity, int replyCount, int commentId, int bookId, int userId, int type) {
        Intent intent = screen(activity, "CommentReplyActivity");
        intent.putExtra("reply_count", replyCount);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("book_id", bookId);
        intent.putExtra("user_id", userId);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * 广场帖子详情：extras "square_id"、"type"
     */
    public static void toSquareDetailsActivity(Activity activity, int squareId, int type) {
        // startActivityForResult with a negative request code behaves like startActivity, so no
        // result comes back from this overload.
        toSquareDetailsActivity(activity, squareId, type, -1);
    }

    /**
     * 同上，带请求码打开（-1 不要结果）；我的帖子用 12，详情页带回改过的帖子（"square_bean"）
     */
    public static void toSquareDetailsActivity(Activity activity, int squareId, int type, int requestCode) {
        Intent intent = screen(activity, "SquareDetailsActivity");
        intent.putExtra("square_id", squareId);
        intent.putExtra("type", type);
        startForResult(activity, intent, requestCode);
    }

    /**
     * 发布动态；请求码 11 使我的帖子重新加载
     */
    public static void toCreateDynamicActivity(Activity activity) {
        // Request code 11 is the value the post-list screens test in onActivityResult to reload.
        activity.startActivityForResult(screen(activity, "CreateDynamicActivity"), 11);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 充值
    ///////////////////////////////////////////////////////////////////////////

    public static void toRechargeActivity(Activity activity) {
        // Request code 9 is the value AccountActivity checks when the recharge screen returns.
        startForResult(activity, screen(activity, "RechargeActivity"), 9);
    }

    public static void toFineRechargeActivity(Activity activity) {
        // Same screen and request code as toRechargeActivity.
        toRechargeActivity(activity);
    }

    /**
     * 开通包月会员
     */
    public static void toOpenVipActivity(Activity activity) {
        activity.startActivity(screen(activity, "OpenVipActivity"));
    }

    ///////////////////////////////////////////////////////////////////////////
    // 个人中心
    ///////////////////////////////////////////////////////////////////////////

    public static void personCenterToOther(Activity activity, Class<?> cls) {
        // Takes any class directly instead of a name, and always uses code 0x64.
        startForResult(activity, new Intent(activity, cls), 0x64);
    }

    /**
     * 任意无参数界面；从界面打开时带请求码 0x01
     */
    public static void toCommonActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Only an activity can start another screen for a result. Any other context starts it in a
        // new task and gets no result.
        if (context instanceof Activity) {
            startForResult((Activity) context, intent, 0x01);
        } else {
            start(context, intent);
        }
    }

    public static void toSetUserDataActivity(Activity activity) {
        startForResult(activity, screen(activity, "SetUserDataActivity"), 0x01);
    }

    /**
     * 我的粉丝/关注：type 0 粉丝，1 关注
     */
    public static void toFollowActivity(Activity activity, int type) {
        Intent intent = screen(activity, "MyFollowActivity");
        intent.putExtra("type", type);
        startForResult(activity, intent, 0x01);
    }

    public static void toSignActivity(Activity activity) {
        startForResult(activity, screen(activity, "SignActivity"), 0x01);
    }

    public static void toFineSettingActivity(Activity activity) {
        activity.startActivity(screen(activity, "FineSettingActivity"));
    }

    public static void toAboutUsActivity(Activity activity) {
        activity.startActivity(screen(activity, "AboutUsActivity"));
    }

    /**
     * 修改昵称/QQ 等：title 决定修改哪一项
     */
    public static void toEditUserDataActivity(Activity activity, String title) {
        Intent intent = screen(activity, "EditUserDataActivity");
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    public static void toBindPhoneActivity(Activity activity) {
        activity.startActivity(screen(activity, "BindPhoneActivity"));
    }

    /** 按名字打开库里的页面 */
    private static Intent screen(Context context, String name) {
        // setClassName with the context uses the app's own package, so the target must be declared
        // in its manifest under this package path. A wrong name throws ActivityNotFoundException
        // when the intent is started, not at compile time.
        return new Intent().setClassName(context, "com.dormetro.booklibrary.ui.activity." + name);
    }

    /** 首页（HomeActivity）把结果转给它的各页 */
    private static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; without it Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
