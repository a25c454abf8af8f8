/*
 * Binds a list of daily sign-in entries, one cell per entry, each a seventh of the device width
 * wide. onBindViewHolder hands each non-null entry to setState. setState first resets the cell's
 * selection and check mark, then applies labels and backgrounds from the entry's is_today, is_sign
 * and is_reward flags. It also looks at the previous entry to relabel the day after today. The
 * list given to the constructor is held by reference, and getItemCount treats null as empty.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.BaseActivity;
import com.dormetro.booklibrary.model.SignBean;
import com.dormetro.booklibrary.ui.activity.SignActivity;
import com.dormetro.booklibrary.util.Util;

import java.util.List;

public class SignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    private List<SignBean.ListBean> list;
    /**
     * One-shot flag for scrollToPosition: it starts true and is flipped after the first scroll, so
     * later calls do nothing.
     */
    private boolean scrollTo = true;

    public SignAdapter(Activity context, List<SignBean.ListBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.sign_item_layout, parent, false);
        return new SignViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SignViewHolder) {
            // get runs before the null check, so only an element may be null, not the list; with a
            // null list getItemCount is 0 and no bind happens.
            final SignBean.ListBean listBean = list.get(position);
            if (listBean != null) {
                SignViewHolder signViewHolder = (SignViewHolder) holder;
                setState(signViewHolder, listBean, position);

            }
        }
    }

    private void setState(SignViewHolder signViewHolder, SignBean.ListBean listBean, int position) {
        Util.setTextViewContent(signViewHolder.dateTime, listBean.getDay());
        // Selection and the check mark are cleared first because holders are recycled; the
        // branches below turn them back on only for the cells that need them.
        signViewHolder.dateTime.setSelected(false);
        signViewHolder.rewardNum.setSelected(false);
        signViewHolder.checkIn.setVisibility(View.GONE);
        // Position 0 has no previous entry, hence the guard. If the previous entry is today, this
        // cell's day text is replaced by 明日; for example, today at index 2 makes index 3 read 明日.
        if (position != 0) {
            if (list.get(position - 1).getIs_today() == 1) {
                Util.setTextViewContent(signViewHolder.dateTime, "明日");
            }
        }
        Util.setTextViewContent(signViewHolder.rewardNum, "+" + listBean.getReward_num());
        // Today's cell overrides any label set above with 今日 and is selected. It is yellow with
        // the check mark when signed, and blue otherwise.
        if (listBean.getIs_today() == 1) {
            Util.setTextViewContent(signViewHolder.dateTime, "今日");
            signViewHolder.dateTime.setSelected(true);
            signViewHolder.rewardNum.setSelected(true);
            if (listBean.getIs_sign() == 1) {
                signViewHolder.itemLayout.setBackgroundResource(R.drawable.sign_yellow_bg);
                signViewHolder.checkIn.setVisibility(View.VISIBLE);
            } else {
                signViewHolder.itemLayout.setBackgroundResource(R.drawable.sign_blue_bg);
            }

        } else {
            // On other days a signed entry is yellow with the check mark and an is_sign of 0 is
            // ash; any other is_sign value leaves the background the recycled cell already had.
            if (listBean.getIs_sign() == 1) {
                signViewHolder.itemLayout.setBackgroundResource(R.drawable.sign_yellow_bg);
                signViewHolder.checkIn.setVisibility(View.VISIBLE);
            } else if (listBean.getIs_sign() == 0) {
                signViewHolder.itemLayout.setBackgroundResource(R.drawable.sign_ash_bg);
            }
        }
        // A reward day that is not yet signed shows the gift in place of the reward number and the
        // check mark, even on today's cell. Every other case shows the number and hides the gift,
        // which restores recycled cells.
        if (listBean.getIs_reward() == 1 && listBean.getIs_sign() == 0) {
            signViewHolder.rewardNum.setVisibility(View.GONE);
            signViewHolder.checkIn.setVisibility(View.GONE);
            signViewHolder.gift.setVisibility(View.VISIBLE);
        } else {
            signViewHolder.rewardNum.setVisibility(View.VISIBLE);
            signViewHolder.gift.setVisibility(View.GONE);
        }
    }

    private void scrollToPosition(int pos){
        // Scrolls only when hosted by SignActivity, and only once per adapter, because scrollTo is
        // false after the first scroll.
        if(context instanceof SignActivity){
            if(scrollTo){
                SignActivity signActivity= (SignActivity) context;
                signActivity.smoothScrollToPosition(pos);
                scrollTo = !scrollTo;
            }
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    private class SignViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout bigLayout;
        private LinearLayout itemLayout;
        private TextView dateTime, rewardNum;
        private TextView gift;
        private ImageView checkIn;

        public SignViewHolder(View itemView) {
            super(itemView);
            bigLayout = itemView.findViewById(R.id.bigLayout);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            dateTime = itemView.findViewById(R.id.dateTime);
            rewardNum = itemView.findViewById(R.id.rewardNum);
            gift = itemView.findViewById(R.id.gift);
            checkIn = itemView.findViewById(R.id.checkIn);
            // seven days fit across the screen
            int cellWidth = BaseActivity.deviceWidth / 7;
            // The width is written into bigLayout's existing layout params. Integer division drops
            // the remainder, so a deviceWidth of 1080 gives cells 154 wide.
            ViewGroup.LayoutParams layoutParams = bigLayout.getLayoutParams();
            layoutParams.width = cellWidth;
            bigLayout.setLayoutParams(layoutParams);
        }
    }

}
