/*
 * Declares every book-server endpoint as a Retrofit interface, and BookApi generates the
 * implementation. Each method returns a cold RxJava Observable that sends its request only when
 * subscribed, and again on every new subscription. Nearly all calls are GETs whose arguments
 * become query parameters. Gson parses responses into the Base envelope with a typed data field.
 * For Base<Void>, BookApi's Void adapter throws data away. A raw Base leaves data as plain Gson
 * maps, lists or primitives. Two endpoints return beans without the envelope at all.
 */
package com.dormetro.booklibrary.api;

import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.model.BookCate;
import com.dormetro.booklibrary.model.BookCommentBean;
import com.dormetro.booklibrary.model.BookShelfShareBean;
import com.dormetro.booklibrary.model.FansBean;
import com.dormetro.booklibrary.model.FineTaskBean;
import com.dormetro.booklibrary.model.MonthlyBean;
import com.dormetro.booklibrary.model.MyCommentBean;
import com.dormetro.booklibrary.model.NewsBean;
import com.dormetro.booklibrary.model.QuickNewsBean;
import com.dormetro.booklibrary.model.RechargeBean;
import com.dormetro.booklibrary.model.SetNoticeBean;
import com.dormetro.booklibrary.model.SignBean;
import com.dormetro.booklibrary.model.SquareBean;
import com.dormetro.booklibrary.model.UpLoadImgBean;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.model.WeChatBean;
import com.dormetro.booklibrary.model.response.BookChapterResponse;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.model.response.ChapterContentResponse;
import com.dormetro.booklibrary.model.response.HuaWeiResponse;
import com.dormetro.booklibrary.model.response.PayResponse;
import com.dormetro.booklibrary.model.store.AppUpDateModel;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * 书城接口。路径就是方法名，参数都放在 query 里；只有上传图片用 multipart。
 * 用户由 header 里的 token 区分（见 HeaderInterceptor）。
 */
public interface BookApiService {

    /*----------------------------- 登录 / 用户 -----------------------------*/

    /**
     * 渠道登录，路径含 LoginModeEnum.CHANNEL_LOGIN 的值，ResponseInterceptor 会保存返回的 token
     */
    @GET("channel_login")
    Observable<Base<Object>> channel_login(@Query("format") String format);

    /**
     * 退出登录
     */
    @GET("user_logout")
    Observable<Base<Void>> user_logout(@Query("format") String format);

    /**
     * 当前用户信息
     */
    @GET("getUserBean")
    Observable<Base<UserBean>> getUserBean(@Query("format") String format);

    /**
     * 修改性别
     */
    @GET("user_info")
    Observable<Base> user_info(@Query("user_gender") int user_gender, @Query("format") String format);

    /**
     * 修改生日（秒）
     */
    @GET("user_info")
    Observable<Base> user_info(@Query("user_birthday") String user_birthday, @Query("format") String format);

    /**
     * Sends the nickname as user_nickname. The raw Base result means any data comes back untyped,
     * so callers can only rely on the envelope.
     */
    @GET("user_name")
    Observable<Base> user_name(@Query("user_nickname") String user_nickname, @Query("format") String format);

    /**
     * Same shape as user_name: one value in the user_qq parameter and a status-only result.
     */
    @GET("user_qq")
    Observable<Base> user_qq(@Query("user_qq") String user_qq, @Query("format") String format);

    /**
     * Retrofit percent-encodes the number into the query string. A null value drops the parameter
     * entirely.
     */
    @GET("user_mobile")
    Observable<Base> user_mobile(@Query("user_mobile") String user_mobile, @Query("format") String format);

    /**
     * 上传头像，field 是文件所在的表单字段名（"imgfile"）
     */
    @Multipart
    @POST("user_avatar")
    Observable<Base> user_avatar(@Query("field") String field, @PartMap Map<String, RequestBody> imgfile);

