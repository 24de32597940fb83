// Stand-in for AHibernate's BaseDaoImpl (not the real library): a small SQLite mapper that
// stores the @Column fields of T in T's @Table, with values passed as parameters.
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.dao.BaseDao;
import com.tgb.lk.ahibernate.util.MyDBHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class BaseDaoImpl<T> implements BaseDao<T> {
    private final SQLiteOpenHelper helper;
    private Class<T> clazz;
    private String table;
    private List<Field> fields;
    private String idColumn = "id";

    public BaseDaoImpl(SQLiteOpenHelper helper, Class<T> clazz) {
        this.helper = helper;
        map(clazz);
    }

    /** T is taken from the subclass's generic superclass, as in {@code extends BaseDaoImpl<Bean>}. */
    @SuppressWarnings("unchecked")
    public BaseDaoImpl(SQLiteOpenHelper helper) {
        this.helper = helper;
        map((Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }

    private void map(Class<T> clazz) {
        this.clazz = clazz;
        table = MyDBHelper.tableName(clazz);
        fields = MyDBHelper.columns(clazz);
        for (Field f : fields) {
            if (MyDBHelper.isId(f)) {
                idColumn = MyDBHelper.columnName(f);
            }
        }
    }

    @Override
    public List<T> find() {
        return rawQuery("SELECT * FROM " + table, null);
    }

    @Override
    public List<T> rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = db().rawQuery(sql, selectionArgs);
        try {
            List<T> list = new ArrayList<T>();
            while (cursor.moveToNext()) {
                T entity = clazz.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(MyDBHelper.columnName(f));
                    if (i >= 0 && !cursor.isNull(i)) {
                        f.set(entity, read(cursor, i, f.getType()));
                    }
                }
                list.add(entity);
            }
            return list;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }

    @Override
    public T get(Integer id) {
        List<T> list = rawQuery("SELECT * FROM " + table + " WHERE " + idColumn + " = ?",
                new String[] {String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public void insert(T entity, boolean autoIncrement) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields) {
                Object v = f.get(entity);
                String column = MyDBHelper.columnName(f);
                if (autoIncrement && MyDBHelper.isId(f) || v == null) {
                    continue;
                } else if (v instanceof Integer || v instanceof Long) {
                    values.put(column, ((Number) v).longValue());
                } else if (v instanceof Number) {
                    values.put(column, ((Number) v).doubleValue());
                } else {
                    values.put(column, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        db().insert(table, idColumn, values);
    }

    @Override
    public void delete(int id) {
        db().delete(table, idColumn + " = ?", new String[] {String.valueOf(id)});
    }

    @Override
    public void deleteAll() {
        db().delete(table, null, null);
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(i);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        }
        return cursor.getString(i);
    }
}
