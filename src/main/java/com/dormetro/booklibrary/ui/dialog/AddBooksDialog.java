/*
 * Offers two ways to add books from the home screen: switching the home pager to page 1, or
 * opening the file chooser activity to import a file. Each choice dismisses the dialog, as does
 * the close icon. The dialog is built and shown inside the constructor, and setup failures are
 * printed rather than thrown.
 */
package com.dormetro.booklibrary.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.ui.activity.HomeActivity;
import com.dormetro.booklibrary.util.ActivityUtil;

/**
 * 添加书籍
 */

public class AddBooksDialog extends BaseDialog {

    private HomeActivity context;
    private TextView toStore;
    private TextView importBook;
    private ImageView closeDialog;
    public AddBooksDialog(HomeActivity context) {
        this.context = context;
        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() throws Exception {
        initDialog(context, null, R.layout.add_books_layout, 0, true);
        toStore = (TextView) mDialog.findViewById(R.id.toStore);
        importBook = (TextView) mDialog.findViewById(R.id.importBook);
        closeDialog = (ImageView) mDialog.findViewById(R.id.closeDialog);
        initListener();
        mDialog.show();
    }

    public void initListener() throws Exception {
        toStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager may be null; in that case the tap only dismisses the dialog.
                if(context.getmHomeViewPager() != null){
                    context.getmHomeViewPager().setCurrentItem(1);
                }
                dismiss();
            }
        });

        importBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.toFileChooserActivity(context);
                dismiss();
            }
        });

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    @Override
    public void dismiss() {
        // The isShowing guard makes repeated dismiss calls do nothing.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