    /**
     * 上传图片（任务截图），type 1 市场好评 2 分享作品
     */
    @Multipart
    @POST("uploadfile_create")
    Observable<Base<UpLoadImgBean>> uploadfile_create(@Query("field") String field, @Query("type") int type,
                                                      @PartMap Map<String, RequestBody> imgfile);

    /**
     * Carries only format. Which account it applies to is not a parameter here.
     */
    @GET("voiceduser_completeCommentTask")
    Observable<Base> voiceduser_completeCommentTask(@Query("format") String format);

    /**
     * The only call keyed by channel instead of format; data parses into AppUpDateModel.
     */
    @GET("app_Upate")
    Observable<Base<AppUpDateModel>> app_Upate(@Query("channel") String channel);

    /*----------------------------- 签到 -----------------------------*/

    @GET("user_signInfo")
    Observable<Base<SignBean>> user_signInfo(@Query("format") String format);

    /**
     * Returns a raw Base, so whatever the server sends as data is left untyped.
     */
    @GET("user_sign")
    Observable<Base> user_sign(@Query("format") String format);

    /**
     * 签到提醒 1开 0关
     */
    @GET("user_signNotice")
    Observable<Base<SetNoticeBean>> user_signNotice(@Query("format") String format, @Query("sign_notice") int sign_notice);

    /*----------------------------- 书城 -----------------------------*/

    @GET("book_recommand")
    Observable<Base<List<BookDetailResponse>>> book_recommand(@Query("format") String format, @Query("page") int page,
                                                              @Query("sex") int sex);

    /**
     * In this overload count is always sent, even as 0. The three-argument overload below leaves
     * count out of the URL altogether.
     */
    @GET("book_finish")
    Observable<Base<List<BookDetailResponse>>> book_finish(@Query("format") String format, @Query("page") int page,
                                                           @Query("sex") int sex, @Query("count") int count);

    /**
     * Same path as the overload above. Retrofit builds each overload separately, so only the query
     * string differs.
     */
    @GET("book_finish")
    Observable<Base<List<BookDetailResponse>>> book_finish(@Query("format") String format, @Query("page") int page,
                                                           @Query("sex") int sex);

    /**
     * page, sex and count are ints, so all three always appear in the query, including zeros.
     */
    @GET("book_freenew")
    Observable<Base<List<BookDetailResponse>>> book_freenew(@Query("format") String format, @Query("page") int page,
                                                            @Query("sex") int sex, @Query("count") int count);

    /**
     * Same parameter set and list result as book_freenew, on the book_news path.
     */
    @GET("book_news")
    Observable<Base<List<BookDetailResponse>>> book_news(@Query("format") String format, @Query("page") int page,
                                                         @Query("sex") int sex, @Query("count") int count);

    /**
     * Adds a type filter to the page/sex/count set; all five ints are always sent.
     */
    @GET("book_widget")
    Observable<Base<List<BookDetailResponse>>> book_widget(@Query("format") String format, @Query("page") int page,
                                                           @Query("type") int type, @Query("sex") int sex,
                                                           @Query("count") int count);

    /**
     * Returns QuickNewsBean items instead of books; only format is passed.
     */
    @GET("book_newsReport")
    Observable<Base<List<QuickNewsBean>>> book_newsReport(@Query("format") String format);

    /**
     * Paged by page alone, with no format parameter; data is a single MonthlyBean rather than a
     * list.
     */
    @GET("book_monthly")
    Observable<Base<MonthlyBean>> book_monthly(@Query("page") int page);

    /**
     * Has no parameters, so every call requests the same URL; the whole category set comes back as
     * one BookCate.
     */
    @GET("book_getCateList")
    Observable<Base<BookCate>> book_getCateList();

