/*
 * Binds a ranked list of fans to rows that show an avatar, a nickname, a rank and a count. The
 * rank color comes from the row position: each of the first three rows gets its own color, and the
 * first also shows the huangguan image. The constructor's type picks which icon, and at what size,
 * is drawn to the left of the count.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.model.FansBean;
import com.dormetro.booklibrary.ui.dialog.CancelFollowDialog;
import com.dormetro.booklibrary.util.GlideUtils;
import com.dormetro.booklibrary.util.ScreenUtil;

import java.util.List;

/**
 * 书籍粉丝排行 adapter
 *
 * @usage type=0，守护榜
 * @usage type=1，加书架榜
 */
public class BookFansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private List<FansBean> list;
    private CancelFollowDialog cancelFollowDialog;
    /**
     * 0 selects shouhu_icon and any other value add_shelf_yellow_icon as the count's left icon.
     */
    private int type;

    public BookFansAdapter(Activity context, List<FansBean> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.book_fans_item_layout, parent, false);
        return new FollowViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FollowViewHolder) {
            // A null entry leaves the recycled row showing whatever it was last bound with.
            FansBean fansBean = list.get(position);
            if (fansBean != null) {
                FollowViewHolder followViewHolder = (FollowViewHolder) holder;
                GlideUtils.loadAvatar(followViewHolder.user_avatar, fansBean.getAvatar(), context);
                followViewHolder.nick_name.setText(fansBean.getNickname());
                // Concatenating with an empty string turns the numeric values into text for
                // setText.
                followViewHolder.rank_num.setText(fansBean.getRanking() + "");
                followViewHolder.rank_num.setVisibility(View.VISIBLE);
                followViewHolder.book_fans_num.setText(fansBean.getTotal() + "");
                // Starts from the plain color so recycled rows past the third do not keep a
                // top-three color.
                int color = ContextCompat.getColor(context, R.color.three_font_color);
                // Hidden first because holders are recycled; only position 0 shows it again.
                followViewHolder.huangguan.setVisibility(View.GONE);
                if (position == 0) {
                    followViewHolder.huangguan.setVisibility(View.VISIBLE);
                    color = ContextCompat.getColor(context, R.color.code_finish);
                } else if (position == 1) {
                    color = ContextCompat.getColor(context, R.color.toast_bg);
                } else if (position == 2) {
                    color = ContextCompat.getColor(context, R.color.toast_text_color);
                }
                // The color follows the row position, while the rank text itself comes from
                // getRanking.
                followViewHolder.rank_num.setTextColor(color);
                // Icon sizes in px. Type 0 uses 10x12 dp and any other type uses 12x10 dp.
                int guardWidth = ScreenUtil.dpToPxInt(10.0F);
                int guardHeight = ScreenUtil.dpToPxInt(12.0F);
                int shelfWidth = ScreenUtil.dpToPxInt(12.0F);
                int shelfHeight = ScreenUtil.dpToPxInt(10.0F);
                Drawable drawable = context.getResources().getDrawable(type == 0 ? R.mipmap.shouhu_icon : R.mipmap.add_shelf_yellow_icon);
                // Bounds must be set by hand because setCompoundDrawables draws the drawable at
                // its current bounds, not its intrinsic size.
                drawable.setBounds(0, 0, type == 0 ? guardWidth : shelfWidth, type == 0 ? guardHeight : shelfHeight);/// 设置图片的大小
                followViewHolder.book_fans_num.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's views once so each bind reuses them.
     */
    private class FollowViewHolder extends RecyclerView.ViewHolder {
        private ImageView user_avatar;
        private TextView nick_name;
        private TextView book_fans_num;
        private TextView rank_num;
        private ImageView huangguan;

        public FollowViewHolder(View itemView) {
            super(itemView);
            user_avatar = (ImageView) itemView.findViewById(R.id.fans_avatar);
            nick_name = (TextView) itemView.findViewById(R.id.fans_name);
            book_fans_num = (TextView) itemView.findViewById(R.id.book_fans_num);
            rank_num = (TextView) itemView.findViewById(R.id.rank_num);
            huangguan = (ImageView) itemView.findViewById(R.id.huangguan);
        }
    }
}
