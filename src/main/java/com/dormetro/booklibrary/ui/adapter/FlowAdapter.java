/*
 * Builds each tag of a FlowLayout as a padded TextView that shows one string from the list. Text
 * and background colours come from ColorUtils.textColors and bgColors at one shared random index.
 * isNew chooses between two background drawables.
 */
package com.dormetro.booklibrary.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.util.ColorUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class FlowAdapter extends TagAdapter<String> {
    private Context context;
    private boolean isNew;

    public FlowAdapter(List datas, Context context, boolean isNew) {
        super(datas);
        this.context = context;
        this.isNew = isNew;
        // Runs once per adapter, before any getView call reads ColorUtils.textColors and bgColors.
        ColorUtils.setColorSix();
    }

    @Override
    public View getView(FlowLayout parent, int position, String title) {
        TextView tvHot = new TextView(context);
        // These padding values are in pixels: 35 on the left and right, 15 on the top and bottom.
        tvHot.setPadding(35, 15, 35, 15);
        try {
            // The same index is used for both lists, so each tag's text colour and background
            // colour come from the same position.
            int random = ColorUtils.getRandom(6);
            tvHot.setTextColor(ContextCompat.getColor(context, ColorUtils.textColors.get(random)));
            if (isNew) {
                tvHot.setBackgroundResource(R.drawable.fine_search_bg);
            } else {
                tvHot.setBackgroundResource(R.drawable.search_bg);
            }
            // The cast needs the chosen drawable to be a GradientDrawable. Any exception skips the
            // remaining steps, including setText, and is only printed.
            GradientDrawable background = (GradientDrawable) tvHot.getBackground();
            background.setColor(ContextCompat.getColor(context, ColorUtils.bgColors.get(random)));
            tvHot.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tvHot;
    }
}
