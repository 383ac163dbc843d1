// Stand-in for LitePal (org.litepal, not served by any registry these machines reach): the base of every
// mapped row; its fields (int, long, float, double, boolean, String, Date) are the table's columns.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LitePalSupport {
    /** The row id once saved or loaded, else 0. */
    private long baseObjId;

    /** Inserts the row, or updates it by its row id once saved; false when SQLite refuses it. */
    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                if (value == null) continue;
                String name = field.getName();
                // Only Date, Boolean, Number and String values are mapped. LitePal also saves
                // fields that hold other models, or lists of them, as associations, which this
                // stub does not.
                if (value instanceof Date) values.put(name, ((Date) value).getTime());
                else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
                else if (value instanceof Number) values.put(name, value.toString());
                else values.put(name, (String) value);
            }
            SQLiteDatabase db = LitePal.getDatabase();
            String table = getClass().getSimpleName();
            if (baseObjId > 0) {
                db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
            } else {
                baseObjId = db.insertOrThrow(table, null, values);
            }
            return true;
        } catch (SQLException | IllegalAccessException e) {
            return false;
        }
    }

    public int delete() {
        if (baseObjId <= 0) return 0;
        int count = LitePal.getDatabase().delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return count;
    }

    public static String createTableSql(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + modelClass.getSimpleName()
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(modelClass)) {
            Class<?> type = field.getType();
            boolean real = type == float.class || type == double.class || type == Float.class || type == Double.class;
            sql.append(", ").append(field.getName()).append(type == String.class ? " TEXT" : real ? " REAL" : " INTEGER");
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                if (!column.nullable()) sql.append(" NOT NULL");
                if (column.unique()) sql.append(" UNIQUE");
                if (!column.defaultValue().isEmpty()) sql.append(" DEFAULT '").append(column.defaultValue().replace("'", "''")).append("'");
            }
        }
        return sql.append(")").toString();
    }

    public static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            T row = modelClass.getDeclaredConstructor().newInstance();
            for (Field field : fields(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0 || cursor.isNull(index)) continue;
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) field.set(row, cursor.getInt(index));
                else if (type == long.class || type == Long.class) field.set(row, cursor.getLong(index));
                else if (type == float.class || type == Float.class) field.set(row, cursor.getFloat(index));
                else if (type == double.class || type == Double.class) field.set(row, cursor.getDouble(index));
                else if (type == boolean.class || type == Boolean.class) field.set(row, cursor.getInt(index) != 0);
                else if (type == Date.class) field.set(row, new Date(cursor.getLong(index)));
                else field.set(row, cursor.getString(index));
            }
            ((LitePalSupport) row).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
