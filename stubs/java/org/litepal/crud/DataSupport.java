// Stand-in for LitePal (org.litepal.crud.DataSupport), written from its callers in this project
// (LocalDbUtils, BookUtil, ScanningDirFragment; model.LocalBookBean extends it). Storage is Android SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Base class of a stored model. Each model class has one table, named after the class in lower
 * case, with an "id" INTEGER PRIMARY KEY column and one column per non-static, non-transient field
 * of a simple type (numbers, boolean as 0/1, char, String). A field named id holds the row id.
 * Values always go to SQLite as bound parameters.
 */
public class DataSupport {
    private static final String TAG = "DataSupport";
    private static final String ID = "id";

    private static final Map<Class<?>, Table> sTables = new HashMap<>();
    private static SQLiteDatabase sTablesDb;

    // The row id, for model classes that have no id field of their own.
    private long baseObjId;

    /** Inserts this object, or updates its row when it was saved before. False when it fails. */
    public boolean save() {
        synchronized (DataSupport.class) {
            try {
                saveThrows(LitePal.getDatabase());
                return true;
            } catch (Exception e) {
                Log.e(TAG, "save failed", e);
                return false;
            }
        }
    }

    private void saveThrows(SQLiteDatabase db) throws IllegalAccessException {
        Table table = table(db, getClass());
        ContentValues values = table.toValues(this);
        long id = table.getId(this);
        if (id > 0 && db.update(table.name, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
            return;
        }
        long rowId = db.insertOrThrow(table.name, null, values);
        table.setId(this, rowId);
    }

    /** Saves all of them in one transaction: all are stored, or none and the error is thrown. */
    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                ((DataSupport) model).saveThrows(db);
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    /** Writes values (column name to value) into the row with the given id; returns the rows changed. */
    public static synchronized int update(Class<?> modelClass, ContentValues values, long id) {
        if (values == null || values.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = LitePal.getDatabase();
        Table table = table(db, modelClass);
        return db.update(table.name, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes the row with the given id; returns the rows deleted. */
    public static synchronized int delete(Class<?> modelClass, long id) {
        SQLiteDatabase db = LitePal.getDatabase();
        Table table = table(db, modelClass);
        return db.delete(table.name, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Every row of the class's table, in id order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, "id ASC", null);
    }

    /** The row saved last (highest id), or null when the table is empty. */
    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** conditions[0] is the where clause with ? marks, the rest are its arguments. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String where, String[] args,
                                           String orderBy, String limit) {
        SQLiteDatabase db = LitePal.getDatabase();
        Table table = table(db, modelClass);
        List<T> result = new ArrayList<>();
        Cursor cursor = db.query(table.name, null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(table.fromCursor(modelClass, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    // The table of a model class, made (and given any new columns) the first time it is used on db.
    private static Table table(SQLiteDatabase db, Class<?> modelClass) {
        if (db != sTablesDb) {
            sTables.clear();
            sTablesDb = db;
        }
        Table table = sTables.get(modelClass);
        if (table == null) {
            table = new Table(modelClass);
            // Here a table is made, and given columns for new fields, the first time its class is
            // used on a database. LitePal makes the tables of the classes in litepal.xml when the
            // database is created, and changes them only when the version there goes up.
            table.create(db);
            sTables.put(modelClass, table);
        }
        return table;
    }

    private static class Table {
        final String name;
        final List<Field> columns = new ArrayList<>();
        Field idField;

        Table(Class<?> modelClass) {
            name = modelClass.getSimpleName().toLowerCase(Locale.US);
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    if (f.getName().equalsIgnoreCase(ID) && isWholeNumber(f.getType())) {
                        idField = f;
                    } else {
                        columns.add(f);
                    }
                }
            }
        }

        void create(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns) {
                sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(")").toString());
            // Columns for fields added since the table was made.
            Set<String> existing = new HashSet<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + name + ")", null);
            try {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndex("name")).toLowerCase(Locale.US));
                }
            } finally {
                c.close();
            }
            for (Field f : columns) {
                if (!existing.contains(f.getName().toLowerCase(Locale.US))) {
                    db.execSQL("ALTER TABLE " + name + " ADD COLUMN \"" + f.getName() + "\" " + sqlType(f.getType()));
                }
            }
        }

        ContentValues toValues(Object model) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (Field f : columns) {
                Object v = f.get(model);
                String key = f.getName();
                if (v == null) {
                    values.putNull(key);
                } else if (v instanceof Boolean) {
                    values.put(key, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Character) {
                    values.put(key, String.valueOf(v));
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(key, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(key, ((Number) v).longValue());
                } else {
                    values.put(key, (String) v);
                }
            }
            return values;
        }

        long getId(DataSupport model) throws IllegalAccessException {
            if (idField != null) {
                Object v = idField.get(model);
                return v == null ? 0 : ((Number) v).longValue();
            }
            return model.baseObjId;
        }

        void setId(Object model, long id) throws IllegalAccessException {
            if (model instanceof DataSupport) {
                ((DataSupport) model).baseObjId = id;
            }
            if (idField != null) {
                Class<?> t = idField.getType();
                if (t == int.class || t == Integer.class) {
                    idField.set(model, (int) id);
                } else if (t == short.class || t == Short.class) {
                    idField.set(model, (short) id);
                } else if (t == byte.class || t == Byte.class) {
                    idField.set(model, (byte) id);
                } else {
                    idField.set(model, id);
                }
            }
        }

        <T> T fromCursor(Class<T> modelClass, Cursor cursor) throws ReflectiveOperationException {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            setId(model, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
            for (Field f : columns) {
                int index = cursor.getColumnIndex(f.getName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(model, cursor.getString(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, cursor.getInt(index) != 0);
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    f.set(model, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    f.set(model, (byte) cursor.getInt(index));
                } else if (t == float.class || t == Float.class) {
                    f.set(model, cursor.getFloat(index));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, cursor.getDouble(index));
                } else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(index);
                    if (s != null && s.length() > 0) {
                        f.set(model, s.charAt(0));
                    }
                }
            }
            return model;
        }

        private static boolean isWholeNumber(Class<?> t) {
            return t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == byte.class || t == Byte.class;
        }

        private static String sqlType(Class<?> t) {
            if (isWholeNumber(t) || t == boolean.class || t == Boolean.class) {
                return "INTEGER";
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            if (t == String.class || t == char.class || t == Character.class) {
                return "TEXT";
            }
            // Fields of any other type get no column here and are neither saved nor read back.
            // That includes java.util.Date and fields that refer to other DataSupport models,
            // which LitePal stores as a number and as associations.
            return null;
        }
    }
}
