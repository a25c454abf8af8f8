/*
 * Stores shelf books in one SQLite table keyed by book id. The shelf flag and the recommend flag
 * are kept both as columns and inside the stored JSON. Every write goes through values(), which
 * serializes the book with Gson and stamps both flags into the JSON. The copy queryShelf reads
 * back therefore carries the same state as the columns that selected it. All public methods are
 * synchronized on the instance, and each BookDb keeps one SQLiteOpenHelper.
 */
package com.dormetro.booklibrary.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dormetro.booklibrary.enumeration.BookEnum;
import com.dormetro.booklibrary.model.response.BookDetailResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架本地库：每本书一行（book_id 为主键），记着是否在书架（book_add_shelf）、是否推荐书
 * （is_recommend_book），以及书的详情（json）。值都以参数传给 SQLite。
 */
public class BookDb {
    private static final String DB_NAME = "book_shelf.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "book";
    private static final String BOOK_ID = "book_id";
    private static final String ADD_SHELF = "book_add_shelf";
    private static final String RECOMMEND = "is_recommend_book";
    private static final String DATA = "data";

    private final SQLiteOpenHelper helper;
    private final Gson gson = new Gson();

    public BookDb(Context context) {
        // The application context keeps the helper from holding on to the Activity that created
        // this object.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file does not exist yet. Both flag columns default
                // to 0 when an insert omits them.
                db.execSQL("CREATE TABLE " + TABLE + " (" + BOOK_ID + " INTEGER PRIMARY KEY, "
                        + ADD_SHELF + " INTEGER NOT NULL DEFAULT 0, "
                        + RECOMMEND + " INTEGER NOT NULL DEFAULT 0, "
                        + DATA + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 查本地书架上的书，没有返回 null
     */
    public synchronized BookDetailResponse queryBook(int bookId) {
        // The column order here sets the indexes used below: 0 is the JSON and 1 is the shelf
        // flag.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{DATA, ADD_SHELF},
                BOOK_ID + " = ?", new String[]{String.valueOf(bookId)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            BookDetailResponse book = gson.fromJson(cursor.getString(0), BookDetailResponse.class);
            // Gson returns null for empty or null text, so such a row reads as not found.
            if (book == null) {
                return null;
            }
            // The column value replaces the flag parsed from the JSON, so the returned book
            // follows the column.
            book.setBook_add_shelf(cursor.getInt(1));
            return book;
        } finally {
            cursor.close();
        }
    }

    /**
     * 书架上的书（book_add_shelf 为 1），先加的在前
     */
    public synchronized List<BookDetailResponse> queryShelf() {
        List<BookDetailResponse> books = new ArrayList<>();
        // book_id is an INTEGER PRIMARY KEY, which makes it the table's rowid. This therefore
        // sorts by ascending book id: books 7 and 3 come back as 3, 7 in either insert order.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{DATA}, ADD_SHELF + " = ?",
                new String[]{String.valueOf(BookEnum.ADD_SHELF.getValue())}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                books.add(gson.fromJson(cursor.getString(0), BookDetailResponse.class));
            }
        } finally {
            cursor.close();
        }
        return books;
    }

    /**
     * 加入本地书架。ADD_SHELF：用户自己加入的书，在书架上且不是推荐书；其他按书自己的状态存（推荐书）
     */
    public synchronized long insert(BookDetailResponse book, BookEnum bookEnum) {
        // With ADD_SHELF, the row is stored on the shelf and marked MY_BOOK whatever the book's
        // own fields say. With any other enum, both flags are copied from the book unchanged.
        int addShelf = bookEnum == BookEnum.ADD_SHELF ? BookEnum.ADD_SHELF.getValue() : book.getBook_add_shelf();
        int recommend = bookEnum == BookEnum.ADD_SHELF ? BookEnum.MY_BOOK.getValue() : book.getIs_recommend_book();
        ContentValues values = values(book, addShelf, recommend);
        values.put(BOOK_ID, book.getBook_id());
        // CONFLICT_REPLACE turns this into an upsert: a row with the same book_id is replaced
        // whole. The return value is the row id, which equals book_id, or -1 on failure.
        return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 更新书架状态和详情，addShelf 1 在书架 0 移出；用户加入的书不再算推荐书
     */
    public synchronized int update(BookDetailResponse book, int addShelf) {
        // Only putting a book on the shelf forces MY_BOOK; removing it keeps the book's own
        // recommend flag. Returns the number of rows changed, which is 0 if the book was never
        // inserted.
        int recommend = addShelf == BookEnum.ADD_SHELF.getValue() ? BookEnum.MY_BOOK.getValue() : book.getIs_recommend_book();
        return helper.getWritableDatabase().update(TABLE, values(book, addShelf, recommend),
                BOOK_ID + " = ?", new String[]{String.valueOf(book.getBook_id())});
    }

    /**
     * 删除推荐书（用户自己加了书以后，推荐给新用户的书就不留在书架上）
     */
    public synchronized int deleteRecommendBook() {
        // Deletes every row whose recommend column differs from MY_BOOK's value, on the shelf or
        // not, and returns how many rows went.
        return helper.getWritableDatabase().delete(TABLE, RECOMMEND + " != ?",
                new String[]{String.valueOf(BookEnum.MY_BOOK.getValue())});
    }

    private ContentValues values(BookDetailResponse book, int addShelf, int recommend) {
        // 详情按 json 存，状态同时写进 json，读出来就是同一个状态
        JsonObject json = gson.toJsonTree(book).getAsJsonObject();
        json.addProperty(ADD_SHELF, addShelf);
        json.addProperty(RECOMMEND, recommend);
        ContentValues values = new ContentValues();
        values.put(ADD_SHELF, addShelf);
        values.put(RECOMMEND, recommend);
        values.put(DATA, json.toString());
        return values;
    }
}