    /**
     * All five int filters are always sent; any meaning of a particular value such as 0 is decided
     * by the server, not here.
     */
    @GET("book_getBookList")
    Observable<Base<List<BookDetailResponse>>> book_getBookList(@Query("page") int page, @Query("category_id") int category_id,
                                                                @Query("size_range") int size_range,
                                                                @Query("novel_status") int novel_status,
                                                                @Query("other") int other);

    /**
     * 搜索：书名、作者或标签含 keyword
     */
    @GET("book_search")
    Observable<Base<List<BookDetailResponse>>> book_search(@Query("keyword") String keyword, @Query("page") int page);

    /**
     * 热门搜索词
     */
    @GET("book_hotSearch")
    Observable<Base<List<String>>> book_hotSearch(@Query("format") String format);

    /*----------------------------- 书籍详情 -----------------------------*/

    @GET("getBookDetail")
    Observable<Base<BookDetailResponse>> getBookDetail(@Query("book_id") int book_id);

    /**
     * Returns the whole chapter list for one book in a single response; there is no page
     * parameter.
     */
    @GET("getCatalog")
    Observable<Base<List<BookChapterResponse>>> getCatalog(@Query("book_id") int book_id);

    /**
     * 粉丝榜（BookDetailPresenter 和 MyBookFansActivity 共用 FansBean）
     */
    @GET("getFansRankList")
    Observable<Base<List<FansBean>>> getFansRankList(@Query("book_id") int book_id, @Query("page") int page,
                                                     @Query("pagesize") int pagesize);

    /**
     * 守护榜
     */
    @GET("getGuardRankList")
    Observable<Base<List<FansBean>>> getGuardRankList(@Query("book_id") int book_id, @Query("page") int page,
                                                      @Query("pagesize") int pagesize);

    /**
     * book_support and book_cancelSupport take the same novel_id/type pair. A toggle therefore
     * calls one or the other with identical arguments.
     */
    @GET("book_support")
    Observable<Base> book_support(@Query("novel_id") int novel_id, @Query("type") int type);

    /**
     * Mirror of book_support. Both name the book novel_id where most book calls use book_id.
     */
    @GET("book_cancelSupport")
    Observable<Base> book_cancelSupport(@Query("novel_id") int novel_id, @Query("type") int type);

    /**
     * 打赏花贝
     */
    @GET("book_reward")
    Observable<Base> book_reward(@Query("book_id") int book_id, @Query("num") int num);

    /**
     * 投月票
     */
    @GET("book_giveMonthlyTicket")
    Observable<Base> book_giveMonthlyTicket(@Query("book_id") int book_id, @Query("num") int num);

    /**
     * action "add" 加入书架，"del" 移出书架
     */
    @GET("addBookToShelf")
    Observable<Base<Void>> addBookToShelf(@Query("book_id") int book_id, @Query("action") String action);

    /**
     * 书架的推荐书（新书架和猜你喜欢），sex 为阅读偏好
     */
    @GET("book_shelfRecommend")
    Observable<Base<List<BookDetailResponse>>> book_shelfRecommend(@Query("sex") int sex);

    /*----------------------------- 评论 -----------------------------*/

    /**
     * first_time 是上一页最后一条的回复时间，0 从头开始
     */
    @GET("getBookComment")
    Observable<Base<List<BookCommentBean>>> getBookComment(@Query("book_id") int book_id, @Query("chapter_id") int chapter_id,
                                                           @Query("comment_type") int comment_type,
                                                           @Query("first_time") long first_time,
                                                           @Query("pagesize") int pagesize);

    /**
     * Every field travels in the query string of a GET, including title, content and the float
     * score. A null title or content leaves that parameter out, and any returned data is skipped
     * by the Void adapter.
     */
    @GET("addComment")
    Observable<Base<Void>> addComment(@Query("novel_id") int novel_id, @Query("title") String title,
                                      @Query("content") String content, @Query("score") float score,
                                      @Query("source") int source, @Query("is_share") int is_share);

