/*
 * File picker over external storage: openDir replaces the shown entries with one folder's
 * subfolders and .txt/.pdf files, and resets the selection. Ticks fill selectList, and the button
 * saves those paths to LitePal through LocalDbUtils. bookLists, reloaded on resume and after
 * saving, marks which files are already imported. Tapping a folder opens it, an imported file
 * opens the reader, and any other file toggles its tick.
 */
package com.dormetro.booklibrary.ui.fragment;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormetro.booklibrary.R;
import com.dormetro.booklibrary.base.BaseFragment;
import com.dormetro.booklibrary.model.LocalBookBean;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.dormetro.booklibrary.ui.adapter.BaseFragmentAdapter;
import com.dormetro.booklibrary.ui.view.TextDetailDocumentsCell;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.LocalDbUtils;
import com.dormetro.booklibrary.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 浏览本地文档：从外部存储开始一层层打开文件夹，列出文件夹和 txt、pdf 文件；勾选的文件加入书架（LitePal），
 * 已在书架的文件点开就是阅读器。
 */
public class DirectoryFragment extends BaseFragment implements View.OnClickListener {
    private TextView sd_file_name;
    private ListView listView;
    private Button btn_add_file;
    /**
     * The starting folder; it shows no parent row, so navigation never goes above it.
     */
    private File root;
    private File dir;
    //当前文件夹的内容；不在根目录时第一行是上一级
    private final List<File> files = new ArrayList<>();
    /**
     * Files ticked in the current folder; openDir clears it, so a selection never spans folders.
     */
    private final List<File> selectList = new ArrayList<>();
    /**
     * Snapshot of imported books that storageBook matches by path.
     */
    private List<LocalBookBean> bookLists = new ArrayList<>();
    private DirAdapter adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.document_select_layout;
    }

    @Override
    public void findViewId() {
        btn_add_file = (Button) mParentView.findViewById(R.id.btn_add_file);
        btn_add_file.setOnClickListener(this);
        listView = (ListView) mParentView.findViewById(R.id.listView);
        sd_file_name = (TextView) mParentView.findViewById(R.id.sd_file_name);
        adapter = new DirAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void configViews() {
        root = Environment.getExternalStorageDirectory();
        openDir(root);
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, since imports may have changed on other pages.
        bookLists = DataSupport.findAll(LocalBookBean.class);
        adapter.notifyDataSetChanged();
    }

    private void openDir(File folder) {
        dir = folder;
        files.clear();
        selectList.clear();
        // listFiles returns null for an unreadable folder; the list then holds only the parent
        // row.
        File[] list = folder.listFiles();
        if (list != null) {
            // Files are ordered by pathname, so folders and files are mixed. The extension test is
            // case-sensitive, so "A.TXT" is not listed.
            Arrays.sort(list);
            for (File f : list) {
                if (f.isDirectory() || f.getName().endsWith(".txt") || f.getName().endsWith(".pdf")) {
                    files.add(f);
                }
            }
        }
        if (!folder.equals(root)) {
            // The parent goes in at index 0, which getView treats as the "up" row.
            files.add(0, folder.getParentFile());
        }
        sd_file_name.setText(folder.getPath());
        changgeCheckBookNum();
        adapter.notifyDataSetChanged();
    }

    public void selectAll(boolean allSelect) {
        selectList.clear();
        if (allSelect) {
            for (File f : files) {
                // Only files not already imported can be selected; folders and the parent row are
                // skipped.
                if (f.isFile() && storageBook(f) == null) {
                    selectList.add(f);
                }
            }
        }
        changgeCheckBookNum();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // With nothing ticked the button does nothing.
        if (v.getId() == R.id.btn_add_file && !selectList.isEmpty()) {
            for (File f : selectList) {
                LocalDbUtils.saveLocal(f.getPath());
            }
            Toast.makeText(getActivity().getApplicationContext(), "已加入书架" + selectList.size() + "本书", Toast.LENGTH_SHORT).show();
            // With exactly one file, findLast takes the newest LitePal row and the reader opens on
            // it; several files only show the toast.
            if (selectList.size() == 1) {
                openReader(DataSupport.findLast(LocalBookBean.class));
            }
            selectList.clear();
            // Reloading bookLists marks the saved files as stored and keeps selectAll from picking
            // them again.
            bookLists = DataSupport.findAll(LocalBookBean.class);
            changgeCheckBookNum();
            adapter.notifyDataSetChanged();
        }
    }

    private void changgeCheckBookNum() {
        btn_add_file.setText("加入书架(" + selectList.size() + ")");
    }

    private LocalBookBean storageBook(File f) {
        // Linear search by exact path; null means the file has not been imported.
        for (LocalBookBean localBookBean : bookLists) {
            if (localBookBean.getBookpath().equals(f.getPath())) {
                return localBookBean;
            }
        }
        return null;
    }

    /**
     * 打开阅读器，本地书 id 为负
     */
    private void openReader(LocalBookBean localBookBean) {
        BookDetailResponse bookDetailResponse = new BookDetailResponse();
        // Same negative-id rule as BookshelfFragment.loadShelf; for example, row 5 becomes -5.
        bookDetailResponse.setBook_id(-localBookBean.getId());
        bookDetailResponse.setBook_url(localBookBean.getBookpath());
        ActivityUtil.toReadActivity(getActivity(), bookDetailResponse);
    }

    private class DirAdapter extends BaseFragmentAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextDetailDocumentsCell cell = convertView == null ? new TextDetailDocumentsCell(getActivity()) : (TextDetailDocumentsCell) convertView;
            final File file = files.get(position);
            final LocalBookBean stored = file.isFile() ? storageBook(file) : null;
            final CheckBox checkBox = cell.getCheckBox();
            // Cleared before setChecked so a recycled cell's old listener does not fire and change
            // selectList for a different file.
            checkBox.setOnCheckedChangeListener(null);
            if (file.isDirectory()) {
                // Only row 0 outside the root is the parent; a folder at row 0 of the root shows
                // its own name.
                boolean up = !dir.equals(root) && position == 0;
                cell.setTextAndValueAndTypeAndThumb(up ? "上一级" : file.getName(), up ? file.getPath() : "文件夹", "", null, R.mipmap.folder_icon, false);
                checkBox.setVisibility(View.GONE);
            } else {
                // The size text comes from ScanningDirFragment.formatFileSize, given the byte
                // count as a string.
                String value = TimeUtil.getTime(file.lastModified()) + "\t\t大小:" + ScanningDirFragment.formatFileSize(String.valueOf(file.length()));
                cell.setTextAndValueAndTypeAndThumb(file.getName(), value, "", null, file.getName().endsWith(".txt") ? R.mipmap.txt_icon : R.mipmap.pdf_icon, stored != null);
                checkBox.setChecked(selectList.contains(file));
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Removing before adding keeps each file in the list at most once.
                        selectList.remove(file);
                        if (isChecked) {
                            selectList.add(file);
                        }
                        changgeCheckBookNum();
                    }
                });
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.isDirectory()) {
                        openDir(file);
                    } else if (stored != null) {
                        openReader(stored);
                    } else {
                        // toggle fires the listener above, so selectList and the button count
                        // follow the tap.
                        checkBox.toggle();
                    }
                }
            });
            return cell;
        }
    }
}
