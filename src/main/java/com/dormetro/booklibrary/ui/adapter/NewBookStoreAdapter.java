/*
 * Builds the book-store home list: an optional news marquee row first, then one card per section
 * that has data. load resets the shared page counters and asks ChangeDataUtils for news and page 1
 * of every section. Replies come back through the two notifyItem overloads, which store them and
 * redraw. A card's change button asks for that section's next page, its more button opens the full
 * list, and its book rows are drawn by StoreDetailsAdapter.bindBook.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.model.QuickNewsBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.ChangeDataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城的各栏目：快讯条，然后推荐、完结、免费、新书和按类型的栏目（book_widget），每栏有“更多”和“换一批”。
 * 数据由 ChangeDataUtils 按栏目号交给 notifyItem；还没有书的栏目不显示。
 */
public class NewBookStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 各栏目“换一批”下次请求的页：pg1 推荐、pg2 完结、pg3 免费、pg4 新书、pg5..pg8 类型 12、10、13、11。
     * ChangeDataUtils 翻过最后一页后回到第一页，并把它设回 2。
     */
    public static int pg1 = 2, pg2 = 2, pg3 = 2, pg4 = 2, pg5 = 2, pg6 = 2, pg7 = 2, pg8 = 2;
    // 栏目号按页面上的顺序：1 推荐 2 完结 3 免费 4 新书，其余是 book_widget 的 type
    private static final int[] SECTIONS = {1, 2, 3, 4, 12, 10, 13, 11};
    /**
     * TITLES[i] is the title of SECTIONS[i], and getTitle looks titles up by that index, so both
     * arrays must keep the same length and order.
     */
    private static final String[] TITLES = {"主编力荐", "完结精选", "限时免费", "新书速递", "VIP精品", "热门连载", "包月专区", "口碑佳作"};

    private Activity context;
    private int sex;
    private ChangeDataUtils changeDataUtils;
    private SparseArray<List<BookDetailResponse>> books = new SparseArray<>();
    /**
     * Section numbers that have a list, in SECTIONS order; card positions index into this list.
     */
    private List<Integer> shown = new ArrayList<>();
    private List<QuickNewsBean> news = new ArrayList<>();

    public NewBookStoreAdapter(Activity context, int sex) {
        this.context = context;
        this.sex = sex;
        changeDataUtils = new ChangeDataUtils(context, this);
    }

    /**
     * 栏目的标题（StoreDetailsActivity 也用）
     */
    public static String getTitle(int section) {
        for (int i = 0; i < SECTIONS.length; i++) {
            if (SECTIONS[i] == section) return TITLES[i];
        }
        return "";
    }

    /**
     * 快讯和各栏目的第一页
     */
    public void load() {
        // The counters are static and shared by every instance; 2 is the next page because page 1
        // is requested just below.
        pg1 = pg2 = pg3 = pg4 = pg5 = pg6 = pg7 = pg8 = 2;
        // Page 1 is set once before all the first-page requests, since the request methods take no
        // page argument.
        changeDataUtils.setPageAndSex(1, sex);
        changeDataUtils.book_newsReport();
        changeDataUtils.book_recommand();
        changeDataUtils.book_finish();
        changeDataUtils.book_freenew();
        changeDataUtils.book_news();
        // Starts at index 4, the first section served by book_widget.
        for (int i = 4; i < SECTIONS.length; i++) {
            changeDataUtils.book_widget(SECTIONS[i]);
        }
    }

    /**
     * 换一批：这一栏的下一页
     */
    private void change(int section) {
        int page;
        switch (section) {
            case 1:
                // Post-increment: the first change of a section requests page 2 and leaves its
                // counter at 3. Section 11, and any number not listed, uses pg8.
                page = pg1++;
                break;
            case 2:
                page = pg2++;
                break;
            case 3:
                page = pg3++;
                break;
            case 4:
                page = pg4++;
                break;
            case 12:
                page = pg5++;
                break;
            case 10:
                page = pg6++;
                break;
            case 13:
                page = pg7++;
                break;
            default:
                page = pg8++;
                break;
        }
        // Set before the call for the same reason as in load.
        changeDataUtils.setPageAndSex(page, sex);
        if (section == 1) {
            changeDataUtils.book_recommand();
        } else if (section == 2) {
            changeDataUtils.book_finish();
        } else if (section == 3) {
            changeDataUtils.book_freenew();
        } else if (section == 4) {
            changeDataUtils.book_news();
        } else {
            changeDataUtils.book_widget(section);
        }
    }

    public void notifyItem(List<BookDetailResponse> list, int section) {
        books.put(section, list);
        // shown is rebuilt in SECTIONS order each time, so cards keep page order whatever order
        // replies arrive in: replies for 10 and then 1 give shown = [1, 10]. A section appears
        // once any non-null list is stored for it.
        shown.clear();
        for (int s : SECTIONS) {
            if (books.get(s) != null) shown.add(s);
        }
        notifyDataSetChanged();
    }

    public void notifyItem(List<QuickNewsBean> list) {
        news = list;
        notifyDataSetChanged();
    }

    private int newsCount() {
        // All news items share one marquee row, so news adds at most one position.
        return news.isEmpty() ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With news, position 0 is the marquee and position p is the card for shown[p - 1];
        // without news, every position is a card.
        return position < newsCount() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return newsCount() + shown.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.store_news_item_layout
                : R.layout.store_section_item_layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View item = holder.itemView;
        if (getItemViewType(position) == 0) {
            List<String> titles = new ArrayList<>();
            for (QuickNewsBean bean : news) {
                titles.add(bean.getTitle());
            }
            TextView text = (TextView) item.findViewById(R.id.store_news_text);
            // Titles are joined into one line with a spacer between them, and the view must be
            // selected for its marquee to scroll.
            text.setText(TextUtils.join("　　", titles));
            text.setSelected(true);// 走马灯
            return;
        }
        final int section = shown.get(position - newsCount());
        ((TextView) item.findViewById(R.id.store_section_title)).setText(getTitle(section));
        // Listeners are set on every bind because holders are reused for other sections; the final
        // section captured here is the one this bind shows.
        item.findViewById(R.id.store_section_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.toStoreDetailsActivity(context, section, sex, 0);
            }
        });
        item.findViewById(R.id.store_section_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change(section);
            }
        });
        LinearLayout bookList = (LinearLayout) item.findViewById(R.id.store_section_books);
        // The book rows are rebuilt from scratch so a reused card never keeps the rows of another
        // section.
        bookList.removeAllViews();
        for (BookDetailResponse book : books.get(section)) {
            View row = LayoutInflater.from(context).inflate(R.layout.store_book_item_layout, bookList, false);
            StoreDetailsAdapter.bindBook(row, book, context);
            bookList.addView(row);
        }
    }
}
