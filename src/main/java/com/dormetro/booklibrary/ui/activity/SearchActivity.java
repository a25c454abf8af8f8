/*
 * Runs a search screen with two panels. search_home holds hot tags and a word list showing either
 * history or suggestions; search_result holds paged results. Typing calls afterTextChanged, which
 * shows search_home and fills the word list from history or from suggest. Tapping a hot tag, a
 * word or the search button goes through search, which records history, resets paging and calls
 * loadResults. Scrolling to the end calls onLoadMore for the next page, and replies for a keyword
 * that is no longer current are dropped.
 */
package com.dormetro.booklibrary.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.adapter.FlowAdapter;
import com.dormetro.booklibrary.ui.adapter.HistoryAssociationAdapter;
import com.dormetro.booklibrary.ui.adapter.StoreDetailsAdapter;
import com.dormetro.booklibrary.util.PreferenceHelper;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.widget.recyclerview.URecyclerView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索：输入框为空时显示热门搜索和搜索历史，输入时显示联想的书名，搜索后显示结果（分页，点击进详情）。
 * 历史存在偏好设置里，最新的在前，最多 10 条。
 */
public class SearchActivity extends TitleActivity implements URecyclerView.LoadingListener {
    /**
     * Preference key; the history list is stored as one string joined by newlines.
     */
    private static final String HISTORY = "search_history";
    private EditText search_edit;
    private View search_home, search_hot_layout;
    private TagFlowLayout search_hot;
    private URecyclerView search_result;
    private HistoryAssociationAdapter wordsAdapter;
    private StoreDetailsAdapter resultAdapter;
    // 历史或联想，共用一个列表
    private List<String> words = new ArrayList<>();
    private List<String> history = new ArrayList<>();
    private List<String> hot = new ArrayList<>();
    private List<BookDetailResponse> results = new ArrayList<>();
    /**
     * Keyword of the search on screen; loadResults compares its snapshot against this.
     */
    private String keyword = "";
    /**
     * page is the next page to ask for, and last_page is the page of the latest request. page
     * moves past last_page only after a non-empty page arrives.
     */
    private int page = 1, last_page = 0;

