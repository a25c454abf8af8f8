/*
 * Host dialog base that adds isShowing, which is false both while mDialog is null and while it is
 * hidden.
 */
package net.dralatix.reader.dialog;

/**
 * 宿主的对话框基类：与库的 BaseDialog 相同（initDialog、mDialog），另有 isShowing。
 */
public class BaseDialog extends com.dormetro.booklibrary.ui.dialog.BaseDialog {

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
