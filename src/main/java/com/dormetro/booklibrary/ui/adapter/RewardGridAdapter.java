/*
 * Backs a grid of reward choices whose mode is set once in the constructor and decides both the
 * cell count and how getView fills each cell. Cells are recycled through a ViewHolder stored as
 * the view's tag. The caller-supplied checkArr sets per-cell state: in mode 0 it shows or hides
 * the check box, and in the other mode it disables the cell background.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetro.booklibrary.R;

/**
 * Grid with two modes picked by type. Type 0 shows the five amounts. Any other type shows
 * four cells labelled by count. checkArr must have at least getCount() entries, because getView
 * indexes it by position.
 */
public class RewardGridAdapter extends BaseAdapter {

    Context context;

    boolean[] checkArr=null;
    /**
     * Read by getView in mode 0 and by getData. getCount returns 5 in that mode, which matches
     * this array's length, so position 2 shows 1000.
     */
    public int[] amounts = {100, 500, 1000, 5000, 10000};
    int type=0;

    public RewardGridAdapter(Context context, boolean[] checkArr,int type) {
        this.checkArr = checkArr;
        this.context = context;
        this.type=type;
    }

    /**
     * Maps a grid position to its amount, for example pos 3 gives 5000; only 0 to 4 index the
     * array.
     */
    public int getData(int pos) {
        return amounts[pos];
    }

    @Override
    public int getCount() {
        if(type==0){
            return 5;
        }else {
            return 4;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled cell already carries its holder as the tag, so only a new cell gets a fresh
        // holder and tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.yuepiao_item_layout, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // These lookups run on every bind, not only at creation, so the holder fields always point
        // at this convertView's children.
        viewHolder.reward_item_bg = (RelativeLayout) convertView.findViewById(R.id.reward_item_bg);
        viewHolder.huabei_icon = (ImageView) convertView.findViewById(R.id.huabei_icon);
        viewHolder.huabei_text = (TextView) convertView.findViewById(R.id.huabei_text);
        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        if(type==0){
            viewHolder.huabei_text.setText(amounts[position] + "花贝");
            viewHolder.checkBox.setVisibility(checkArr[position] ? View.VISIBLE : View.GONE);
        }else {
            // Labels count from 1, so position 0 shows 1 and position 3 shows 4.
            viewHolder.huabei_text.setText((position+1) + "张月票");
            viewHolder.huabei_icon.setImageResource(R.mipmap.reward_yuepiao_icon);
            // A checked entry disables the background and an unchecked one enables it again; both
            // are set because cells are reused.
            viewHolder.reward_item_bg.setEnabled(checkArr[position]?false:true);
            viewHolder.checkBox.setVisibility(View.GONE);

        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout reward_item_bg;
        ImageView huabei_icon;
        TextView huabei_text;
        CheckBox checkBox;
    }
}
