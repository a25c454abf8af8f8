/*
 * Feeds book comments to a RecyclerView, optionally followed by one footer row. Each getItemCount
 * call recomputes hasMore from the list size and the paging mode in type. getItemViewType then
 * uses that flag to mark the row at index list.size() as the footer. Comment rows are bound by
 * BookCommentViewHolder, which gets the shared list, its position and the refresh callback that
 * adds a reply in place. The footer fixes its text from type, and a tap on it goes to the see-more
 * listener with comment_type, or hides the footer when no listener is set.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.model.BookCommentBean;
import com.dormetro.booklibrary.model.BookRepyBean;
import com.dormetro.booklibrary.ui.adapter.holder.BookCommentViewHolder;
import com.dormetro.booklibrary.ui.popupwindow.MenuPopupWindow;

import java.util.List;

/**
 * 书籍评论 adapter
 * <p>
 * type=1 时每页 20 条，底部显示加载中；
 * type=0 时超过 10 条显示“查看更多评论”。
 */
public class BookDetailCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids: 0 for a comment row, 1 for the trailing footer row.
     */
    private final int COMMENTPOS = 0;
    private final int SEE_MORE = 1;

    private Activity context;
    private List<BookCommentBean> list;
    /**
     * Paging mode: 1 shows a loading footer and 0 a see-more footer; any other value leaves
     * hasMore as it was.
     */
    private int type = 0;
    private MenuPopupWindow.OnButtonClick click;
    /**
     * Passed unchanged to OnSeeMoreClickListener when the footer is tapped.
     */
    private int comment_type = 0;
    private boolean hasMore = true;

    public BookDetailCommentAdapter(Activity context,
                                    List<BookCommentBean> list,
                                    int type,
                                    MenuPopupWindow.OnButtonClick click,
                                    int comment_type) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.click = click;
        this.comment_type = comment_type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == COMMENTPOS) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, parent, false);
            holder = new BookCommentViewHolder(context, convertView, type, click);
        } else if (viewType == SEE_MORE) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.comment_bottom_more_layout, parent, false);
            holder = new moreCommentViewHolder(convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookCommentViewHolder) {
            BookCommentViewHolder commentHolder = (BookCommentViewHolder) holder;
            // Only comment rows need binding; the footer's text and spinner were fixed when its
            // holder was built.
            commentHolder.setData(list, position, refresh);
        }
    }

    /**
     * Clears hasMore and rebinds every row; the next getItemCount call sets hasMore again from the
     * list size and type.
     */
    public void noMore() {
        hasMore = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // In mode 1 the footer appears only for a full last page: 40 comments give 41 rows, while
        // 45 or 15 comments give 45 or 15 rows.
        if (type == 1) {
            if (list == null
                    || (list.size() < 20)) {
                hasMore = false;
            } else if (list.size() % 20 == 0) {
                hasMore = true;
            } else {
                hasMore = false;
            }
        } else if (type == 0) {
            // In mode 0, ten or more comments add the footer, so 12 comments give 13 rows and 8
            // give 8.
            if (list != null
                    && (list.size() < 10)) {
                hasMore = false;
            } else {
                hasMore = true;
            }
        }
        // A null or empty list always yields zero rows, so the footer never shows on its own.
        return list == null || list.size() <= 0 ? 0 : hasMore ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Relies on hasMore as last set by getItemCount; the footer sits one past the last
        // comment.
        return position == list.size() && hasMore ? SEE_MORE : COMMENTPOS;
    }

    public class moreCommentViewHolder extends RecyclerView.ViewHolder {

        public moreCommentViewHolder(View itemView) {
            super(itemView);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            TextView see_more_comment = (TextView) itemView.findViewById(R.id.see_more_comment);
            if (type == 1) {
                see_more_comment.setText("加载中");
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                see_more_comment.setText("...查看更多评论");
            }
            // The listener is read at click time, so it may be registered after the footer is
            // created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSeeMoreClickListener != null) {
                        onSeeMoreClickListener.setOnItemClickListener(comment_type);
                    } else {
                        itemView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private OnCommentRefresh refresh = new OnCommentRefresh() {
        @Override
        public void setRefresh(int pos, BookRepyBean bookRepyBean) {
            // Positions at or past the list end are ignored. A valid position gets the reply at
            // the front of its children and its reply count raised by one, then all rows rebind.
            if (list.size() > pos) {
                list.get(pos).getChildren().add(0, bookRepyBean);
                list.get(pos).setReply_count(list.get(pos).getReply_count() + 1);
                notifyDataSetChanged();
            }
        }
    };

    public interface OnCommentRefresh {
        void setRefresh(int pos, BookRepyBean bookRepyBean);
    }

    private OnSeeMoreClickListener onSeeMoreClickListener;

    public void setOnSeeMoreClickListener(OnSeeMoreClickListener onSeeMoreClickListener) {
        this.onSeeMoreClickListener = onSeeMoreClickListener;
    }

    public interface OnSeeMoreClickListener {
        void setOnItemClickListener(int type);
    }
}
