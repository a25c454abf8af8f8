/*
 * Splits a local text book into cached blocks of characters and lets a reader move through it by
 * character and by line; it also builds a chapter list, cuts out chapter text, and drives reader
 * decorations and a reading-time hint. openLocalBook reads the file in its charset in chunks,
 * rewrites its line breaks, writes each chunk to a UTF-16LE cache file and keeps the chunk in
 * memory behind a weak reference. getChapter then scans the chunks for chapter headings. block
 * reloads a chunk from its file once the weak reference has been cleared, and current, next, pre,
 * nextLine and preLine move the shared position across chunks using each cache's cumulative size.
 * openLocalBook must run before any position or chapter call.
 */
package com.dormetro.booklibrary.util;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.enumeration.BookEnum;
import com.dormetro.booklibrary.model.LocalBookBean;
import com.dormetro.booklibrary.model.UserBean;
import com.dormetro.booklibrary.model.response.BookChapterResponse;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.widget.readview.util.Cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class BookUtil {
    /**
     * Cache directory, ending in a slash; the chunk files of the open book are written here and
     * deleted when a different book is opened.
     */
    String path;
    private String bookPath;
    private String m_strCharsetName;
    /**
     * One entry per chunk, in file order; each entry's size is the cumulative char count up to and
     * including that chunk, not the chunk's own length.
     */
    protected final ArrayList<Cache> caches;
    /**
     * Char index into the whole rewritten book text, shared by next, pre, current and the line
     * readers; next and pre keep it within 0..bookLen, but setPostition stores any value as given.
     */
    private int position;
    /**
     * Chars requested per read from the book file; a chunk can end up shorter or longer after its
     * line breaks are rewritten and padding chars are removed.
     */
    public final static int cachedSize = 30000;
    /**
     * Total chars across all chunks after rewriting, equal to the last cache's size.
     */
    private int bookLen;
    private LocalBookBean localBook;
    /**
     * Filled by getChapter, one entry per heading, with ids counting up from 0.
     */
    private List<BookChapterResponse> directoryList;//目录list
    private String bookName;

    public BookUtil() {
        caches = new ArrayList<>();
        path = Constants.SDPath_cache + "/";
        directoryList = new ArrayList<>();

        File f = new File(path);
        if (!f.exists()) {
            // mkdir creates only the last directory level, so the parent of the cache path must
            // already exist.
            f.mkdir();
        }
    }

    /**
     * 添加书进度上传
     */
    public static String getBookJson(List<BookDetailResponse> bookDetailResponseList) {
        // A failed put still appends the partly filled object, so the array has one entry per
        // input book.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < bookDetailResponseList.size(); i++) {
            BookDetailResponse bookDetail = bookDetailResponseList.get(i);
            JSONObject bookProgress = new JSONObject();
            try {
                bookProgress.put("book_id", bookDetail.getBook_id());
                bookProgress.put("chapter_id", bookDetail.getChapter_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(bookProgress);
        }
        return jsonArray.toString();
    }

    /**
     * 通过集合前chapter id获取当前章节id的列表集合位置
     *
     * @param chapterId        目录章节号,章节有增有减的情况
     */
    public static int getCurrentChapterPosition(List<BookChapterResponse> chapterResponses, int chapterId) {
        // Binary search that needs the list sorted by ascending chapter id. With no exact match it
        // returns the last middle index it probed: for ids [1,3,5,7] and 4, mid 1 moves low to 2,
        // mid 2 moves high to 1, and 2 is returned. An empty list returns 0.
        int low = 0;
        int high = chapterResponses.size() - 1;
        int middleIndex = 0;
        while (low <= high) {
            middleIndex = (low + high) / 2;
            if (chapterResponses.get(middleIndex).getChapter_id() < chapterId) {//低位查找
                low = middleIndex + 1;
            } else if (chapterResponses.get(middleIndex).getChapter_id() > chapterId) {//高位查找
                high = middleIndex - 1;
            } else {
                break;
            }
        }
        return middleIndex;
    }

    /**
     * 书架书是否已有
     */
    public static boolean isBookAddShelf(BookDetailResponse detailResponse) {
        // Both the shelf flag and the my-book flag must match; a null detail gives false.
        return null != detailResponse && detailResponse.getBook_add_shelf() == BookEnum.ADD_SHELF.getValue() && detailResponse.getIs_recommend_book() == BookEnum.MY_BOOK.getValue();
    }

    /**
     * 每次打开书先清除已缓存的文件
     */
    private void cleanCacheFile() {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdir();
        } else {
            // Deletes the direct entries of the cache directory, i.e. the chunk files of the book
            // opened before.
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    public int next(boolean peek) {
        int res = -1;
        // Moves forward one char and returns it. At or past the end, position is clamped to bookLen and
        // -1 is returned. With peek true this only peeks and position is restored.
        position++;
        if (position >= bookLen) {
            //到了文件的最后
            position = bookLen;
        } else {
            res = current();
            if (peek)
                position--;

        }

        return res;
    }

    /**
     * 下一行
     */
    public char[] nextLine() {
        // Returns the text from position up to the next CRLF and consumes both break chars, so
        // position lands on the first char of the next line; a lone CR or LF stays part of the
        // line. Returns null once position has reached bookLen.
        if (position < bookLen) {
            int c = -1;
            String res = "";
            while (position < bookLen) {
                c = next(false);
                if (c == -1)
                    break;
                c = (char) c;
                // At the end next(true) yields -1, which as a char is U+FFFF and never equals a
                // newline, so a trailing CR is kept in the line.
                if (((char) c + "").equals("\r") && ((char) next(true) + "").equals("\n")) {
                    c = next(false);
                    break;
                }
                res = res + (char) c;
            }
            return res.toCharArray();
        } else {
            return null;
        }

    }

    /**
     * 上一行
     */
    public char[] preLine() {
        // Walks backward and builds the line in front of position until it meets a CRLF, consuming
        // both chars so position ends on the CR. Started on the first char of a line, the first
        // two steps hit that line's own LF and CR, so an empty line is returned and position moves
        // before the break; a second call then returns the previous line.
        if (position > 0) {
            int c = -1;
            String res = "";
            // pre clamps at 0 and returns -1 there, and that is what ends this loop, because
            // position never goes negative.
            while (position >= 0) {
                c = pre(false);
                if (c == -1)
                    break;
                c = (char) c;
                if (((char) c + "").equals("\n") && ((char) pre(true) + "").equals("\r")) {
                    c = pre(false);
                    break;
                }
                res = (char) c + res;
            }
            return res.toCharArray();
        }

        return null;

    }

    /**
     * 得到当前position指向的数据
     */
    public char current() {

        // Finds the first chunk whose cumulative size is greater than position and subtracts the
        // size of the chunk before it. With sizes 30000 and 60000, position 30005 skips chunk 0,
        // sets curLen to 30000, and reads chunk 1 at offset 5. If no chunk covers position, the
        // char at offset 0 of chunk 0 is returned.
        int offset = 0;
        int cachePos = 0;

        int curLen = 0;
        for (int i = 0; i < caches.size(); i++) {
            long size = caches.get(i).getSize();
            if (size - 1 >= position) {
                cachePos = i;
                offset = position - curLen;
                break;
            }
            curLen = (int) size;
        }
        return block(cachePos)[offset];
    }

    public int pre(boolean peek) {
        int res = -1;
        // Moves back one char and returns it. Before the start, position stays at 0 and -1 is
        // returned. With peek true this only peeks.
        position--;
        if (position < 0) {
            //到了文件的开头
            position = 0;
        } else {
            res = current();
            if (peek)
                position++;

        }

        return res;
    }

    /**
     * 得到当前的position
     */
    public int getPosition() {
        return position;
    }

    /**
     * 设置当前的position
     */
    public void setPostition(int pos) {
        // No range check here: past bookLen current falls back to chunk 0 offset 0, and a negative
        // value gives a negative offset into chunk 0.
        this.position = pos;
    }

    /**
     * 得到当前书章节的目录列表
     */
    public List<BookChapterResponse> getDirectoryList() {
        return directoryList;
    }

    /**
     * 得到缓存文件的集合
     */
    public List<Cache> getCaCheList() {
        return caches;
    }

    /**
     * 得到书长度
     */
    public long getBookLen() {
        return bookLen;
    }

    /**
     * 返回序号为index的cache文件名
     */
    protected String fileName(int index) {
        // Joins the directory, the book's file name and the chunk index with no separator between
        // them.
        return path + bookName + index;
    }

    /**
     * 打开小说，并将其分成cache文件
     *
     * @throws IOException
     */
    public synchronized void openLocalBook(LocalBookBean localBook) throws IOException {
        this.localBook = localBook;
        // The book is split again only when the path changes; reopening the same book keeps its
        // chunks, chapter list and position. localBook is replaced before this check so cacheBook
        // sees the new record.
        if (bookPath == null || !bookPath.equals(localBook.getBookpath())) {
            cleanCacheFile();
            bookPath = localBook.getBookpath();
            bookName = FileUtils.getFileName(bookPath);
            cacheBook();
        }

    }

    private void cacheBook() throws IOException {
        // A charset not yet stored on the record is detected from the file, falls back to utf-8,
        // and is written to the database row by id so later opens skip detection.
        if (TextUtils.isEmpty(localBook.getCharset())) {
            m_strCharsetName = FileUtils.getCharset(bookPath);
            if (m_strCharsetName == null) {
                m_strCharsetName = "utf-8";
            }

            ContentValues values = new ContentValues();
            values.put("charset", m_strCharsetName);
            DataSupport.update(LocalBookBean.class, values, localBook.getId());
        } else {
            m_strCharsetName = localBook.getCharset();
        }

        File myFile = new File(bookPath);
        InputStreamReader in = new InputStreamReader(new FileInputStream(myFile), m_strCharsetName);
        char[] curChars;
        int cachecount = 0;
        bookLen = 0;
        directoryList.clear();
        caches.clear();
        while (true) {
            curChars = new char[cachedSize];
            // read may fill fewer than cachedSize chars; the unused tail stays NUL and is stripped
            // by the replace below.
            if (in.read(curChars) == -1) {
                break;
            }
            // Turns a CR, one or more LFs and any whitespace after them into one CRLF plus two
            // U+3000 spaces, so blank lines disappear and every paragraph gets the same indent.
            // This changes the chunk length, so sizes are taken from the result.
            curChars = new String(curChars).replaceAll("\r\n+\\s*", "\r\n\u3000\u3000").replaceAll("\0", "").toCharArray();
            bookLen += curChars.length;

            Cache cacheNode = new Cache();
            // Stores the running total, so cache i covers positions from the previous entry's size
            // up to this size minus one.
            cacheNode.setSize(bookLen);
            // The in-memory array may be collected at any time; block rebuilds it from the file
            // written below.
            WeakReference wr = new WeakReference<char[]>(curChars);
            cacheNode.setData(wr);
            caches.add(cacheNode);
            try {
                File file = new File(fileName(cachecount));
                if (!file.exists()) {
                    file.createNewFile();
                }
                // UTF-16LE uses two bytes per char, and block relies on that when it sizes its
                // buffer from the file length.
                OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(
                        fileName(cachecount)), StandardCharsets.UTF_16LE);
                os.write(curChars);
                os.close();
                cachecount++;
            } catch (IOException e) {
                throw new RuntimeException("Error during writing "
                        + fileName(cachecount));
            }

        }
        in.close();
        // Chapters are scanned only after every chunk is cached, because getChapter reads the
        // chunks through block.
        getChapter();
    }

    public synchronized void getChapter() {
        int chapterID = 0;
        int chapterLen = 0;
        // chapterLen keeps counting across chunks, so start positions are offsets into the whole
        // rewritten text. directoryList is cleared only in cacheBook, so calling this again adds
        // the headings a second time.
        for (int i = 0; i < caches.size(); i++) {
            try {
                char[] curChars = block(i);
                String text = new String(curChars);
                String[] lines = text.split("\r\n");
                for (String line : lines) {
                    // A heading is a line of at most 30 chars that contains 第, then one to eight
                    // chars, then 章 or 节.
                    if (line.length() <= 30 && (line.matches(".*第.{1,8}章.*") || line.matches(".*第.{1,8}节.*"))) {
                        BookChapterResponse directoryBean = new BookChapterResponse();
                        // Drops up to two U+3000 indent chars that were added during caching.
                        directoryBean.setChapter_title(line.replaceFirst("\u3000", "").replaceFirst("\u3000", ""));
                        directoryBean.setStartPos(chapterLen);
                        directoryBean.setChapter_id(chapterID++);
                        directoryList.add(directoryBean);
                    }
                    // Adds the line length plus 2 if the line contains a double U+3000, plus 1 if
                    // it has only a single one, and the bare length otherwise; the CRLF removed by
                    // split is not counted in any other way.
                    if (line.contains("\u3000\u3000")) {
                        chapterLen += line.length() + 2;
                    } else if (line.contains("\u3000")) {
                        chapterLen += line.length() + 1;
                    } else {
                        chapterLen += line.length();
                    }
                }
                // If the first chunk holds no heading the scan stops, so such a book gets an empty
                // chapter list.
                if (directoryList.size() == 0) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * 返回第index个cache的内容
     */
    public char[] block(int index) {
        char[] curChars = null;
        // With no chunks a one-char buffer holding NUL is returned, so current yields that char
        // instead of failing.
        if (caches.size() == 0) {
            return new char[1];
        }
        Cache cacheNode = caches.get(index);
        WeakReference wr = cacheNode.getData();
        curChars = (char[]) wr.get();


        if (curChars == null) {
            try {
                File myFile = new File(fileName(index));
                // The file length is in bytes and is halved below because each UTF-16LE char takes
                // two bytes; for example 60000 bytes give a 30000-char buffer.
                int len = (int) myFile.length();
                if (len < 0)
                    throw new RuntimeException("Error during reading "
                            + fileName(index));
                curChars = new char[len / 2];
                InputStreamReader is = new InputStreamReader(
                        new FileInputStream(myFile), StandardCharsets.UTF_16LE);
                // A read that returns fewer chars than the buffer holds is thrown as a read error.
                if (is.read(curChars) != curChars.length)
                    throw new RuntimeException("Error during reading "
                            + fileName(index));
                is.close();
            } catch (IOException e) {
                throw new RuntimeException("Error during reading "
                        + fileName(index));
            }
            // The reloaded array gets a new weak reference, so it is reused until it is collected
            // again.
            WeakReference newWR = new WeakReference<char[]>(curChars);
            cacheNode.setData(newWR);
        }
        return curChars;

    }

    /**
     * 获取本章内容
     *
     * @param curChapterID 当前的章节号(id)
     */
    public String getLocalChapterContent(long startPos, long endPos,int curChapterID) {
        // Picks the chunk that holds startPos by cumulative size and cuts the range out of it,
        // adding the next chunk when the range crosses a chunk boundary. Each chunk that ends at
        // or before startPos sets alreadyRead to its size, which is then subtracted to give
        // offsets inside the chosen chunk. With sizes 30000 and 60000, range 31000..32000 skips
        // chunk 0 and returns chars 1000..2000 of chunk 1. An endPos that is 0 or less after this
        // step takes the rest of the text.
        String chapter = null;
        long alreadyRead = 0;
        boolean isposition = false;
        List<Cache> cacheList = getCaCheList();
        for (int i = 0; i < cacheList.size(); i++) {
            Cache cache = cacheList.get(i);
            long size = cache.getSize();
            if (startPos < size && endPos <= size) {
                chapter = new String(block(i));
                break;
            } else if (startPos >= size || endPos <= size) {
                alreadyRead = size;
                isposition = true;
            } else if (startPos < size && endPos > size) {
                chapter = new String(block(i));
                if (i + 1 < cacheList.size()) {
                    chapter += new String(block(i + 1));
                }
                break;
            }
        }
        if (isposition) {
            startPos -= alreadyRead;
            endPos -= alreadyRead;
        }
        return chapter.substring((int) startPos, endPos > 0 ? (int) endPos : chapter.length());
    }

    /**
     * 切换主题时间设置阅读特效
     */
    public void setReadAnim(ViewGroup relative_layout, Context mContext, int curMode, boolean isNightMode) {
        View festivalView;
        // On a festival day a 100dp corner view is added at the top right with three shake
        // animations of different lengths, and curMode is ignored.
        if (AppUtil.isFestival(mContext)) {
            festivalView = View.inflate(mContext, R.layout.reader_festival_gif_layout, null);
            RelativeLayout.LayoutParams cornerParams = new RelativeLayout.LayoutParams(ScreenUtil.dpToPxInt(100), ScreenUtil.dpToPxInt(100));
            cornerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            festivalView.setLayoutParams(cornerParams);
            relative_layout.addView(festivalView, cornerParams);
            ImageView image_anim1 = (ImageView) festivalView.findViewById(R.id.image_anim1);
            ImageView image_anim2 = (ImageView) festivalView.findViewById(R.id.image_anim2);
            ImageView image_anim3 = (ImageView) festivalView.findViewById(R.id.image_anim3);
            AnimationUtil.shakeAnimation(image_anim1, 1, 4000);
            AnimationUtil.shakeAnimation(image_anim2, 1, 5500);
            AnimationUtil.shakeAnimation(image_anim3, 1, 4500);
        } else {
            View routineView, bottomView;
            switch (curMode) {
                // Modes 0 and 2 remove any day corner, night corner and bottom views found by
                // these ids and add nothing.
                case 0://关闭特效
                case 2:
                    View overlay = relative_layout.findViewById(R.id.relative_festival);
                    View bottomOverlay = relative_layout.findViewById(R.id.relative_festiva2);
                    if (overlay != null) {
                        relative_layout.removeView(overlay);
                    }
                    overlay = relative_layout.findViewById(R.id.relative_festival_night);
                    if (overlay != null) {
                        relative_layout.removeView(overlay);
                    }
                    if (bottomOverlay != null) {
                        relative_layout.removeView(bottomOverlay);
                    }
                    break;
                default:
                    // Every other mode builds a day or night corner view and a full-width bottom
                    // strip.
                    routineView = View.inflate(mContext, isNightMode ? R.layout.reader_routine_night_gif_layout : R.layout.reader_routine_gif_layout, null);
                    bottomView = View.inflate(mContext, R.layout.reader_routine_gif_layout2, null);
                    RelativeLayout.LayoutParams cornerParams = new RelativeLayout.LayoutParams(ScreenUtil.dpToPxInt(100), ScreenUtil.dpToPxInt(100));
                    cornerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    routineView.setLayoutParams(cornerParams);
                    RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    bottomView.setLayoutParams(cornerParams);
                    final ImageView image_anim1 = (ImageView) routineView.findViewById(R.id.image_anim1);
                    ImageView image_anim2 = (ImageView) routineView.findViewById(R.id.image_anim2);
                    ImageView image_anim3 = (ImageView) routineView.findViewById(R.id.image_anim3);
                    ImageView image_anim4 = (ImageView) routineView.findViewById(R.id.image_anim4);
                    ImageView image_anim5 = (ImageView) routineView.findViewById(R.id.image_anim5);

                    ImageView bottom_anim1 = (ImageView) bottomView.findViewById(R.id.image_anim1);
                    ImageView bottom_anim2 = (ImageView) bottomView.findViewById(R.id.image_anim2);
                    ImageView bottom_anim3 = (ImageView) bottomView.findViewById(R.id.image_anim3);
                    ImageView bottom_anim4 = (ImageView) bottomView.findViewById(R.id.image_anim4);
                    // The other theme's corner view is removed before the new one is added, so
                    // switching between day and night does not leave both.
                    if (isNightMode) {
                        overlay = relative_layout.findViewById(R.id.relative_festival);
                        if (overlay != null) {
                            relative_layout.removeView(overlay);
                        }
                        relative_layout.addView(routineView, cornerParams);
                        bottom_anim1.setVisibility(View.VISIBLE);
                    } else {
                        overlay = relative_layout.findViewById(R.id.relative_festival_night);
                        if (overlay != null) {
                            relative_layout.removeView(overlay);
                        }
                        relative_layout.addView(routineView, cornerParams);
                        bottom_anim1.setVisibility(View.GONE);
                    }
                    // Any view with the bottom strip id is removed before the new strip is added.
                    bottomOverlay = relative_layout.findViewById(R.id.relative_festiva2);
                    if (bottomOverlay != null) {
                        relative_layout.removeView(bottomOverlay);
                    }
                    // addView applies bottomParams, which makes the strip full width and aligns it
                    // to the bottom of the parent.
                    relative_layout.addView(bottomView, bottomParams);
                    AnimationUtil.setLanternAnimation(image_anim1, 2500);
                    AnimationUtil.setSunLayoutAnimation(image_anim2, 10000);
                    AnimationUtil.setLanternAnimation(image_anim3, 2000);
                    AnimationUtil.setCloudAnimation(image_anim4, 2200, 10);
                    AnimationUtil.setCloudAnimation(image_anim5, 2000, 15);
                    AnimationUtil.setSunLayoutAnimation(bottom_anim1, 2000);
                    AnimationUtil.setLanternAnimation(bottom_anim2, 1500, 15);
                    AnimationUtil.setLanternAnimation(bottom_anim3, 3000, 15);
                    AnimationUtil.setLanternAnimation(bottom_anim4, 4500, 15);
                    break;
            }
        }
    }

    /**
     * 阅读超过3小时提示一次
     */
    public void moreThanThreeHourHint(ViewGroup viewGroup, Context mContext) {
        // Today's reading time in milliseconds, stored under the current date string; 0 if nothing
        // is stored.
        long todayReadTime = SharedPreferencesUtil.getInstance().getLong(TimeUtil.getYearMonthDayDate(), 0);
        // 3 * 60 * 60 * 1000 is 10,800,000 ms, which is three hours; the hint also needs a
        // logged-in user.
        if (todayReadTime >= 3 * 60 * 60 * 1000 && AppUtil.isLogin()) {//超过3小时
            // Resetting the value to -20 hours means the stored total must rise by 23 hours, from
            // -72,000,000 to 10,800,000 ms, before this check passes again under the same date
            // key.
            SharedPreferencesUtil.getInstance().putLong(TimeUtil.getYearMonthDayDate(), -20 * 60 * 60 * 1000L);
            TextView textView = new TextView(mContext);
            textView.setTextSize(12);
            // A selected, single-line view with marquee ellipsizing scrolls a long message instead
            // of cutting it off, and the repeat limit keeps it scrolling.
            textView.setMarqueeRepeatLimit(Integer.MAX_VALUE);
            textView.setSelected(true);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            textView.setPadding(0, ScreenUtil.dpToPxInt(6), 0, 0);
            textView.setText(Util.setTextColor(String.format(mContext.getResources().getString(R.string.read_more_time_hint), UserBean.getInstance().getUser_nickname()), R.color.login_new_user, UserBean.getInstance().getUser_nickname()));
            // Shown as a custom snackbar at the top for 10000 ms, with the text view inserted at
            // index 0 and 0.9 alpha.
            SnackbarUtils.Custom(viewGroup, "", 10000)
                    .addView(textView, 0)
                    .alpha(0.9f)
                    .gravityFrameLayout(Gravity.TOP)
                    .show();
        }
    }
}
