/*
 * Hosts a two-tab file picker: tab 0 holds a ScanningDirFragment with a search box, and tab 1 a
 * DirectoryFragment. On API 23 and above the tabs are built only once write access to external
 * storage is granted, either at once in checkPermission or later in onRequestPermissionsResult.
 * One checkbox drives select-all for whichever tab is showing. isCurrentCheck keeps that state per
 * tab, so switching tabs restores it. Leaving by the back key or the back image always returns
 * RESULT_OK with an empty intent.
 */
package com.dormetro.booklibrary.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.BaseActivity;
import com.dormetro.booklibrary.ui.adapter.HomePageTabAdapter;
import com.dormetro.booklibrary.ui.fragment.DirectoryFragment;
import com.dormetro.booklibrary.ui.fragment.ScanningDirFragment;
import com.dormetro.booklibrary.widget.EditTextWithDel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileChooserActivity extends BaseActivity {
    /**
     * Request code that ties the permission request to its result in onRequestPermissionsResult.
     */
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;
    private SlidingTabLayout tabLayout;
    public ViewPager viewPager;
    private List<String> titles;
    private List<Fragment> fragments;
    private TextView text_title;
    private EditTextWithDel searsh_edit;
    private ImageView mBackImageView;
    ScanningDirFragment scanningDirFragment;
    DirectoryFragment directoryFragment;
    String tabName1 = "导入文档";
    String tabName2 = "浏览本地文档";
    private CheckBox checkBox;
    /**
     * Select-all state per tab position; both keys are seeded in initData so onPageSelected never
     * reads a missing entry.
     */
    Map<Integer, Boolean> isCurrentCheck = new HashMap<>();

    @Override
    public int getLayoutResId() throws Exception {
        return R.layout.activity_filechooser;
    }

    @Override
    public void initData() throws Exception {
        text_title.setText(tabName1);
        isCurrentCheck.put(0, false);
        isCurrentCheck.put(1, false);
        // Runtime permissions exist from API 23; below that the tabs are built straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, EXTERNAL_STORAGE_REQ_CODE, tabName1 + "需要此权限，请允许");
        } else {
            initFragment();
        }
    }

    @Override
    public void findViewId() throws Exception {
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.view_pager);
        text_title = findViewById(R.id.text_title);
        searsh_edit = findViewById(R.id.searsh_edit);
        mBackImageView = findViewById(R.id.image_back);
        checkBox = findViewById(R.id.checkbox);
    }

    @Override
    public void configViews() throws Exception {
        initListener();
    }

    private void initFragment() {
        titles = new ArrayList<>();
        fragments = new ArrayList<>();

        // Titles and fragments are added in the same order, so tab 0 is the scanning list and tab
        // 1 the directory browser, matching the positions the listeners test.
        titles.add(tabName1);
        titles.add(tabName2);

        scanningDirFragment = new ScanningDirFragment();
        directoryFragment = new DirectoryFragment();

        fragments.add(scanningDirFragment);
        fragments.add(directoryFragment);
        viewPager.setAdapter(new HomePageTabAdapter(getSupportFragmentManager(), titles, fragments, 1));
        viewPager.setOffscreenPageLimit(0);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * 监听返回，自定义返回数据
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Used by both back paths, so the caller always gets RESULT_OK with no extras.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void checkPermission(Activity thisActivity,
                                   String reqPermission, int reqCode, String errorText) {
        // If access is already granted the tabs are built now; otherwise they wait for
        // onRequestPermissionsResult. When the system says a rationale should be shown, errorText
        // is toasted before the same request is made.
        if (ContextCompat.checkSelfPermission(thisActivity,
                reqPermission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity,
                    reqPermission)) {
                Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(thisActivity,
                        new String[]{reqPermission}, reqCode);
            } else {
                ActivityCompat.requestPermissions(thisActivity,
                        new String[]{reqPermission}, reqCode);
            }
        } else {
            initFragment();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQ_CODE: {
                // An empty permissions array falls back to the storage permission, so the grant
                // check below still runs.
                switch (permissions.length > 0 ? permissions[0] : Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        // Both arrays are empty if the request was interrupted, which counts as a
                        // denial. On denial the tabs are never built and the pager stays empty.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            initFragment();
                        } else {
                            // On denial only a toast is shown; the request is not repeated here.
                            Toast.makeText(this, tabName1 + "需要此权限，请允许", Toast.LENGTH_SHORT).show();
                        }
                    default:
                }
            }
        }
    }

    public void initListener() {
        searsh_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // scanningDirFragment is null until initFragment runs, so typing before the
                // permission is granted does nothing.
                if (scanningDirFragment != null) {
                    // A non-empty keyword filters the list, so select-all is cleared.
                    if (charSequence.length() > 0) {
                        checkBox.setChecked(false);
                    }
                    // The current text and its length go to the fragment on every change,
                    // including when the text becomes empty.
                    scanningDirFragment.searchFile(charSequence, charSequence.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // By now getCurrentItem is the new tab. If the stored state differs, setChecked
                // fires onCheckedChanged, which reapplies that state to the new tab's fragment.
                checkBox.setChecked(isCurrentCheck.get(position));
                checkBox.setText(isCurrentCheck.get(position) ? " 取消全选" : " 全选");
                // Tab 0 shows the search box in place of the title; tab 1 shows the title.
                if (position == 0) {
                    text_title.setVisibility(View.GONE);
                    searsh_edit.setVisibility(View.VISIBLE);
                } else {
                    text_title.setVisibility(View.VISIBLE);
                    searsh_edit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Routes select-all to the fragment of the tab in view, then records the state
                // under that tab's position.
                if (viewPager.getCurrentItem() == 0) {
                    if (scanningDirFragment != null) {
                        scanningDirFragment.selectAll(isChecked);
                    }
                } else {
                    if (directoryFragment != null) {
                        directoryFragment.selectAll(isChecked);
                    }
                }
                isCurrentCheck.put(viewPager.getCurrentItem(), isChecked);
                checkBox.setText(isChecked ? " 取消全选" : " 全选");
            }
        });
    }

    /**
     * Generic callback with one method that hands back a result of any type.
     */
    public interface FileResultCallback<T> {
        <T> void onResultCallback(T result);
    }
}
