/*
 * Supplies a three-group expandable list of book categories to an ExpandableListView. The first
 * two groups hold the male and female category lists copied from a BookCate, and the third is
 * always empty and shown without an expand arrow. Group titles in parentList double as the keys of
 * dataset, so group position p maps to dataset.get(parentList[p]). Tapping a child radio button
 * makes it the only selected entry across both lists, refreshes the list through a Handler message
 * plus a collapse and re-expand of that group, then reports the category id to the caller's
 * OnExpandListItemClick.
 */
package com.dormetro.booklibrary.ui.adapter.second;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.model.BookCate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书库-书城 可点击父栏
 */

public class MyExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Order matters: indexes 0 and 1 are matched by position in getChildView's click handler, and
     * index 2 is the group drawn with no indicator in getGroupView.
     */
    private String[] parentList = {"男生", "女生", "最新更新"};

    /**
     * Empty until initialData fills it, and it stays empty when bookCate is null, so getGroupCount
     * then returns 0.
     */
    private Map<String ,List<BookCate.Male>> dataset = new HashMap<>();
    private Context context;
    private BookCate bookCate;
    /**
     * male and female are the same list objects stored in dataset, so selection flags set on them
     * here are what getChildView reads back when binding.
     */
    private List<BookCate.Male> male;
    private List<BookCate.Male> female;
    private OnExpandListItemClick onExpandListItemClick;
    private ExpandableListView vList;
    private Drawable upIndicator;
    private Drawable downIndicator;
    private Handler handler;

    public MyExpandableAdapter(Context context, ExpandableListView vList, BookCate bookCate, OnExpandListItemClick onExpandListItemClick) {
        this.context = context;
        this.bookCate = bookCate;
        this.vList = vList;
        this.onExpandListItemClick = onExpandListItemClick;
        // setBounds is required because setCompoundDrawables draws a drawable only with bounds
        // already set, unlike the intrinsic-bounds variant.
        upIndicator = context.getResources().getDrawable(R.mipmap.group_indicator_up);
        upIndicator.setBounds(0, 0, upIndicator.getMinimumWidth(), upIndicator.getMinimumHeight());
        downIndicator = context.getResources().getDrawable(R.mipmap.group_indicator_down);
        downIndicator.setBounds(0, 0, downIndicator.getMinimumWidth(), downIndicator.getMinimumHeight());
        initialData();
        // Created with the no-argument Handler, so the message runs on the looper of the thread
        // that built the adapter, and notifyDataSetChanged happens after the current click handler
        // returns.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };
    }


    /**
     * Posts a deferred redraw, then collapses and re-expands the group right away so its child
     * rows are rebuilt with the new checked states.
     */
    public void refresh(ExpandableListView vList,int parentPos){
        handler.sendMessage(new Message());
        vList.collapseGroup(parentPos);
        vList.expandGroup(parentPos);
    }


    private void initialData() {
        male = new ArrayList<>();
        female = new ArrayList<>();
        // Copies into fresh lists so that a null male or female list from BookCate becomes an
        // empty group rather than a null entry.
        if (bookCate != null) {
            if (bookCate.getMale() != null) {
                male.addAll(bookCate.getMale());
            }
            if (bookCate.getFemale() != null) {
                female.addAll(bookCate.getFemale());
            }

            dataset.put(parentList[0], male);
            dataset.put(parentList[1], female);
            dataset.put(parentList[2], new ArrayList<>());
        }
    }
    @Override
    public Object getChild(int parentPos, int childPos) {
        // Looks up the group by its title key; parentPos must be 0 to 2 and childPos within that
        // group's size.
        return dataset.get(parentList[parentPos]).get(childPos);
    }


    @Override
    public int getGroupCount() {
        return dataset.size();
    }

    @Override
    public int getChildrenCount(int parentPos) {
        return dataset.get(parentList[parentPos]).size();
    }

    @Override
    public Object getGroup(int parentPos) {

        return dataset.get(parentList[parentPos]);
    }

    @Override
    public long getGroupId(int parentPos) {
        return parentPos;
    }

    @Override
    public long getChildId(int parentPos, int childPos) {
        return childPos;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int parentPos, final boolean isExpanded, View view, ViewGroup viewGroup) {
        if(view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.expand_parent_item_layout,null);
        }
        // Each row is tagged with its positions, and a child tag of -1 marks it as a group row.
        view.setTag(R.layout.expand_parent_item_layout,parentPos);
        view.setTag(R.layout.expand_child_item_layout,-1);

        TextView text = (TextView) view.findViewById(R.id.parent_text);
        text.setText(parentList[parentPos]);

        // The third group never has children, so it gets no arrow.
        if (parentPos == 2) {
            text.setCompoundDrawables(null, null, null,null);
        } else {
            text.setCompoundDrawables(null, null, isExpanded ? upIndicator : downIndicator, null);
        }

        return view;

    }

    @Override
    public View getChildView(final int  parentPos, final int childPos, boolean isLastChild, View view, ViewGroup viewGroup) {
        if(view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.expand_child_item_layout,null);
        }
        view.setTag(R.layout.expand_parent_item_layout,parentPos);
        view.setTag(R.layout.expand_child_item_layout,childPos);

        RadioButton text = (RadioButton) view.findViewById(R.id.child_text);
        // The checked state is read from the model on every bind, because a recycled view can
        // still carry the previous row's state.
        text.setChecked(dataset.get(parentList[parentPos]).get(childPos).isSelect());
        text.setText(dataset.get(parentList[parentPos]).get(childPos).getName());
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays 0 if the click comes from group 2, which has no rows here.
                int select_id = 0;
                // Example: tapping child 1 of group 0 selects male[1], clears every other male
                // entry and every female entry, and reports male[1]'s id.
                if (parentPos == 0) {
                    for (int i = 0; i < male.size(); i++) {
                        if (childPos == i) {
                            select_id = male.get(i).getId();
                            male.get(i).setSelect(true);
                        } else {
                            male.get(i).setSelect(false);
                        }
                    }
                    for (BookCate.Male m:female){
                        m.setSelect(false);
                    }
                } else if (parentPos == 1) {
                    for (int i = 0; i < female.size(); i++) {
                        if (childPos == i) {
                            select_id = female.get(i).getId();
                            female.get(i).setSelect(true);
                        } else {
                            female.get(i).setSelect(false);
                        }
                    }
                    for (BookCate.Male m:male){
                        m.setSelect(false);
                    }
                }
                // The refresh runs before the callback, so the list already shows the new
                // selection when the listener fires.
                refresh(vList,parentPos);
                if (onExpandListItemClick != null) {
                    onExpandListItemClick.itemClick(select_id);
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int parentPos, int childPos) {
        return true;
    }


    public interface OnExpandListItemClick {
        void itemClick(int id);
    }

}
