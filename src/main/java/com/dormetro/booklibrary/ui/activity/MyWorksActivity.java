/*
 * Lists the signed-in user's own works in a pull-to-refresh list that loads more pages as it
 * scrolls. findViewId builds the adapter over a shared list, wires the refresh and load-more
 * listeners and asks for the first page. getBook fetches the current page on an io thread and
 * applies the result on the main thread. page is the next page to fetch and lastPage the last page
 * load-more has asked for: onRefresh resets both to 1, and onLoadMore fetches only when page has
 * moved past lastPage.
 */
package com.dormetro.booklibrary.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.adapter.WorksAdapter;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品
 * <p>
 */

public class MyWorksActivity extends TitleActivity implements SwipeRefreshLayout.OnRefreshListener, URecyclerView.LoadingListener{

    private SwipeRefreshLayout refreshLayout;
    private URecyclerView uRecyclerView;
    private WorksAdapter adapter;
    /**
     * The adapter holds this same list instance, so any change to it shows up only after
     * notifyDataSetChanged.
     */
    private List<BookDetailResponse> list;
    /**
     * Example: after page 1 succeeds, page is 2 and lastPage 1, so the first load-more sets
     * lastPage to 2 and fetches page 2. A second load-more before that reply sees 2 > 2 fail and
     * does nothing.
     */
    private int page = 1,lastPage = 1;
    private LinearLayout null_layout;
    private ImageView noDataImage;
    private TextView miaoshu,btn;


    @Override
    public void initData() throws Exception {
        setTitle("我的作品");
    }

    @Override
    public void addContentView() {
        mContainerLayout.addView(LayoutInflater.from(this).inflate(R.layout.activity_my_works,null));
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        refreshLayout =  findViewById(R.id.refreshLayout);
        uRecyclerView = findViewById(R.id.uRecyclerView);
        null_layout = findViewById(R.id.null_layout);
        noDataImage = findViewById(R.id.noDataImage);
        miaoshu = findViewById(R.id.miaoshu);
        btn = findViewById(R.id.btn);

        refreshLayout.setColorSchemeResources(R.color.switch_thumb_color);
        noDataImage.setImageResource(R.mipmap.nodata_cat_img);
        miaoshu.setText("亲爱的,你还没有作品呢!");

        list = new ArrayList<>();
        // The adapter is given the list this activity keeps mutating, not a copy made here.
        adapter = new WorksAdapter(this,list);

        uRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        uRecyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        uRecyclerView.setLoadingListener(this);
        // The request is asynchronous, so showOrHide below sees the still-empty list and shows the
        // empty layout at first. onNext hides it once data arrives.
        getBook();

        showOrHide();
    }


    /**
     * The empty-state layout is visible exactly when the list has no items.
     */
    public void showOrHide(){
        if(list!=null){
            if(list.size()==0){
                null_layout.setVisibility(View.VISIBLE);
            }else{
                null_layout.setVisibility(View.GONE);
            }
        }
    }

    //获取列表数据
    private void getBook(){
        // When the user is not logged in or the network is unavailable, no request is sent and
        // only the refresh spinner is stopped.
        if (AppUtil.isLogin() && NetworkUtil.isAvailable(this)){
            BookApi.getInstance().service.user_getNovelList("json",page)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                        @Override
                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@io.reactivex.annotations.NonNull Base<List<BookDetailResponse>> bean) {
                            if (null != bean){
                                // Replies with a non-success code are ignored entirely, so the
                                // list and page stay unchanged.
                                if (bean.getCode() == ApiCodeEnum.SUCCESS.getValue() ){
                                    List<BookDetailResponse> data = bean.getData();
                                    // page advances only on a non-empty page, so a null or empty
                                    // reply keeps page equal to lastPage and further load-more
                                    // calls stop fetching.
                                    if (data!=null && data.size()!=0){
                                        // On page 1 (a refresh or the first load) the old items
                                        // are replaced; later pages are appended.
                                        if(page==1){
                                            list.clear();
                                        }
                                        page++;
                                        list.addAll(data);
                                    }
                                    // The adapter is notified even when nothing was added, and the
                                    // empty layout is re-evaluated.
                                    adapter.notifyDataSetChanged();
                                    showOrHide();
                                }
                            }

                        }

                        @Override
                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                            // The failed page may be asked for again by load-more.
                            lastPage = page - 1;
                            refreshLayout.setRefreshing(false);
                            ToastUtil.showToast("加载失败");
                        }

                        @Override
                        public void onComplete() {
                                // The spinner is stopped on every completed request, whether or
                                // not data came back.
                                refreshLayout.setRefreshing(false);
                        }
                    });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    //展示假数据
    private void demoData(){
        BookDetailResponse bookDetailResponse = new BookDetailResponse();
        bookDetailResponse.setBook_name("重生之名门影后");
        bookDetailResponse.setBook_image("https://img.books.example/upload/bookimage/2018/10/2018101115322058.jpg");
        bookDetailResponse.setBook_intro("前世简暖像个傻子一样，被人耍的团团转，每天想着就是和封念璟离婚，被渣男贱女活活害死，再来一次，她誓要让那些伤害过她的人，付出千百倍的代价。\\n重生归来，她死死的抱住封念璟的大腿不放，偶尔虐渣，虐着虐着，一不小心成了国民女神。\\n某男不淡定了，老婆是他一个人的，扛回家慢慢宠。");
        bookDetailResponse.setRead_num(135713);
        bookDetailResponse.setCollect_num(24647);
        bookDetailResponse.setComment_num("3597467");
        bookDetailResponse.setBook_id(3107);
        bookDetailResponse.setBook_share_url("http://w.books.example/2");
        bookDetailResponse.setLast_update_chapter_title("第三百四十章你忍心吗");
        for (int i = 0; i < 20 ; i++) {
            list.add(bookDetailResponse);
        }
        adapter.notifyDataSetChanged();

    }


    @Override
    public void onRefresh() {
        // Both counters go back to 1, so page 1 is fetched and clears the list when it arrives.
        page = 1;
        lastPage = 1;
        getBook();
    }

    @Override
    public void onLoadMore() {
        // Example of a retry: page 3 fails, page stays 3 and onError sets lastPage to 2, so the
        // next load-more passes this check and asks for page 3 again.
        if (page > lastPage){
            lastPage = page;
            getBook();
        }
    }
}
