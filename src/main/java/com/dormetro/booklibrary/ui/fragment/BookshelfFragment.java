/*
 * Shows the shelf as one flat list: books from BookDb that are marked as on the shelf, followed by
 * local files from LitePal, which are given negative ids. loadShelf rebuilds that list whenever
 * the page becomes visible or an UPDATE_SHELF or AddBookModel event arrives, and every add or
 * removal ends by posting UPDATE_SHELF, so each registered instance reloads. The same class runs
 * in delete mode inside ManageBookShelfActivity, where taps toggle entries in the selected list
 * and deleteSelected applies them. Server calls run on the io scheduler and report on the main
 * thread; a failed request changes nothing.
 */
package com.dormetro.booklibrary.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.api.BookApi;
import com.dormetro.booklibrary.base.Base;
import com.dormetro.booklibrary.base.BaseFragment;
import com.dormetro.booklibrary.database.BookDb;
import com.dormetro.booklibrary.enumeration.ApiCodeEnum;
import com.dormetro.booklibrary.enumeration.BookEnum;
import com.dormetro.booklibrary.enumeration.UpdaterShelfEnum;
import com.dormetro.booklibrary.model.AddBookModel;
import com.dormetro.booklibrary.model.LocalBookBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.activity.HomeActivity;
import com.dormetro.booklibrary.ui.activity.ManageBookShelfActivity;
import com.dormetro.booklibrary.ui.adapter.YouMaybeLikeAdapter;
import com.dormetro.booklibrary.ui.dialog.AddBooksDialog;
import com.dormetro.booklibrary.ui.dialog.ManageBookShelfDialog;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.LocalDbUtils;

import de.greenrobot.event.EventBus;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 书架（首页第 0 页）：BookDb 里在书架上的书（自己加的和推荐的）和 LitePal 里的本地书，网格或列表，点书打开阅读器；
 * 下面是猜你喜欢。在 ManageBookShelfActivity 里是删除模式：点书选中，deleteSelected() 把选中的书移出书架。
 */
