/*
 * Keeps LitePal's LocalBookBean rows in step with the local bookshelf. saveLocal inserts a row for
 * a file path, queryAndUpdate bumps the last-read time of a row matched by path, updata writes the
 * stored columns back by id, and delete removes by id. Inserts and bumps post
 * UpdaterShelfEnum.UPDATE_SHELF on the default EventBus so listeners can reload; updata and delete
 * post nothing.
 */
package com.dormetro.booklibrary.util;

import android.content.ContentValues;
import android.text.TextUtils;

import com.dormetro.booklibrary.enumeration.UpdaterShelfEnum;
import com.dormetro.booklibrary.model.LocalBookBean;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 更新本地书架的数据
 */
public class LocalDbUtils {

    /**
     * Writes every listed column whether changed or not, matched by getId(); an id with no row
     * updates nothing.
     */
    public static void updata(LocalBookBean localBookBean) {
        if (localBookBean != null) {
            ContentValues values = new ContentValues();
            values.put("bookname", localBookBean.getBookname());
            values.put("bookpath", localBookBean.getBookpath());
            values.put("begin", localBookBean.getBegin());
            values.put("charset", localBookBean.getCharset());
            values.put("imageId", localBookBean.getImageId());
            values.put("mimeType", localBookBean.getMimeType());
            values.put("size", localBookBean.getSize());
            values.put("time", localBookBean.getTime());
            values.put("isStorage", localBookBean.isStorage());
            values.put("last_read_time", localBookBean.getLast_read_time());
            DataSupport.update(LocalBookBean.class, values, localBookBean.getId());
        }
    }

    public static void delete(long id) {
        DataSupport.delete(LocalBookBean.class, id);
    }

    /**
     * 查看此书在本地书架中是否存在，存在则更新最后阅读时间
     *
     * @param bookId
     * @param bookUrl
     */
    public static boolean queryAndUpdate(long bookId, String bookUrl) {
        // bookId is only tested for being non-zero (0 returns false without a query); matching
        // goes by bookUrl against bookpath, and with several matches only the first is updated.
        if (bookId != 0) {
            List<LocalBookBean> localBooks = DataSupport.where("bookpath=?", bookUrl).find(LocalBookBean.class);
            if (localBooks != null && localBooks.size() > 0) {
                LocalBookBean localBookBean = localBooks.get(0);
                // Stored in seconds since the epoch, as in saveLocal.
                localBookBean.setLast_read_time(System.currentTimeMillis() / 1000);
                updata(localBookBean);
                EventBus.getDefault().post(UpdaterShelfEnum.UPDATE_SHELF);
                return true;
            }
        }
        return false;
    }


    public static void saveLocal(String path) {
        // A null or empty path saves nothing and posts no event; the path is not checked for
        // duplicates, so saving it twice inserts two rows.
        if (!TextUtils.isEmpty(path)) {
            LocalBookBean localBookBean = new LocalBookBean();
            localBookBean.setBookpath(path);
            localBookBean.setBookname(FileUtils.getFileName(path));
            localBookBean.setLast_read_time(System.currentTimeMillis() / 1000);
            localBookBean.save();
            EventBus.getDefault().post(UpdaterShelfEnum.UPDATE_SHELF);
        }

    }
}
