/*
 * Shows the user's browsing history as rows of cover, title, author and viewed time, with actions
 * that depend on the activity's isDel flag. In delete mode each row shows a delete button that
 * hands the book id and row position to the activity. Otherwise the local book database decides
 * whether the add-to-shelf button shows, and tapping the row opens the reader. addToShelf sends
 * the request to the server. On a success code it records the book as on the shelf locally,
 * broadcasts a shelf update and rebinds the row.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.database.BookDb;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.enumeration.BookEnum;
import com.dormetro.booklibrary.enumeration.UpdaterShelfEnum;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.activity.BrowseRecordActivity;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.BookUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.NetworkUtil;
import com.dormetro.booklibrary.util.TimeUtil;
import com.dormetro.booklibrary.util.ToastUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 浏览记录 adapter
 */
public class BrowseRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The hosting activity: used as the context, read for isDel and called for delHistory.
     */
    private BrowseRecordActivity context;
    private List<BookDetailResponse> list;
    /**
     * Local book store, queried on every bind outside delete mode and written after a successful
     * add.
     */
    private BookDb mBookDb;

    public BrowseRecordAdapter(BrowseRecordActivity context, List<BookDetailResponse> list) {
        this.context = context;
        this.list = list;
        this.mBookDb = new BookDb(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Both branches inflate the same layout and holder, since getItemViewType always gives the
        // default type.
        if (viewType == 0) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.browse_record_item_layout, parent, false);
            holder = new BrowseRecordViewHolder(convertView);
        } else {
            View convertView = LayoutInflater.from(context).inflate(R.layout.browse_record_item_layout, parent, false);
            holder = new BrowseRecordViewHolder(convertView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BrowseRecordViewHolder) {
            final BookDetailResponse response = list.get(position);
            if (response != null) {
                final BrowseRecordViewHolder browseRecordViewHolder = (BrowseRecordViewHolder) holder;
                GlideUtils.loadImage(browseRecordViewHolder.bookCover, response.getBook_image(), context);
                browseRecordViewHolder.authorName.setText(response.getAuthor_name());
                browseRecordViewHolder.bookName.setText(response.getBook_name());
                // create_time is in seconds; multiplying by 1000 gives milliseconds for TimeUtil,
                // so 90 becomes 90000.
                browseRecordViewHolder.time.setText(TimeUtil.getTime(response.getCreate_time() * 1000l));
                // isDel is read from the activity at bind time, so the delete and add buttons only
                // swap after a rebind. The add and row listeners are set only outside delete mode.
                browseRecordViewHolder.delItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured when this row was bound.
                        context.delHistory(response.getBook_id() + "", position);
                    }
                });
                if (context.isDel) {
                    browseRecordViewHolder.delItem.setVisibility(View.VISIBLE);
                    browseRecordViewHolder.addBookShelf.setVisibility(View.GONE);
                } else {
                    browseRecordViewHolder.delItem.setVisibility(View.GONE);
                    browseRecordViewHolder.addBookShelf.setVisibility(View.VISIBLE);
                    // A missing record means the book was never stored locally, so the add button
                    // stays visible.
                    final BookDetailResponse storedBook = mBookDb.queryBook(response.getBook_id());
                    if (storedBook == null) {
                        browseRecordViewHolder.addBookShelf.setVisibility(View.VISIBLE);
                    } else {
                        // For a stored book, BookUtil decides from the record whether it is
                        // already on the shelf, and the add button hides if so.
                        final boolean isAddOrClean = BookUtil.isBookAddShelf(storedBook);
                        Log.d("browseRecordViewHolder", "isAddOrClean===" + isAddOrClean + "query===" + storedBook.getBook_add_shelf() + "getIs_recommend_book====" + storedBook.getIs_recommend_book());
                        if (isAddOrClean) {
                            browseRecordViewHolder.addBookShelf.setVisibility(View.GONE);
                        } else {
                            browseRecordViewHolder.addBookShelf.setVisibility(View.VISIBLE);
                        }
                    }
                    // storedBook is captured at bind time. addToShelf uses it to choose between
                    // inserting a new row and updating the existing one.
                    browseRecordViewHolder.addBookShelf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addToShelf(response, "add", position, storedBook);
                        }
                    });
                    browseRecordViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-checked at click time: a holder recycled from normal mode into
                            // delete mode keeps this listener, since delete mode does not reset
                            // it.
                            if (!context.isDel) {
                                ActivityUtil.toReadActivity(context, response);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing without a network connection. The request runs on an io thread and its result
     * is handled on the main thread, so the database writes, the event and the toast happen there.
     * Only a result with the success code changes anything; other codes and errors have no effect.
     */
    public void addToShelf(final BookDetailResponse response, String action, final int pos, final BookDetailResponse storedBook) {
        if (NetworkUtil.isAvailable(context)) {
            BookApi.getInstance().service.addBookToShelf(response.getBook_id(), action)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Base<Void>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(Base<Void> result) {
                            if (result.getCode() == ApiCodeEnum.SUCCESS.getValue()) {
                                // Either branch stores the book with the add-shelf state.
                                if (storedBook == null) {
                                    mBookDb.insert(response, BookEnum.ADD_SHELF);
                                } else {
                                    mBookDb.update(response, BookEnum.ADD_SHELF.getValue());
                                }
                                // After the add, recommended-book records are removed from the
                                // local store and subscribers are told to refresh the shelf.
                                mBookDb.deleteRecommendBook();
                                EventBus.getDefault().post(UpdaterShelfEnum.UPDATE_SHELF);
                                // Rebinding reruns the database lookup, so the button reflects the
                                // record just written.
                                notifyItemChanged(pos);
                                ToastUtil.showToast("加入书架成功");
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

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always the default type 0, so every row uses the same holder.
        return super.getItemViewType(position);
    }


    /**
     * Finds the row's views once in the constructor so binds reuse them.
     */
    private class BrowseRecordViewHolder extends RecyclerView.ViewHolder {

        private ImageView bookCover;
        private ImageView delItem;
        private TextView bookName;
        private TextView authorName;
        private TextView time;
        private TextView addBookShelf;

        public BrowseRecordViewHolder(View itemView) {
            super(itemView);
            bookCover = (ImageView) itemView.findViewById(R.id.bookCover);
            delItem = (ImageView) itemView.findViewById(R.id.delItem);
            bookName = (TextView) itemView.findViewById(R.id.bookName);
            authorName = (TextView) itemView.findViewById(R.id.authorName);
            time = (TextView) itemView.findViewById(R.id.time);
            addBookShelf = (TextView) itemView.findViewById(R.id.addBookShelf);
        }
    }
}