    /**
     * Unlike addComment, this parses data into a list of BookCommentBean.
     */
    @GET("book_reply")
    Observable<Base<List<BookCommentBean>>> book_reply(@Query("book_id") int book_id, @Query("comment_id") int comment_id,
                                                       @Query("content") String content);

    /**
     * 一条评论和它的全部回复（回复页）
     */
    @GET("getCommentReply")
    Observable<Base<BookCommentBean>> getCommentReply(@Query("book_id") int book_id, @Query("comment_id") int comment_id);

    /**
     * The five comment_* calls share the book_id/comment_id pair and a raw Base, status-only
     * result.
     */
    @GET("comment_support")
    Observable<Base> comment_support(@Query("book_id") int book_id, @Query("comment_id") int comment_id);

    /**
     * Takes the same arguments as comment_support, which it undoes.
     */
    @GET("comment_cancelSupport")
    Observable<Base> comment_cancelSupport(@Query("book_id") int book_id, @Query("comment_id") int comment_id);

    /**
     * Same book_id/comment_id pair; the result carries no typed data.
     */
    @GET("comment_del")
    Observable<Base> comment_del(@Query("book_id") int book_id, @Query("comment_id") int comment_id);

    /**
     * Same pair as the other comment_* calls; comment_cancelTop undoes it.
     */
    @GET("comment_setTop")
    Observable<Base> comment_setTop(@Query("book_id") int book_id, @Query("comment_id") int comment_id);

    /**
     * Mirror of comment_setTop with identical arguments.
     */
    @GET("comment_cancelTop")
    Observable<Base> comment_cancelTop(@Query("book_id") int book_id, @Query("comment_id") int comment_id);

    /**
     * 我的书评
     */
    @GET("user_commentList")
    Observable<Base<List<MyCommentBean>>> user_commentList(@Query("format") String format, @Query("page") int page);

    /*----------------------------- 广场 -----------------------------*/

    @GET("getMySquare")
    Observable<Base<List<SquareBean>>> getMySquare(@Query("page") int page, @Query("type") int type,
                                                   @Query("user_id") int user_id);

    /**
     * 帖子详情，带评论
     */
    @GET("square_detail")
    Observable<Base<SquareBean>> square_detail(@Query("square_id") int square_id);

    /**
     * 发帖
     */
    @GET("square_add")
    Observable<Base<SquareBean>> square_add(@Query("title") String title, @Query("content") String content);

    /**
     * comment_id and reply_user_id are ints and are always sent, so every call supplies values for
     * them. The post comes back as a SquareBean.
     */
    @GET("square_addcomment")
    Observable<Base<SquareBean>> square_addcomment(@Query("content") String content, @Query("square_id") int square_id,
                                       @Query("comment_id") int comment_id, @Query("reply_user_id") int reply_user_id,
                                       @Query("type") int type);

    /*----------------------------- 关注 / 粉丝 -----------------------------*/

    @GET("user_fansList")
    Observable<Base<List<FansBean>>> user_fansList(@Query("format") String format, @Query("page") int page);

    /**
     * Same parameters and FansBean list as user_fansList, so one item type serves both lists.
     */
    @GET("user_followList")
    Observable<Base<List<FansBean>>> user_followList(@Query("format") String format, @Query("page") int page);

    /**
     * user_addFollow and user_cancelFollow take the same format/user_id pair and return only the
     * envelope.
     */
    @GET("user_addFollow")
    Observable<Base> user_addFollow(@Query("format") String format, @Query("user_id") int user_id);

    /**
     * Mirror of user_addFollow with identical arguments.
     */
    @GET("user_cancelFollow")
    Observable<Base> user_cancelFollow(@Query("format") String format, @Query("user_id") int user_id);

    /*----------------------------- 消息 -----------------------------*/

    @GET("user_getMessageList")
    Observable<Base<List<NewsBean>>> user_getMessageList(@Query("format") String format, @Query("page") int page);

