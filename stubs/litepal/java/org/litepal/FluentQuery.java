// Stand-in for LitePal (org.litepal, not served by any registry these machines reach): the chained query,
// passing the where clause, its ? values and the order to SQLite as given.
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FluentQuery {
    String[] columns;
    private String[] conditions;
    private String orderBy;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = query(modelClass, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> List<T> query(Class<T> modelClass, String limit) {
        String[] selected = null;
        if (columns != null && columns.length > 0) {
            selected = Arrays.copyOf(columns, columns.length + 1);
            selected[columns.length] = "id";
        }
        String selection = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(modelClass.getSimpleName(), selected, selection, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                rows.add(LitePalSupport.fromCursor(modelClass, cursor));
            }
        }
        return rows;
    }
}
