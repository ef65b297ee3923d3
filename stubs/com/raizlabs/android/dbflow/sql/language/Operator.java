// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.Collection;
import java.util.List;

/** A column compared with a value ({@code =}, {@code LIKE}, {@code <}, {@code IN} ...). */
public class Operator<T> implements SQLOperator {
    private final String column;
    private final String operation;
    private final Object value;

    public Operator(String column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    public String columnName() {
        return column;
    }

    public Object value() {
        return value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(column);
        if (value instanceof Collection) {
            query.append(' ').append(operation).append(" (");
            int i = 0;
            for (Object item : (Collection<?>) value) {
                query.append(i++ == 0 ? "?" : ",?");
                args.add(item);
            }
            query.append(')');
        } else if (value == null && "=".equals(operation)) {
            query.append(" IS NULL");
        } else if (value == null && "!=".equals(operation)) {
            query.append(" IS NOT NULL");
        } else {
            query.append(operation).append('?');
            args.add(value);
        }
    }

    /** Writes this operator as a SET assignment of an UPDATE. */
    public void appendAssignment(StringBuilder query, List<Object> args) {
        query.append(column).append("=?");
        args.add(value);
    }
}
