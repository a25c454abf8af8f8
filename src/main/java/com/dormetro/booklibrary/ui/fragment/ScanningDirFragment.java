/*
 * Scans the device's media store for PDF and text files, shows them as a checkable list, and saves
 * the chosen ones to the LitePal database as books. DocScannerTask runs two media store queries on
 * a single worker thread and keeps only .pdf or .txt paths of at least 10 KB. It hands the list
 * back through onResultCallback, which fills listData and allList. Row positions in listData key
 * checkMap, and selectList holds the books the add button will save. bookLists mirrors the books
 * already in the database and decides whether a row toggles selection or opens the reader. The
 * views and adapter from findViewId must exist before the scan result, onResume or a search
 * arrives.
 */
package com.dormetro.booklibrary.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import com.dormetro.booklibrary.ui.activity.FileChooserActivity;
import com.dormetro.booklibrary.ui.adapter.BaseFragmentAdapter;
import com.dormetro.booklibrary.ui.view.TextDetailDocumentsCell;
import com.dormetro.booklibrary.util.ActivityUtil;
import com.dormetro.booklibrary.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.crud.DataSupport;

/**
 * 扫描设备中的PDF和txt文件
 */
public class ScanningDirFragment extends BaseFragment implements View.OnClickListener, FileChooserActivity.FileResultCallback<LocalBookBean> {
    private TextView sd_file_name;
    private ListView listView;
    private Button btn_add_file;
    /**
     * Keys are row positions in listData, not books; a missing key is read as unchecked by the
     * adapter.
     */
    private Map<Integer, Boolean> checkMap = new HashMap<>();
    private ListAdapter listAdapter;
    /**
     * Books already stored in the database, reloaded in onResume and after a successful save;
     * isStorage and selectAll compare paths against it.
     */
    private List<LocalBookBean> bookLists;
    /**
     * Rows the adapter shows: either the whole scan result or the current search hits.
     */
    private List<LocalBookBean> listData = new ArrayList<>();
    /**
     * Books the add button will save; its size is shown on the button by changgeCheckBookNum.
     */
    private List<LocalBookBean> selectList = new ArrayList<>();
    private List<LocalBookBean> serchList = new ArrayList<>();
    /**
     * Full scan result that searches filter from; replaced by the list delivered in
     * onResultCallback.
     */
    private List<LocalBookBean> allList = new ArrayList<>();


    @Override
    public int getLayoutResId() {
        return R.layout.document_select_layout;
    }

    @Override
    public void configViews() {
        // The dialog is dismissed in onResultCallback when the scan finishes.
        showDialog("正在扫描文件");
        // The fragment is its own callback, so onPostExecute hands the result back on the main
        // thread.
        new DocScannerTask(getActivity(), this).execute();
    }

    @Override
    public void findViewId() {
        btn_add_file = (Button) mParentView.findViewById(R.id.btn_add_file);
        btn_add_file.setOnClickListener(this);
        listView = (ListView) mParentView.findViewById(R.id.listView);
        sd_file_name = (TextView) mParentView.findViewById(R.id.sd_file_name);
        listAdapter = new ListAdapter(getActivity());
        listView.setAdapter(listAdapter);
    }

    /**
     * 模糊搜索书本
     *
     * @param s      搜索关键字
     * @param length 关键字长度，为0时恢复全部列表
     */
    public void searchFile(CharSequence s, int length) {
        if (length > 0) {
            // checkMap positions refer to the rows shown before, so a new keyword resets the
            // selection too.
            selectList.clear();
            checkMap.clear();
            serchList.clear();
            // Matching is a case-sensitive substring test on the title: keyword "ook" matches
            // "Notebook", but "Note" does not match "notebook".
            for (LocalBookBean bookBean : allList) {
                if (bookBean.getBookname().contains(s)) {
                    serchList.add(bookBean);
                }
            }
            listData.clear();
            listData.addAll(serchList);
            listAdapter.notifyDataSetChanged();
            sd_file_name.setText("搜索到" + serchList.size() + "个文件");
            changgeCheckBookNum();
        } else {
            selectList.clear();
            checkMap.clear();
            listData.clear();
            listData.addAll(allList);
            listAdapter.notifyDataSetChanged();
            sd_file_name.setText("扫描到" + allList.size() + "个文件");
            changgeCheckBookNum();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading here lets rows show books stored while the fragment was away, because getView
        // asks isStorage on each bind.
        bookLists = DataSupport.findAll(LocalBookBean.class);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_file) {
            // The live selectList object is passed, and the save task clears it only after a
            // successful save.
            new SaveBookToSqlLiteTask().execute(selectList);
        }
    }


