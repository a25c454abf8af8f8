/*
 * Describes a book file on the device and persists it as a LitePal row, with reading position,
 * charset and last-read time. Identity is the file path: equals() and hashCode() use only
 * bookpath, so two objects for the same file compare equal whatever their other fields hold. This
 * lets sets and list lookups drop duplicates found while scanning.
 */
package com.dormetro.booklibrary.model;

import org.litepal.crud.DataSupport;

/**
 * 本地书架上的书（LitePal 表）。字段名就是列名：LocalDbUtils 按这些名字写 ContentValues，
 * 查询用 "bookpath = ?"。
 */
public class LocalBookBean extends DataSupport {

    /**
     * Stays 0 until LitePal saves the row, so an unsaved bean cannot be looked up by id.
     */
    private int id; // 主键，LitePal 保存后生成
    private String bookname; // 书名
    private String bookpath; // 文件路径
    private long begin; // 上次读到的位置
    private String charset; // 文件编码，第一次打开时检测并保存
    private int imageId; // 媒体库里的文件ID
    private String mimeType; // 文件类型
    private String size; // 文件大小（字节，文本）
    private String time; // 文件修改时间
    private boolean isStorage; // 是否已在书架
    private long last_read_time; // 最后阅读时间（秒）

    public LocalBookBean() {
    }

    /**
     * Builds an entry from a file found on the device; every other field keeps its default (0,
     * false or null) until set.
     */
    public LocalBookBean(int imageId, String bookname, String bookpath) {
        this.imageId = imageId;
        this.bookname = bookname;
        this.bookpath = bookpath;
    }

    public int getId() {
        return id;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getBookpath() {
        return bookpath;
    }

    public void setBookpath(String bookpath) {
        this.bookpath = bookpath;
    }

    public long getBegin() {
        return begin;
    }

    public String getCharset() {
        return charset;
    }

    public int getImageId() {
        return imageId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isStorage() {
        return isStorage;
    }

    public long getLast_read_time() {
        return last_read_time;
    }

    public void setLast_read_time(long last_read_time) {
        this.last_read_time = last_read_time;
    }

    /**
     * 同一路径就是同一本书：扫描文件时用它去掉重复的文件。
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses and returns false for null.
        if (!(o instanceof LocalBookBean)) {
            return false;
        }
        String path = ((LocalBookBean) o).bookpath;
        // Null-safe comparison: two beans with null paths count as equal.
        return bookpath == null ? path == null : bookpath.equals(path);
    }

    @Override
    public int hashCode() {
        // Matches equals(): hashing only the path keeps equal books in the same bucket, and a null
        // path hashes to 0.
        return bookpath == null ? 0 : bookpath.hashCode();
    }
}
