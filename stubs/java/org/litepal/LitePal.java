// Stand-in for LitePal (org.litepal.LitePal): the init that opens the database DataSupport stores into.
// Written from the DataSupport callers in this project (LocalDbUtils, BookUtil, ScanningDirFragment).
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Call initialize(context) once when the application starts (Application.onCreate). The tables
 * are made by DataSupport the first time each model class is used.
 */
public class LitePal {
    /**
     * The file name and version 1 are fixed here. LitePal takes the database name, version and
     * mapped classes from assets/litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == sContext) {
            return;
        }
        // A new application (a new process, or a new test) gets its own database file.
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sContext = app;
    }

    /** The database DataSupport works on. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(context) must be called before DataSupport is used");
        }
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(sContext, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
