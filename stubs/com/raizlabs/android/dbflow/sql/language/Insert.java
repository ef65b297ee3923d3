// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** INSERT of one row: columns() names the columns, values() gives their values in the same order. */
public class Insert<T> {
    private final Class<T> table;
    private IProperty[] columns = new IProperty[0];
    private Object[] values = new Object[0];

    public Insert(Class<T> table) {
        this.table = table;
    }

    public Insert<T> columns(IProperty... properties) {
        columns = properties;
        return this;
    }

    public Insert<T> values(Object... values) {
        this.values = values;
        return this;
    }

    public long executeInsert() {
        String tableName = FlowManager.getModelAdapter(table).getTableName();
        StringBuilder query = new StringBuilder("INSERT INTO ").append(tableName).append('(');
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            query.append(i > 0 ? "," : "").append(columns[i].getQuery());
            marks.append(i > 0 ? ",?" : "?");
        }
        query.append(") VALUES (").append(marks).append(')');
        FlowManager.getWritableDatabase(table).execSQL(query.toString(), values);
        return 0;
    }

    public void execute() {
        executeInsert();
    }
}