    @Override
    public <T> void onResultCallback(T result) {
        dismissDialog();
        // Only the result of DocScannerTask arrives here; a null or empty result leaves the label
        // and the list unchanged.
        List<LocalBookBean> list = (List<LocalBookBean>) result;
        if (list != null && list.size() > 0) {
            sd_file_name.setText("扫描到" + list.size() + "个文件");
            // listData is appended to rather than replaced, and allList now refers to the task's
            // own list object.
            listData.addAll(list);
            allList = list;
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * With true, every shown row is selected except rows whose path is already in bookLists, which
     * are marked false. With false, everything is cleared. Example: three rows with row 1 already
     * stored gives selectList rows 0 and 2, checkMap {0:true, 1:false, 2:true}, and the button
     * reads 加入书架(2).
     */
    public void selectAll(boolean allSelect) {
        selectList.clear();
        checkMap.clear();
        if (allSelect) {
            selectList.addAll(listData);
            for (int i = 0; i < listData.size(); i++) {
                if (bookLists != null && bookLists.size() > 0) {
                    // Each mismatch writes true, and a match overwrites it with false and stops,
                    // so the final value depends only on whether any stored path matches.
                    for (LocalBookBean localBookBean : bookLists) {
                        if (localBookBean.getBookpath().equals(listData.get(i).getBookpath())) {
                            selectList.remove(listData.get(i));
                            checkMap.put(i, false);
                            break;
                        } else {
                            checkMap.put(i, true);
                        }
                    }
                } else {
                    checkMap.put(i, true);
                }
            }
        }
        changgeCheckBookNum();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 改变添加书本的数量、状态
     */
    private void changgeCheckBookNum() {
        btn_add_file.setText("加入书架(" + selectList.size() + ")");
    }

    /**
     * Runs the media store queries off the main thread and delivers the filtered list to the
     * callback in onPostExecute.
     */
    public class DocScannerTask extends AsyncTask<Void, Void, List<LocalBookBean>> {
        List<Runnable> queries = new ArrayList<>();
        final String[] DOC_PROJECTION = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.TITLE};

        final String[] projection = DOC_PROJECTION;
        /**
         * These are not query arguments. They are the suffixes that contains checks on every path,
         * so only paths ending in .pdf or .txt are kept, whichever query returned them.
         */
        String[] selectionArgs = {".pdf", ".txt"};
        List<Cursor> list = new ArrayList<>();

        private FileChooserActivity.FileResultCallback<LocalBookBean> resultCallback;
        private final Context context;

        public DocScannerTask(Context context, FileChooserActivity.FileResultCallback<LocalBookBean> callBack) {
            this.context = context;
            this.resultCallback = callBack;
        }

        @Override
        protected List<LocalBookBean> doInBackground(Void[] params) {
            final ArrayList<LocalBookBean> documents = new ArrayList<>();

            // Builds one query runnable for type 0 and one for type 1, both adding into the shared
            // documents list.
            for (int i = 0; i < 2; i++) {
                final int type = i;
                Runnable query = new Runnable() {
                    @Override
                    public void run() {
                        documents.addAll(getAllFiles(type));
                    }
                };
                queries.add(query);
            }
            // With a single thread the two queries run one after the other, so their addAll calls
            // on the shared list never overlap.
            ExecutorService singleThreadPool = Executors.newFixedThreadPool(1);
            for (Runnable runnable : queries) {
                singleThreadPool.execute(runnable);
            }
            singleThreadPool.shutdown();
            // Spins until both queued queries have finished, so documents is complete when it is
            // returned.
            while (true) {
                if (singleThreadPool.isTerminated()) {
                    break;
                }
            }
            return documents;
        }

        /**
         * type picks the table and filter: 0 matches by MIME type, 1 by path pattern on _data, 2
         * uses the video table and 3 the audio table. Results are ordered newest added first.
         */
        private ArrayList<LocalBookBean> getAllFiles(int type) {
            Cursor cursor = null;
            String SELECTION = null;
            String[] SELECTION_ARGS = null;
            Uri queryUri = MediaStore.Files.getContentUri("external");
            if (type == 0) {
                SELECTION = MediaStore.Files.FileColumns.MIME_TYPE + " = ?" +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                        " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? ";
                SELECTION_ARGS = new String[]{"text/html", "application/msword", "application/pdf", "text/plain"};
            } else if (type == 1) {
                SELECTION = "(_data LIKE '%.xls' or _data LIKE '%.docx' or _data LIKE '%.apk' or _data LIKE '%.xlsx' or _data LIKE '%.rar')";
                SELECTION_ARGS = null;
            } else if (type == 2) {
                queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                SELECTION = "mime_type = ?";
                SELECTION_ARGS = new String[]{"video/mp4"};//视频格式
            } else if (type == 3) {
                queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                SELECTION = "mime_type = ? or mime_type = ?";
                SELECTION_ARGS = new String[]{"audio/mpeg", "audio/ogg"};//音频格式
            }
            ArrayList<LocalBookBean> documents = new ArrayList<>();
            cursor = context.getContentResolver().query(queryUri,
                    projection,
                    SELECTION,
                    SELECTION_ARGS,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            // A null cursor yields an empty list, and finally closes the cursor even if reading a
            // row throws.
            if (cursor != null) {
                try {
                    documents = getDocumentFromCursor(cursor);
                } finally {
                    cursor.close();
                }
            }
            return documents;
        }

        @Override
        protected void onPostExecute(List<LocalBookBean> result) {
            super.onPostExecute(result);
            if (resultCallback != null) {
                resultCallback.onResultCallback(result);
            }
        }

        /**
         * Reads id, path and title per row, then keeps a row only if its path has an accepted
         * suffix and its size is at least 10 KB. Example: an 8000-byte .txt is dropped, while a
         * 20480-byte .pdf is kept.
         */
        private ArrayList<LocalBookBean> getDocumentFromCursor(Cursor cursor) {
            ArrayList<LocalBookBean> documents = new ArrayList<>();
            while (cursor.moveToNext()) {
                int fileId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                String bookname = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));

                if (filePath != null && contains(selectionArgs, filePath)) {
                    LocalBookBean document = new LocalBookBean(fileId, bookname, filePath);
                    document.setTime(TimeUtil.getTime(new File(filePath).lastModified()));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                    // A null or empty MIME type is stored as an empty string so later reads get a
                    // value.
                    if (mimeType == null || TextUtils.isEmpty(mimeType)) {
                        document.setMimeType("");
                    } else {
                        document.setMimeType(mimeType);
                    }
                    //文件大小
                    String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                    document.setSize(size);

                    //只保存大于10kb的文件
                    if (size != null && Long.parseLong(size) >= 10 * 1024) {
                        // Duplicates are checked with LocalBookBean.equals, and only within this
                        // one cursor's list.
                        if (!documents.contains(document)) {
                            documents.add(document);
                        }
                    }
                }
            }
            return documents;
        }

        /**
         * Returns true at the first suffix the path ends with. The test is case-sensitive, so
         * "A.PDF" does not match ".pdf".
         */
        boolean contains(String[] suffixes, String targetValue) {
            boolean contains = false;
            for (String s : suffixes) {
                if (targetValue.endsWith(s)) {
                    contains = true;
                    break;
                }
            }
            return contains;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // listview的适配器
    ///////////////////////////////////////////////////////////////////////////
    private class ListAdapter extends BaseFragmentAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int pos) {
            // Rows with a non-empty title are type 0 and others type 1; both types use the same
            // cell class.
            return listData.get(pos).getBookname().length() > 0 ? 0 : 1;
        }

        @Override
        public android.view.View getView(final int position, android.view.View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells are reused, so every field and the checkbox state are set again
                // below for this position.
                convertView = new TextDetailDocumentsCell(mContext);
            }
            TextDetailDocumentsCell textDetailCell = (TextDetailDocumentsCell) convertView;
            final LocalBookBean item = listData.get(position);
            // Decides the click behaviour: a book already on the shelf opens the reader instead of
            // toggling selection.
            final boolean isStorage = isStorage(item.getBookpath());
            if (item.getBookpath().endsWith(".txt")) {
                ((TextDetailDocumentsCell) convertView).setTextAndValueAndTypeAndThumb(item.getBookname() + ".txt", item.getTime() + "\t\t大小:" + formatFileSize(item.getSize()), item.getMimeType(), null, R.mipmap.txt_icon, isStorage);
            } else {
                ((TextDetailDocumentsCell) convertView).setTextAndValueAndTypeAndThumb(item.getBookname() + ".pdf", item.getTime() + "\t\t大小:" + formatFileSize(item.getSize()), item.getMimeType(), null, R.mipmap.pdf_icon, isStorage);
            }

            final CheckBox checkBox = textDetailCell.getCheckBox();
            // The old listener is dropped first so that restoring a recycled cell's state does not
            // fire the previous row's listener and change checkMap or selectList.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkMap.get(position) != null ? checkMap.get(position) : false);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        // This guard stops a second add when the box is checked for a row already
                        // stored as true, such as when the row click below calls setChecked.
                        if (checkMap.get(position) == null || (checkMap.get(position) != null && !checkMap.get(position))) {
                            checkMap.put(position, isChecked);
                            selectList.add(item);
                        }
                    } else {
                        // Unchecking removes the key, which the adapter reads the same as false.
                        checkMap.remove(position);
                        selectList.remove(item);
                    }
                    changgeCheckBookNum();
                }
            });
            textDetailCell.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    // Clicking a row not yet stored toggles its entry in checkMap and selectList.
                    // The setChecked call then fires the checkbox listener, which finds the value
                    // already set and changes nothing more.
                    if (false == isStorage) {
                        if (checkMap.get(position) != null && checkMap.get(position)) {
                            checkMap.put(position, false);
                            selectList.remove(item);
                        } else {
                            checkMap.put(position, true);
                            selectList.add(item);
                        }
                        checkBox.setChecked(checkMap.get(position));
                        changgeCheckBookNum();
                    } else {
                        // Id 0 makes openReader build a negative id from the clock rather than
                        // using a database id.
                        openReader(0, item.getBookpath());
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 将选中的书本保存到数据库中，已存在的书本视为重复
     */
    private class SaveBookToSqlLiteTask extends AsyncTask<List<LocalBookBean>, Void, Integer> {
        private static final int SUCCESS = 1;//添加成功
        private static final int REPEAT = 2;//书本重复了
        private static final int FAIL = 0;//失败了

        /**
         * The first selected book found already stored; its name goes into the REPEAT toast.
         */
        private LocalBookBean repeatBook;

        @Override
        protected Integer doInBackground(List<LocalBookBean>[] params) {
            List<LocalBookBean> books = params[0];
            // Every book is checked before any is saved, so one stored path aborts the whole batch
            // with REPEAT and nothing is written. An empty selection goes straight to saveAll.
            for (LocalBookBean localBookBean : books) {
                List<LocalBookBean> stored = DataSupport.where("bookpath = ?", localBookBean.getBookpath())
                        .find(LocalBookBean.class);
                if (stored.size() > 0) {
                    repeatBook = localBookBean;
                    return REPEAT;
                }
            }
            try {
                // Any exception from the batch save is reported as FAIL.
                DataSupport.saveAll(books);
                return SUCCESS;//添加成功
            } catch (Exception e) {
                e.printStackTrace();
                return FAIL;//失败了
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            String msg = "";
            switch (result) {
                case SUCCESS:
                    // When exactly one book was added, the last stored row is taken to be that
                    // book and opened with its database id.
                    if (selectList.size() == 1) {
                        LocalBookBean localBookBean = DataSupport.findLast(LocalBookBean.class);
                        openReader(localBookBean.getId(), localBookBean.getBookpath());
                    }
                    msg = "导入书本成功";
                    selectList.clear();
                    checkMap.clear();
                    // Reloading marks the new books as stored, so their rows now open the reader
                    // when clicked.
                    bookLists = DataSupport.findAll(LocalBookBean.class);
                    listAdapter.notifyDataSetChanged();
                    changgeCheckBookNum();
                    break;
                case REPEAT:
                    msg = "书本" + repeatBook.getBookname() + "重复了";
                    break;
                case FAIL:
                    msg = "由于一些原因添加书本失败";
                    break;
            }
            Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Steps by powers of 1024 with one decimal place: 500 gives "500 B", 1536 gives "1.5 KB",
     * 5242880 gives "5.0 MB". A null or non-numeric string makes parseLong throw.
     */
    public static String formatFileSize(String strSize) {
        Long size = Long.parseLong(strSize);
        if (size < 1024) {
            return String.format("%d B", size);
        } else if (size < 1024 * 1024) {
            return String.format("%.1f KB", (float) size / 1024);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.1f MB", (float) size / 1024 / 1024);
        } else {
            return String.format("%.1f GB", (float) size / 1024 / 1024 / 1024);
        }
    }


    /**
     * 判断此文件是否存在书架中
     *
     * @param bookPath
     * @return
     */
    private boolean isStorage(String bookPath) {
        // A linear scan of bookLists by exact path; a null list counts as not stored.
        boolean result = false;
        if (bookLists != null) {
            for (LocalBookBean localBookBean : bookLists) {
                if (localBookBean.getBookpath().equals(bookPath)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 打开阅读器,id小于0
     *
     * @param bookId
     * @param bookPath
     */
    public void openReader(int bookId, String bookPath) {
        BookDetailResponse bookDetailResponse = new BookDetailResponse();
        // Book id 42 becomes -42. Id 0 uses the low 32 bits of the current milliseconds with the
        // sign bit set, so the id is always negative.
        bookDetailResponse.setBook_id(bookId != 0 ? -bookId : (int) System.currentTimeMillis() | Integer.MIN_VALUE);//使用负值开头
        // The reader receives the local file path as the book URL.
        bookDetailResponse.setBook_url(bookPath);
        ActivityUtil.toReadActivity(getActivity(), bookDetailResponse);
    }


}
