/*
 * Backs the chapter list of one book: each row shows the title, a VIP mark and a downloaded mark.
 * bookId is needed only to find each chapter's offline file through
 * DownloadChapterActivity.chapterFile, and whether that file exists decides the downloaded mark.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.enumeration.ChapterEnum;
import com.dormetro.booklibrary.model.response.BookChapterResponse;
import com.dormetro.booklibrary.ui.activity.DownloadChapterActivity;

import java.util.List;

/**
 * 目录列表：章节名，收费章节标 VIP，已离线下载的标“已下载”
 */
public class ChapterAdapter extends BaseAdapter {
    private Context context;
    private List<BookChapterResponse> list;
    private int bookId;

    public ChapterAdapter(Context context, List<BookChapterResponse> list, int bookId) {
        this.context = context;
        this.list = list;
        this.bookId = bookId;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public BookChapterResponse getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The chapter id, not the position, serves as the item id.
        return list.get(position).getChapter_id();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chapter_item_layout, parent, false);
        }
        BookChapterResponse chapter = list.get(position);
        ((TextView) convertView.findViewById(R.id.chapter_title)).setText(chapter.getChapter_title());
        // Both marks are set on every bind, shown or hidden, so a reused row never keeps the state
        // of the chapter it showed before; any is_vip value other than the free code shows VIP.
        convertView.findViewById(R.id.chapter_vip).setVisibility(
                chapter.getChapter_is_vip() == ChapterEnum.DO_NOT_NEED_BUY.getCode() ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.chapter_downloaded).setVisibility(
                DownloadChapterActivity.chapterFile(context, bookId, chapter.getChapter_id()).exists() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