public class BookshelfFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 显示方式：1 网格，2 列表；ManageBookShelfDialog 切换
     */
    public static int shelfMode = 1;
    //一行的格数；每本书占 3 格是网格，占 9 格是列表
    private static final int SPAN = 9;

    /**
     * Read once from the arguments in findViewId; it decides tap behaviour, checkbox visibility,
     * and whether recommendations and server sync run.
     */
    private boolean isDel;
    /**
     * Cells per book out of SPAN, so either 3 or 9; onBindViewHolder compares it with SPAN to
     * choose a row or a column layout.
     */
    private int mode;
    private RecyclerView shelfRecyclerView;
    private GridLayoutManager layoutManager;
    private ShelfAdapter adapter;
    private YouMaybeLikeAdapter likeAdapter;
    private BookDb mBookDb;
    /**
     * Rebuilt from scratch by loadShelf; adapter positions index straight into it.
     */
    private final List<BookDetailResponse> books = new ArrayList<>();
    private final List<BookDetailResponse> likes = new ArrayList<>();
    /**
     * Books ticked in delete mode; loadShelf clears it, so any reload drops the current selection.
     */
    private final List<BookDetailResponse> selected = new ArrayList<>();

    /**
     * @param isDel 删除模式（管理）
     */
    public static BookshelfFragment newInstance(boolean isDel) {
        BookshelfFragment fragment = new BookshelfFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDel", isDel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.bookshelf_fragment_layout;
    }

    @Override
    public void findViewId() {
        // Registered here and unregistered in onDestroyView, so events are handled only while the
        // view exists.
        EventBus.getDefault().register(this);
        // Missing arguments mean normal mode.
        isDel = getArguments() != null && getArguments().getBoolean("isDel");
        mBookDb = new BookDb(getActivity());
        shelfRecyclerView = (RecyclerView) mParentView.findViewById(R.id.shelfRecyclerView);
        RecyclerView likeRecyclerView = (RecyclerView) mParentView.findViewById(R.id.likeRecyclerView);
        likeAdapter = new YouMaybeLikeAdapter(getActivity(), likes);
        likeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        likeRecyclerView.setAdapter(likeAdapter);
        mParentView.findViewById(R.id.addBook).setOnClickListener(this);
        mParentView.findViewById(R.id.moreMenu).setOnClickListener(this);
        if (isDel) {
            mParentView.findViewById(R.id.shelf_title_layout).setVisibility(View.GONE);
            mParentView.findViewById(R.id.likeTitle).setVisibility(View.GONE);
            likeRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void configViews() {
        // Starts with span count 3 (grid); setRecyclerViewMode below sets the real value from
        // shelfMode.
        layoutManager = new GridLayoutManager(getActivity(), SPAN / 3);
        shelfRecyclerView.setLayoutManager(layoutManager);
        adapter = new ShelfAdapter();
        shelfRecyclerView.setAdapter(adapter);
        // Must come after the layout manager and adapter exist, because setRecyclerViewMode uses
        // both. shelfMode 1 gives mode 3; any other value gives mode 9.
        setRecyclerViewMode(shelfMode == 1 ? 3 : SPAN);
    }

    @Override
    protected void lazyLoad() {
        // Recommendations are skipped in delete mode, where the like section is hidden.
        if (!isDel) {
            getRecommend();
        }
    }

    /**
     * 每次看到书架都重读：导入的本地书、别的界面加的书
     */
    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        // Runs on every return to the page, not just the first, so books added elsewhere show up.
        if (isVisibleToUser) {
            loadShelf();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addBook) {
            new AddBooksDialog((HomeActivity) getActivity());
        } else if (v.getId() == R.id.moreMenu) {
            new ManageBookShelfDialog(getActivity(), v, this);
        }
    }

    /**
     * 管理：打开删除模式的书架
     */
    public void setDel() {
        ActivityUtil.toCommonActivity(getActivity(), ManageBookShelfActivity.class);
    }

    /**
     * 每本书占的格数：3 网格（一行三本），9 列表（一行一本）
     */
    public void setRecyclerViewMode(int mode) {
        this.mode = mode;
        // Each book takes one span: mode 3 gives 9 / 3 = 3 books per row, and mode 9 gives 9 / 9 =
        // 1 book per row.
        layoutManager.setSpanCount(SPAN / mode);
        adapter.notifyDataSetChanged();
    }

    /**
     * 把选中的书移出书架：本地书删掉，书库的书标为不在书架，登录时也告诉服务器
     */
    public void deleteSelected() {
        for (BookDetailResponse book : selected) {
            // A negative id marks a local file: loadShelf turned LitePal row 5 into -5, so
            // negating it gives back 5 to delete.
            if (book.getBook_id() < 0) {
                LocalDbUtils.delete(-book.getBook_id());
            } else {
                mBookDb.update(book, 0);
                // Logged-out users only change the local copy; this delete-mode instance sends
                // "del" itself instead of going through the AddBookModel event.
                if (AppUtil.isLogin()) {
                    addToShelf(book.getBook_id(), "del");
                }
            }
        }
        // The post reaches every registered shelf fragment, including this one, whose loadShelf
        // also clears selected.
        EventBus.getDefault().post(UpdaterShelfEnum.UPDATE_SHELF);
    }

    public void onEventMainThread(UpdaterShelfEnum updaterShelfEnum) {
        loadShelf();
    }

    /**
     * 详情页加入/移出书架：它只改了本地已有的记录，服务器和新书在这里
     */
    public void onEventMainThread(AddBookModel model) {
        loadShelf();
        // When a delete-mode instance is also registered, only the normal one sends the request,
        // so it goes out once.
        if (!isDel && AppUtil.isLogin()) {
            // isClean true means removal; otherwise the book is added.
            addToShelf(model.getBookId(), model.isClean() ? "del" : "add");
        }
    }

    private void loadShelf() {
        // Clearing both lists first keeps repeated reloads from duplicating rows.
        books.clear();
        selected.clear();
        // Library books come first and local files after them, so local files always sit at the
        // end.
        books.addAll(mBookDb.queryShelf());
        for (LocalBookBean local : DataSupport.findAll(LocalBookBean.class)) {
            // 本地书的 id 为负，book_url 是文件路径
            BookDetailResponse book = new BookDetailResponse();
            // The negated id keeps local rows apart from library ids; ShelfAdapter and
            // deleteSelected both test for id < 0. For example, LitePal row 5 becomes -5.
            book.setBook_id(-local.getId());
            book.setBook_name(local.getBookname());
            // book_url holds the file path, and its extension picks the cover icon.
            book.setBook_url(local.getBookpath());
            books.add(book);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 推荐书：放进猜你喜欢；书架上还没有书时也放上书架
     */
    private void getRecommend() {
        BookApi.getInstance().service.book_shelfRecommend(AppUtil.getSex(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<List<BookDetailResponse>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<List<BookDetailResponse>> result) {
                        // Any other code, or null data, leaves both lists unchanged.
                        if (result.getCode() == ApiCodeEnum.SUCCESS.getValue() && result.getData() != null) {
                            likes.clear();
                            likes.addAll(result.getData());
                            likeAdapter.notifyDataSetChanged();
                            // Only an empty shelf is seeded, so a shelf that already holds books
                            // never receives recommendations.
                            if (mBookDb.queryShelf().isEmpty()) {
                                for (BookDetailResponse book : result.getData()) {
                                    book.setBook_add_shelf(BookEnum.ADD_SHELF.getValue());
                                    mBookDb.insert(book, BookEnum.MY_BOOK);
                                }
                                // The seeded books were written only to BookDb, so a reload is
                                // what puts them on screen.
                                loadShelf();
                            }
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
     * 服务器上加入（"add"）或移出书架；加入的书本地没有时取详情存进书库，推荐书就不留在书架上了
     */
    private void addToShelf(final int bookId, final String action) {
        BookApi.getInstance().service.addBookToShelf(bookId, action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<Void>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<Void> result) {
                        // Only a successful add needs follow-up; a removal has already changed the
                        // local record before the request.
                        if (result.getCode() == ApiCodeEnum.SUCCESS.getValue() && "add".equals(action)) {
                            // A book missing from BookDb is fetched first, so addedToShelf runs
                            // only once its row exists.
                            if (mBookDb.queryBook(bookId) == null) {
                                getBookDetail(bookId);
                            } else {
                                addedToShelf();
                            }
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

    private void getBookDetail(int bookId) {
        BookApi.getInstance().service.getBookDetail(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Base<BookDetailResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Base<BookDetailResponse> result) {
                        if (result.getCode() == ApiCodeEnum.SUCCESS.getValue() && result.getData() != null) {
                            // Stored as ADD_SHELF, so the next queryShelf includes it.
                            mBookDb.insert(result.getData(), BookEnum.ADD_SHELF);
                            addedToShelf();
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

    private void addedToShelf() {
        // Runs after the new book is stored, so the reload triggered by the post shows it.
        mBookDb.deleteRecommendBook();
        EventBus.getDefault().post(UpdaterShelfEnum.UPDATE_SHELF);
    }

    private class ShelfAdapter extends RecyclerView.Adapter<ShelfViewHolder> {

        @Override
        public ShelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShelfViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.bookshelf_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(final ShelfViewHolder holder, int position) {
            final BookDetailResponse book = books.get(position);
            ((LinearLayout) holder.itemView).setOrientation(mode == SPAN ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            holder.bookName.setText(book.getBook_name());
            if (book.getBook_id() < 0) {
                // Local files get a fixed icon: paths ending in .txt get the text icon, and
                // anything else gets the PDF one.
                holder.bookCover.setImageResource(book.getBook_url().endsWith(".txt") ? R.mipmap.txt_icon : R.mipmap.pdf_icon);
            } else {
                GlideUtils.loadImage(holder.bookCover, book.getBook_image(), getActivity());
            }
            holder.checkBox.setVisibility(isDel ? View.VISIBLE : View.GONE);
            // Reset on every bind so a recycled holder does not keep another book's tick.
            holder.checkBox.setChecked(selected.contains(book));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDel) {
                        // Normal mode opens the reader for both local and library entries.
                        ActivityUtil.toReadActivity(getActivity(), book);
                    } else {
                        // remove returns false when the book was not selected, so taps alternate:
                        // the first adds it, the second removes it.
                        if (!selected.remove(book)) {
                            selected.add(book);
                        }
                        holder.checkBox.setChecked(selected.contains(book));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return books.size();
        }
    }

    private static class ShelfViewHolder extends RecyclerView.ViewHolder {
        private ImageView bookCover;
        private TextView bookName;
        private CheckBox checkBox;

        ShelfViewHolder(View itemView) {
            super(itemView);
            bookCover = (ImageView) itemView.findViewById(R.id.bookCover);
            bookName = (TextView) itemView.findViewById(R.id.bookName);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }
}
