/*
 * Lists a book's chapters and saves chapter content to files for offline reading. initData builds
 * the list and loads the catalog into the shared chapters list. A tap or the right-hand text calls
 * download, which fetches one chapter and hands its JSON to save. chapterFile is the only place
 * the path is built; it is public and static so other screens can build the same path.
 */
package com.dormetro.booklibrary.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.model.response.BookChapterResponse;
import com.dormetro.booklibrary.model.response.ChapterContentResponse;
import com.dormetro.booklibrary.ui.adapter.ChapterAdapter;
import com.dormetro.booklibrary.util.ToastUtil;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载：书的目录，点一章下载这一章，“全部下载”下载还没下载的各章；这一章（标题、正文、前后章）
 * 存到 chapterFile()，断网时阅读页读它，目录里标“已下载”。未购买的VIP章节服务器不给正文，不存。extra "book_id"
 */
public class DownloadChapterActivity extends TitleActivity implements AdapterView.OnItemClickListener {
    /**
     * Read from the extra in initData and 0 when missing; every request and file path uses it.
     */
    private int bookId;
    /**
     * Filled once from the catalog; the adapter and both click handlers index into this same list.
     */
    private List<BookChapterResponse> chapters = new ArrayList<>();
    private ChapterAdapter adapter;

    /** 一章下载后的文件（ChapterContentResponse 的 JSON） */
    public static File chapterFile(Context context, int bookId, int chapterId) {
        // Files sit under the app's private files dir, one folder per book; for example, book 12,
        // chapter 345 gives chapters/12/345.json.
        return new File(context.getFilesDir(), "chapters/" + bookId + "/" + chapterId + ".json");
    }

    @Override
    public void addContentView() {
        ListView list = new ListView(this);
        // The id is set on the list created here so initData can find it again with findViewById.
        list.setId(R.id.book_reader_catalog_list_view);
        mContainerLayout.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void initData() throws Exception {
        setTitle("离线下载");
        mRightText.setText("全部下载");
        mRightText.setVisibility(View.VISIBLE);
        bookId = getIntent().getIntExtra("book_id", 0);
        adapter = new ChapterAdapter(this, chapters, bookId);
        ListView list = (ListView) findViewById(R.id.book_reader_catalog_list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        BookApi.getInstance().service.getCatalog(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<BookChapterResponse>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<List<BookChapterResponse>> base) {
                        // Only a success with data fills the list; otherwise it stays empty and
                        // neither download path has anything to act on.
                        if (base.getCode() == ApiCodeEnum.SUCCESS.getValue() && base.getData() != null) {
                            chapters.addAll(base.getData());
                            adapter.notifyDataSetChanged();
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mRightText) {
            // Skips chapters whose file already exists and starts one request per remaining
            // chapter at once, so 50 missing chapters send 50 requests together; before the
            // catalog loads, the list is empty and nothing happens.
            for (BookChapterResponse chapter : chapters) {
                if (!chapterFile(this, bookId, chapter.getChapter_id()).exists()) {
                    download(chapter.getChapter_id());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap always downloads again, even when the file exists, and save then overwrites it.
        download(chapters.get(position).getChapter_id());
    }

    private void download(final int chapterId) {
        BookApi.getInstance().service.book_chapterContent(bookId, chapterId, 0, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<ChapterContentResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<ChapterContentResponse> base) {
                        ChapterContentResponse data = base.getData();
                        if (base.getCode() != ApiCodeEnum.SUCCESS.getValue() || data == null) {
                            ToastUtil.showToast(base.getMessage());
                        } else if (data.getIs_buy() != 1) {
                            ToastUtil.showToast(data.getChapter_title() + " 需购买后下载");
                        } else {
                            save(chapterId, new Gson().toJson(data));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Each failing chapter shows its own toast, so a failed full download can
                        // show many.
                        ToastUtil.showToast("下载失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void save(int chapterId, String json) {
        File file = chapterFile(this, bookId, chapterId);
        // Creates the per-book folder on the first save; later saves find it already there.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            // The list refreshes only after the write succeeds, so rows redraw once the file is
            // there.
            adapter.notifyDataSetChanged();
        } catch (IOException e) {
            ToastUtil.showToast("下载失败");
        }
    }
}
