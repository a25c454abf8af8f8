/*
 * Book store page whose adapter holds and loads the sections for the reader's preference. lazyLoad
 * triggers the first load, and an UpdateSexEnum event rebuilds the adapter with the new preference
 * and loads again. Its entry views start the search, category, finished, monthly and task screens.
 * It stays registered on EventBus from onCreate to onDestroy.
 */
package com.dormetro.booklibrary.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.BaseFragment;
import com.dormetro.booklibrary.enumeration.UpdateSexEnum;
import com.dormetro.booklibrary.ui.activity.ClassificationActivity;
import com.dormetro.booklibrary.ui.activity.FinishBookActivity;
import com.dormetro.booklibrary.ui.adapter.NewBookStoreAdapter;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.AppUtil;

import de.greenrobot.event.EventBus;

/**
 * 书城（首页第 1 页）：搜索框，分类、完结、包月、任务入口，和按阅读偏好加载的各栏目。第一次可见时加载，
 * 阅读偏好改了（UpdateSexEnum）重新加载。
 */
public class NewBookStoreFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private NewBookStoreAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so the registration lasts across view
        // rebuilds.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(UpdateSexEnum updateSexEnum) {
        // A new adapter is needed because the preference is passed to its constructor; reusing
        // configViews also rebinds it to the RecyclerView.
        configViews();
        adapter.load();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.new_book_store_layout;
    }

    @Override
    public void findViewId() {
        recyclerView = (RecyclerView) mParentView.findViewById(R.id.store_list);
        mParentView.findViewById(R.id.store_search).setOnClickListener(this);
        mParentView.findViewById(R.id.store_classify).setOnClickListener(this);
        mParentView.findViewById(R.id.store_finish).setOnClickListener(this);
        mParentView.findViewById(R.id.store_monthly).setOnClickListener(this);
        mParentView.findViewById(R.id.store_task).setOnClickListener(this);
    }

    @Override
    public void configViews() {
        // The preference is read only here, so a later change takes effect only through the event
        // handler.
        adapter = new NewBookStoreAdapter(getActivity(), AppUtil.getSex(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void lazyLoad() {
        adapter.load();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.store_search) {
            ActivityUtil.toSearchActivity(getActivity());
        } else if (id == R.id.store_classify) {
            // The category screen receives the current preference under the "sex" extra.
            startActivity(new Intent(getActivity(), ClassificationActivity.class).putExtra("sex", AppUtil.getSex(getActivity())));
        } else if (id == R.id.store_finish) {
            startActivity(new Intent(getActivity(), FinishBookActivity.class));
        } else if (id == R.id.store_monthly) {
            // These two screens are named by class string, so they are resolved when the intent
            // starts rather than at compile time.
            startActivity(new Intent().setClassName(getActivity(), "com.dormetro.booklibrary.ui.activity.MonthlyPackageActivity"));
        } else if (id == R.id.store_task) {
            startActivity(new Intent().setClassName(getActivity(), "com.dormetro.booklibrary.ui.activity.FineTaskActivity"));
        }
    }
}
