// Stand-in for AHibernate's MyDBHelper (not the real library): an SQLiteOpenHelper that makes
// one table per entity class from its @Table/@Column annotations. A field named "id" (declared
// in the class or a superclass) is the INTEGER PRIMARY KEY AUTOINCREMENT column. On a version
// change the tables are dropped and made again.
package com.tgb.lk.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyDBHelper extends SQLiteOpenHelper {
    private final Class<?>[] tables;

    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version, Class<?>[] tables) {
        super(context, name, factory, version);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> table : tables) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(table)).append(" (");
            List<Field> fields = columns(table);
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                sql.append(i > 0 ? ", " : "").append(columnName(f)).append(' ')
                        .append(isId(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName(table));
        }
        onCreate(db);
    }

    public static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    /** The stored fields of the class and its superclasses, superclasses first. */
    public static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        if (type.getSuperclass() != null) {
            fields.addAll(columns(type.getSuperclass()));
        }
        for (Field f : type.getDeclaredFields()) {
            if (f.isAnnotationPresent(Column.class) || isId(f)) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    public static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column != null && column.name().length() > 0 ? column.name() : field.getName();
    }

    public static boolean isId(Field field) {
        return field.getName().equals("id");
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == Integer.class || type == Long.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