    /**
     * 评论回复通知，type 由 NewsInFragment 的 tab 换算
     */
    @GET("user_receiveCommentList")
    Observable<Base<List<NewsBean>>> user_receiveCommentList(@Query("format") String format, @Query("type") int type,
                                                             @Query("page") int page);

    /**
     * 点赞通知，type 由 NewsInFragment 的 tab 换算
     */
    @GET("user_receiveSupportList")
    Observable<Base<List<NewsBean>>> user_receiveSupportList(@Query("format") String format, @Query("type") int type,
                                                             @Query("page") int page);

    /**
     * id is a String and is sent exactly as given; null drops it from the query.
     */
    @GET("user_readMsg")
    Observable<Base> user_readMsg(@Query("id") String id, @Query("format") String format);

    /**
     * Takes no id, only format; the result carries no typed data.
     */
    @GET("user_readAllMsg")
    Observable<Base> user_readAllMsg(@Query("format") String format);

    /*----------------------------- 阅读记录 / 作品 -----------------------------*/

    @GET("user_readhistory")
    Observable<Base<List<BookDetailResponse>>> user_readhistory(@Query("format") String format);

    /**
     * ids 逗号分隔的书籍id，如 "3,7,"
     */
    @GET("user_delReadhistory")
    Observable<Base> user_delReadhistory(@Query("ids") String ids);

    /**
     * Paged list of BookDetailResponse, like the other book lists.
     */
    @GET("user_getNovelList")
    Observable<Base<List<BookDetailResponse>>> user_getNovelList(@Query("format") String format, @Query("page") int page);

    /**
     * Not wrapped in Base: BookShelfShareBean itself must match the whole response body, status
     * fields included.
     */
    @GET("user_shareReadDuration")
    Observable<BookShelfShareBean> user_shareReadDuration(@Query("format") String format);

    /**
     * Also unwrapped, so FineTaskBean is parsed from the entire body.
     */
    @GET("task_lists")
    Observable<FineTaskBean> task_lists(@Query("format") String format);

    /*----------------------------- 阅读 -----------------------------*/

    /**
     * 一章的正文；chapter_id 0 为上次读到的章节（没有时第一章）；read_time 是上次请求以来的阅读秒数；
     * download 1 为离线下载，不算阅读
     */
    @GET("book_chapterContent")
    Observable<Base<ChapterContentResponse>> book_chapterContent(@Query("book_id") int book_id, @Query("chapter_id") int chapter_id,
                                                                 @Query("read_time") int read_time, @Query("download") int download);

    /**
     * 购买VIP章节，先扣花瓣再扣花贝
     */
    @GET("book_buyChapter")
    Observable<Base> book_buyChapter(@Query("book_id") int book_id, @Query("chapter_id") int chapter_id);

    /*----------------------------- 包月支付 -----------------------------*/

    @GET("pay_apphuaweimonthly")
    Observable<Base<HuaWeiResponse>> pay_apphuaweimonthly(@Query("product_id") String product_id);

    /**
     * Takes the same product_id input as the other monthly calls, but data parses into
     * PayResponse.
     */
    @GET("pay_appalipaymonthly")
    Observable<Base<PayResponse>> pay_appalipaymonthly(@Query("product_id") String product_id);

    /**
     * Data parses into WeChatBean, the bean type that HuaXiSDK.toWXPay accepts.
     */
    @GET("pay_wapwechatmonthly")
    Observable<Base<WeChatBean>> pay_wapwechatmonthly(@Query("product_id") String product_id);

    /*----------------------------- 充值 -----------------------------*/

    @GET("pay_rechargelist")
    Observable<Base<List<RechargeBean>>> pay_rechargelist(@Query("format") String format);

    /** 充值下单（支付宝），money 为所选金额（元） */
    @GET("pay_appalipay")
    Observable<Base<PayResponse>> pay_appalipay(@Query("money") int money);
}
