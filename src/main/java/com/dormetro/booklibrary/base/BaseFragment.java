/*
 * Splits fragment setup into hooks that run once per created view. The ways a page can appear or
 * disappear all feed one visibility state: pager selection, show/hide, and the activity resuming
 * or pausing. visibleChanged is the only place that state changes. It drops repeats, fires
 * lazyLoad on the first visible moment, then notifies onVisibleToUserChanged. A lazily built
 * loading dialog is kept too, and is dropped with the view.
 */
package com.dormetro.booklibrary.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dormetro.booklibrary.R;

/**
 * Fragment 基类：布局来自 getLayoutResId()，视图建好后依次调用 findViewId()、configViews()、initData()。
 * 对用户可见性变化时回调 onVisibleToUserChanged，第一次可见时调用 lazyLoad()。
 */
public abstract class BaseFragment extends Fragment {
    //getLayoutResId() 的根视图；自己重写 onCreateView 的子类不用它
    protected View mParentView;
    /**
     * Goes false once lazyLoad runs and is never reset, not even in onDestroyView. A recreated
     * view therefore does not load lazily again.
     */
    private boolean isFirstVisible = true;
    /**
     * Holds the last visibility reported to subclasses; visibleChanged compares against it so each
     * change is reported once.
     */
    private boolean isVisibleToUser;
    private Dialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        mParentView = inflater.inflate(getLayoutResId(), container, false);
        return mParentView;
    }

    /**
     * Runs once per view creation, after any subclass onCreateView has kept its own root. A hook
     * that throws is only printed.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            findViewId();
            configViews();
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract int getLayoutResId();

    public abstract void findViewId();

    public abstract void configViews();

    /**
     * Optional hook with an empty default; it runs last, after configViews.
     */
    public void initData() {
    }

    /**
     * 第一次对用户可见时调用
     */
    protected abstract void lazyLoad();

    /**
     * Called when the page becomes visible or hidden: a pager page being selected or left
     * (invokeInResumeOrPause false), or the page's activity resuming or pausing (true).
     */
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onResume the view is not there yet; onResume reports it then.
        if (isResumed()) {
            // Both conditions must hold. A page selected in a pager but hidden by a transaction
            // counts as invisible: hint true with hidden true gives false.
            visibleChanged(isVisibleToUser && !isHidden(), false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            // Mirror of the hint check: unhiding a page that is not the pager's current one still
            // reports invisible.
            visibleChanged(!hidden && getUserVisibleHint(), false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports visible only when neither the hint nor a hide says otherwise. If the page was
        // already visible, visibleChanged ignores the call.
        if (getUserVisibleHint() && !isHidden()) {
            visibleChanged(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a page that was reported visible reports hiding, so pager neighbours the user never
        // saw get no callback.
        if (isVisibleToUser) {
            visibleChanged(false, true);
        }
    }

    private void visibleChanged(boolean visible, boolean invokeInResumeOrPause) {
        // Drops repeats. For example, onResume after setUserVisibleHint(true) has already reported
        // true does nothing.
        if (visible == isVisibleToUser) {
            return;
        }
        isVisibleToUser = visible;
        // lazyLoad runs before the visibility callback, so loading has already started when the
        // subclass handles the first show.
        if (visible && isFirstVisible) {
            isFirstVisible = false;
            lazyLoad();
        }
        onVisibleToUserChanged(visible, invokeInResumeOrPause);
    }

    @Override
    public void onDestroyView() {
        // A new view starts hidden; the next resume reports it again.
        isVisibleToUser = false;
        dismissDialog();
        // Dropping the dialog means the next showDialog builds a fresh one on the current
        // activity.
        loadingDialog = null;
        super.onDestroyView();
    }

    /**
     * 显示加载框
     */
    public void showDialog() {
        showDialog(null);
    }

    /**
     * 显示加载框，msg 为空时显示默认文字
     */
    public void showDialog(String msg) {
        // A detached fragment or a finishing activity has no usable window, so the call is
        // ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getActivity());
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loading_dialog_layout);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        TextView text = (TextView) loadingDialog.findViewById(R.id.loading_text);
        // The text is set on every call, so a reused dialog never keeps the previous message; null
        // or "" gives the default string.
        text.setText(msg == null || msg.isEmpty() ? getString(R.string.loading_text) : msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载框
     */
    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