    @Override
    public void addContentView() {
        mContainerLayout.addView(getLayoutInflater().inflate(R.layout.activity_search, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void findViewId() throws Exception {
        super.findViewId();
        search_edit = (EditText) findViewById(R.id.search_edit);
        search_home = findViewById(R.id.search_home);
        search_hot_layout = findViewById(R.id.search_hot_layout);
        search_hot = (TagFlowLayout) findViewById(R.id.search_hot);
        search_result = (URecyclerView) findViewById(R.id.search_result);
    }

    @Override
    public void initData() throws Exception {
        setTitle("搜索");
        String saved = PreferenceHelper.getString(HISTORY, "");
        // "".split("\n") yields one empty string, so an empty value is skipped rather than adding
        // a blank entry.
        if (!saved.isEmpty()) history.addAll(Arrays.asList(saved.split("\n")));
    }

    @Override
    public void configViews() throws Exception {
        super.configViews();
        // The third argument handles the clear-history button; it empties both the list and the
        // stored string.
        wordsAdapter = new HistoryAssociationAdapter(this, words, new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 清除历史记录
                history.clear();
                PreferenceHelper.putString(HISTORY, "");
                showHistory();
            }
        });
        wordsAdapter.setOnClickItemListener(new HistoryAssociationAdapter.OnClickItemListener() {
            @Override
            public void OnItemClick(View view, int position, String searchWord) {
                search(searchWord);
            }
        });
        // Shows history or suggestions through wordsAdapter, depending on what is loaded into
        // words.
        RecyclerView search_words = (RecyclerView) findViewById(R.id.search_words);
        search_words.setLayoutManager(new LinearLayoutManager(this));
        search_words.setAdapter(wordsAdapter);
        resultAdapter = new StoreDetailsAdapter(this, results, 0, 0, 0);
        search_result.setLayoutManager(new LinearLayoutManager(this));
        search_result.setAdapter(resultAdapter);
        search_result.setLoadingListener(this);
        search_hot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // position indexes hot, the same list handed to FlowAdapter.
                search(hot.get(position));
                return true;
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed here; search rejects an empty result.
                search(search_edit.getText().toString().trim());
            }
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String word = s.toString().trim();
                // Any edit, including the setText done inside search, switches back to
                // search_home. search changes the panels only after its setText, so that order
                // matters.
                search_result.setVisibility(View.GONE);
                search_home.setVisibility(View.VISIBLE);
                if (word.isEmpty()) {
                    showHistory();
                } else {
                    suggest(word);
                }
            }
        });
        // History is shown at once; hot tags appear when loadHot returns.
        showHistory();
        loadHot();
    }

    private void showHistory() {
        words.clear();
        words.addAll(history);
        // true marks history mode; suggestions pass false.
        wordsAdapter.refreshItem(true);
        search_hot_layout.setVisibility(View.VISIBLE);
    }

    private void search(String word) {
        if (TextUtils.isEmpty(word)) {
            ToastUtil.showToast("请输入搜索内容");
            return;
        }
        // Puts a tapped word into the box. The resulting text change runs before the panels are
        // switched below.
        if (!word.equals(search_edit.getText().toString())) {
            search_edit.setText(word);
            search_edit.setSelection(word.length());
        }
        // Moves the word to the front without duplicates. With ten entries a..j, searching k gives
        // k,a..j and the eleventh entry, j, is dropped. Searching c moves c to the front and the
        // size stays ten.
        history.remove(word);
        history.add(0, word);
        if (history.size() > 10) history.remove(10);
        PreferenceHelper.putString(HISTORY, TextUtils.join("\n", history));
        keyword = word;
        // A new search restarts at page 1 and empties the results before the first page arrives.
        page = 1;
        results.clear();
        resultAdapter.notifyDataSetChanged();
        search_home.setVisibility(View.GONE);
        search_result.setVisibility(View.VISIBLE);
        loadResults();
    }

    @Override
    public void onLoadMore() {
        // Asks only when the last requested page came back with data. After an empty or failed
        // page, nothing more is requested for this keyword.
        if (page > last_page) loadResults();
    }

    private void loadResults() {
        // Marking the page as requested before the call keeps onLoadMore from sending the same
        // page twice.
        last_page = page;
        // The keyword is captured, so a reply for an older search is discarded.
        final String word = keyword;
        BookApi.getInstance().service.book_search(word, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<List<BookDetailResponse>> result) {
                        if (!word.equals(keyword) || result.getCode() != ApiCodeEnum.SUCCESS.getValue()) return;
                        if (result.getData() != null && result.getData().size() > 0) {
                            results.addAll(result.getData());
                            resultAdapter.notifyDataSetChanged();
                            page++;
                        } else if (page == 1) {
                            ToastUtil.showToast("没有找到相关书籍");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 联想：第一页结果的书名，关键字标色；已经在看结果或输入又变了就不用
     */
    private void suggest(final String word) {
        // Reuses the search endpoint and takes only the first page.
        BookApi.getInstance().service.book_search(word, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<List<BookDetailResponse>> result) {
                        if (search_result.getVisibility() == View.VISIBLE
                                || !word.equals(search_edit.getText().toString().trim()) || result.getData() == null) {
                            return;
                        }
                        words.clear();
                        for (BookDetailResponse book : result.getData()) {
                            words.add(book.getBook_name());
                        }
                        // Given to the adapter so it can color the keyword inside each title.
                        wordsAdapter.setSearchWord(word);
                        wordsAdapter.refreshItem(false);
                        // Suggestions take the whole panel; showHistory brings the hot tags back.
                        search_hot_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void loadHot() {
        BookApi.getInstance().service.book_hotSearch("json")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<String>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<List<String>> result) {
                        if (result.getCode() == ApiCodeEnum.SUCCESS.getValue() && result.getData() != null) {
                            // Replaced wholesale, and a new FlowAdapter is set so the tags match
                            // hot.
                            hot.clear();
                            hot.addAll(result.getData());
                            search_hot.setAdapter(new FlowAdapter(hot, SearchActivity.this, true));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
