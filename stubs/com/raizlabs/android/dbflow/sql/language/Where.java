// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/** A SELECT, DELETE or UPDATE on one model's table with its conditions; it runs on the database. */
public class Where<T> {
    private final Class<T> table;
    private final String head;
    private final List<Object> headArgs;
    private final boolean select;
    private final OperatorGroup conditions = OperatorGroup.clause();
    private final List<String> orders = new ArrayList<>();
    private int limit = -1;
    private int offset = -1;

    /** head is the query before the table name for SELECT and DELETE ("SELECT `a`", "DELETE"), or
     * the SET list after it for UPDATE (" SET `a`=?"), with headArgs its values. */
    Where(Class<T> table, String head, List<Object> headArgs, boolean select) {
        this.table = table;
        this.head = head;
        this.headArgs = headArgs;
        this.select = select;
    }

    private ModelAdapter<T> adapter() {
        return FlowManager.getModelAdapter(table);
    }

    public Where<T> where(SQLOperator... operators) {
        conditions.andAll(operators);
        return this;
    }

    public Where<T> and(SQLOperator operator) {
        conditions.and(operator);
        return this;
    }

    public Where<T> or(SQLOperator operator) {
        conditions.or(operator);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orders.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<T> limit(int count) {
        limit = count;
        return this;
    }

    public Where<T> offset(int count) {
        offset = count;
        return this;
    }

    private String query(String start, List<Object> args) {
        String tableName = adapter().getTableName();
        StringBuilder query = new StringBuilder();
        if (head.startsWith(" SET")) {
            query.append("UPDATE ").append(tableName).append(head);
        } else {
            query.append(start).append(" FROM ").append(tableName);
        }
        args.addAll(headArgs);
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditions(query, args);
        }
        if (select && !orders.isEmpty()) {
            query.append(" ORDER BY ");
            for (int i = 0; i < orders.size(); i++) {
                query.append(i > 0 ? "," : "").append(orders.get(i));
            }
        }
        if (select && (limit >= 0 || offset >= 0)) {
            query.append(" LIMIT ").append(limit).append(offset >= 0 ? " OFFSET " + offset : "");
        }
        return query.toString();
    }

    /**
     * Unlike DBFlow, which writes values into the SQL text, this stub binds them as strings, with
     * booleans as 1 or 0.
     */
    private static String[] stringArgs(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            Object arg = args.get(i);
            strings[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return strings;
    }

    private DatabaseWrapper database() {
        adapter();
        return FlowManager.getWritableDatabase(table);
    }

    public FlowCursor query(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        String sql = query(head, args);
        return wrapper.rawQuery(sql, stringArgs(args));
    }

    public FlowCursor query() {
        return query(database());
    }

    public List<T> queryList() {
        List<T> models = new ArrayList<>();
        FlowCursor cursor = query();
        try {
            ModelAdapter<T> adapter = adapter();
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public T querySingle() {
        int oldLimit = limit;
        limit = 1;
        List<T> models = queryList();
        limit = oldLimit;
        return models.isEmpty() ? null : models.get(0);
    }

    /**
     * Swaps the selected columns for COUNT(*), while DBFlow runs the query as written and reads
     * the first column of the first row; both give the same number for selectCountOf.
     */
    public long count(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        FlowCursor cursor = wrapper.rawQuery(query("SELECT COUNT(*)", args), stringArgs(args));
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public long count() {
        return count(database());
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        return count(wrapper) > 0;
    }

    /**
     * Unlike DBFlow, running an UPDATE or DELETE here sends no table-change notification to
     * listeners.
     */
    public void execute(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        String sql = query(head, args);
        if (select) {
            wrapper.rawQuery(sql, stringArgs(args)).close();
        } else {
            wrapper.execSQL(sql, args.toArray());
        }
    }

    public void execute() {
        execute(database());
    }
}
