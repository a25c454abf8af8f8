package com.dormetro.booklibrary.widget.readview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dormetro.booklibrary.model.response.ChapterEndresponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页的排版：把一章正文按画布大小排成页，画出当前页（标题、正文、页码）；
 * 章末一页另写打赏、月票数（setChapterEndInfo）。view 在 onDraw 里调 draw(canvas)。
 */
public class PageFactory2 {
    private final View mView;
    private final Paint mPaint;
    private final Paint mTitlePaint;
    private final Paint mInfoPaint;
    private final int margin;
    private final float lineHeight;
    private int mWidth;
    private int mHeight;
    private boolean isNightMode;
    private String chapterTitle = "";
    private final List<List<String>> pages = new ArrayList<>();
    private int curPage;
    private ChapterEndresponse chapterEnd;

    public PageFactory2(Context context, View view) {
        mView = view;
        float density = context.getResources().getDisplayMetrics().density;
        margin = (int) (15 * density);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(18 * density);
        mTitlePaint = new Paint(mPaint);
        mTitlePaint.setTextSize(22 * density);
        mTitlePaint.setFakeBoldText(true);
        mInfoPaint = new Paint(mPaint);
        mInfoPaint.setTextSize(12 * density);
        lineHeight = mPaint.getTextSize() * 1.6f;
        setNightMode(false);
    }

    /**
     * 排一章：atEnd 为 true 时停在最后一页（往前翻进上一章时）
     */
    public void setContent(String title, String content, boolean atEnd) {
        chapterTitle = title == null ? "" : title;
        chapterEnd = null;
        measure();
        pages.clear();
        int firstLines = (int) ((mHeight - 2 * margin - lineHeight * 2) / lineHeight) - 1;
        int pageLines = (int) ((mHeight - 2 * margin) / lineHeight) - 1;
        int textWidth = mWidth - 2 * margin;
        List<String> page = new ArrayList<>();
        String text = content == null ? "" : content.replace("\r\n", "\n");
        for (String paragraph : text.split("\n")) {
            paragraph = paragraph.trim();
            if (paragraph.isEmpty()) {
                continue;
            }
            paragraph = "\u3000\u3000" + paragraph;
            while (paragraph.length() > 0) {
                int n = Math.max(1, mPaint.breakText(paragraph, true, textWidth, null));
                if (page.size() >= (pages.isEmpty() ? firstLines : pageLines)) {
                    pages.add(page);
                    page = new ArrayList<>();
                }
                page.add(paragraph.substring(0, n));
                paragraph = paragraph.substring(n);
            }
        }
        pages.add(page);
        curPage = atEnd ? pages.size() - 1 : 0;
        invalidate();
    }

    private void measure() {
        mWidth = mView.getWidth();
        mHeight = mView.getHeight();
        if (mWidth <= 0 || mHeight <= 0) {
            mWidth = mView.getResources().getDisplayMetrics().widthPixels;
            mHeight = mView.getResources().getDisplayMetrics().heightPixels;
        }
    }

    /**
     * 下一页；已是本章最后一页时返回 false，由调用方打开下一章
     */
    public boolean nextPage() {
        if (curPage >= pages.size() - 1) {
            return false;
        }
        curPage++;
        invalidate();
        return true;
    }

    /**
     * 上一页；已是本章第一页时返回 false，由调用方打开上一章
     */
    public boolean prePage() {
        if (curPage <= 0) {
            return false;
        }
        curPage--;
        invalidate();
        return true;
    }

    public boolean isLastPage() {
        return curPage == pages.size() - 1;
    }

    /**
     * 章末的打赏、月票数；打赏弹窗送出后以新值再调一次
     */
    public void setChapterEndInfo(ChapterEndresponse bean) {
        chapterEnd = bean;
        invalidate();
    }

    public void setNightMode(boolean nightMode) {
        isNightMode = nightMode;
        int color = nightMode ? Color.rgb(0x99, 0x99, 0x99) : Color.rgb(0x33, 0x33, 0x33);
        mPaint.setColor(color);
        mTitlePaint.setColor(color);
        mInfoPaint.setColor(color);
        invalidate();
    }

    /**
     * 当前页的文字（第一页含标题，章末页含打赏、月票数），也作页面的无障碍描述
     */
    public String getPageText() {
        StringBuilder sb = new StringBuilder();
        if (curPage == 0) {
            sb.append(chapterTitle).append('\n');
        }
        if (!pages.isEmpty()) {
            for (String line : pages.get(curPage)) {
                sb.append(line).append('\n');
            }
        }
        if (isLastPage() && chapterEnd != null) {
            sb.append(getChapterEndText());
        }
        return sb.toString();
    }

    private String getChapterEndText() {
        return "本章完　打赏 " + chapterEnd.getReward_num() + " 次　月票 " + chapterEnd.getMonthly_ticket_num() + " 张";
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(isNightMode ? Color.rgb(0x1c, 0x1c, 0x1c) : Color.rgb(0xf5, 0xee, 0xdc));
        if (pages.isEmpty()) {
            return;
        }
        float y = margin;
        if (curPage == 0) {
            y += lineHeight * 1.5f;
            canvas.drawText(chapterTitle, margin, y, mTitlePaint);
            y += lineHeight * 0.5f;
        }
        for (String line : pages.get(curPage)) {
            y += lineHeight;
            canvas.drawText(line, margin, y, mPaint);
        }
        float bottom = mHeight - margin;
        canvas.drawText((curPage + 1) + "/" + pages.size(), margin, bottom, mInfoPaint);
        if (isLastPage() && chapterEnd != null) {
            String end = getChapterEndText();
            canvas.drawText(end, mWidth - margin - mInfoPaint.measureText(end), bottom, mInfoPaint);
        }
    }

    private void invalidate() {
        mView.setContentDescription(getPageText());
        mView.invalidate();
    }
}
