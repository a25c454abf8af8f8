/*
 * Opens a small shelf menu as a focusable drop-down under an anchor view, with rows for manage, a
 * grid/list switch and scan. The constructor inflates, shows and wires the menu in one go. The
 * static BookshelfFragment.shelfMode both picks the switch row's label and decides which mode goes
 * to the fragment, and this class also writes that field back. Manage and switch taps go to the
 * fragment, and scan opens the file chooser from the activity.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.ui.fragment.BookshelfFragment;
import com.dormetro.booklibrary.util.ActivityUtil;

public class ManageBookShelfDialog extends PopupWindow implements View.OnClickListener {

    private Activity context;
    private LayoutInflater mInflater;
    private View mContentView;

    private TextView cover_layout,manage_layout,scan_layout;
    private LinearLayout outside_layout;
    private BookshelfFragment fragment;
    public ManageBookShelfDialog(Activity context,View view,BookshelfFragment fragment){
        this.context=context;
        this.fragment=fragment;
        showpopWindow(view);
    }
    public  void  showpopWindow(View view){
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = mInflater.inflate(R.layout.manage_bookshelf_dialog_layout, null);
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, together with the background drawable set below, let a
        // tap outside the popup close it.
        setFocusable(true);
        setOutsideTouchable(true);
        ColorDrawable background = new ColorDrawable(ContextCompat.getColor(context,R.color.pop_back));
        setBackgroundDrawable(background);
        // Offset 30 px right, 0 px down, aligned to the anchor's left edge.
        showAsDropDown(view,30,0,Gravity.LEFT);
        // Listeners are attached after the popup is shown, and the row lookups run on
        // mContentView, which already holds the inflated views.
        viewClick();
    }

    public void viewClick(){
        manage_layout= (TextView) mContentView.findViewById(R.id.manage_layout);
        cover_layout= (TextView) mContentView.findViewById(R.id.cover_layout);
        scan_layout= (TextView) mContentView.findViewById(R.id.scan_layout);
        manage_layout.setOnClickListener(this);
        cover_layout.setOnClickListener(this);
        scan_layout.setOnClickListener(this);
        // The label names the mode a tap switches to: shelfMode 1 (grid) offers the list.
        if(BookshelfFragment.shelfMode==1){
            cover_layout.setText("列表模式");
        }else {
            cover_layout.setText("网格模式");
        }
    }

    @Override
    public void onClick(View v) {
        if(v==manage_layout){
            // With no fragment, a manage tap does nothing and the popup stays open, whereas the
            // switch row closes the popup either way.
            if(fragment!=null){
                fragment.setDel();
                dismiss();
            }
        }else if(v==cover_layout){
            if(fragment!=null){
                // The mode goes out before the flag flips: shelfMode 1 sends 9 and becomes 2, any other
                // value sends 3 and becomes 1.
                fragment.setRecyclerViewMode(BookshelfFragment.shelfMode==1?9:3);
                BookshelfFragment.shelfMode=BookshelfFragment.shelfMode==1?2:1;
            }
            dismiss();
        }else if(v==scan_layout){
            // Scan needs no fragment, only the activity that launches the chooser.
            ActivityUtil.toFileChooserActivity(context);
            dismiss();
        }
    }
}
