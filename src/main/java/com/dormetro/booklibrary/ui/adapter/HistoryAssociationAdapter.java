/*
 * Shows one list of strings in two modes, either search history or search suggestions, switched
 * through refreshItem. In history mode each row gets the history icon and only the last row shows
 * the clear view and its divider. In suggestion mode each row gets the suggestion icon and the
 * part matching searchWord is colored. Taps on the clear view go to the listener given to the
 * constructor, and taps on a row go to the OnClickItemListener with its position and text. Because
 * setSearchWord does not refresh, a new word only shows on the next bind, for example after
 * refreshItem.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.util.ToastUtil;
import com.dormetro.booklibrary.util.Util;

import java.util.List;

public class HistoryAssociationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private List<String> list;
    private View.OnClickListener onClickListener;
    private String searchWord;
    /**
     * History mode is the default until refreshItem is called.
     */
    private boolean isHistory = true;//是否是历史记录

    public HistoryAssociationAdapter(Activity context, List<String> list, View.OnClickListener onClickListener) {
        this.context = context;
        this.list = list;
        this.onClickListener = onClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.history_association_item, parent, false);
        return new HistoryAssociation(convertView);
    }

    /**
     * context.getDrawable used during binding needs API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HistoryAssociation) {
            if (position == list.size()) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtil.showToast("清除历史记录");
                    }
                });
            }else {
                final HistoryAssociation historyAssociation = (HistoryAssociation) holder;
                // The plain text must be set first, because the suggestion branch reads it back
                // from the view to build the colored version.
                Util.setTextViewContent(historyAssociation.bookName, list.get(position));
                // Only the final row shows the clear view and divider, so with 5 entries only
                // position 4 does; every other row sets them GONE so recycled views do not keep
                // them.
                if (isHistory && position == list.size() - 1) {
                    historyAssociation.clear.setVisibility(View.VISIBLE);
                    historyAssociation.line.setVisibility(View.VISIBLE);
                }else {
                    historyAssociation.clear.setVisibility(View.GONE);
                    historyAssociation.line.setVisibility(View.GONE);
                }

                if (isHistory) {
                    historyAssociation.bookName.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.mipmap.item_history_icon), null, null, null);
                }else {
                    // With a null or empty search word the suggestion row keeps plain text and
                    // only its icon changes.
                    if (!TextUtils.isEmpty(searchWord)) {
                        SpannableStringBuilder spannableStringBuilder = Util.setTextColor(historyAssociation.bookName.getText().toString(), R.color.switch_thumb_color, searchWord);
                        historyAssociation.bookName.setText(spannableStringBuilder);
                    }
                    historyAssociation.bookName.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.mipmap.item_association_icon), null, null, null);
                }
                // The clear listener is attached to every row, but only the last history row shows
                // the view.
                if (onClickListener != null){
                    historyAssociation.clear.setOnClickListener(onClickListener);
                }
                historyAssociation.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickItemListener!=null) {
                            // The position captured at bind time is used to read the list when the
                            // tap happens.
                            onClickItemListener.OnItemClick(historyAssociation.itemView, position, list.get(position));
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the default type, so every row uses the same holder and layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * The adapter keeps the caller's list object, so the caller fills it and this call switches
     * the mode and rebinds every row.
     */
    public void refreshItem(boolean isHistory) {
        this.isHistory = isHistory;
        notifyDataSetChanged();
    }

    private class HistoryAssociation extends RecyclerView.ViewHolder{
        private ImageView bookCover;
        private TextView bookName, clear;
        private View line;
        public HistoryAssociation(View itemView) {
            super(itemView);
            bookCover = (ImageView) itemView.findViewById(R.id.bookCover);
            bookName = (TextView) itemView.findViewById(R.id.bookName);
            clear = (TextView) itemView.findViewById(R.id.clear);
            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Stores the word only; no rows are rebound until a refresh.
     */
    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    /**
     * Passes the tapped row view, its position and its text.
     */
    public interface OnClickItemListener{
        void OnItemClick(View view, int position, String searchWord);
    }

    private OnClickItemListener onClickItemListener;
    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }
}
