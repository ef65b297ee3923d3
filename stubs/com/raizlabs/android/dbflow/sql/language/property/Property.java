// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A model's column; its methods make the conditions of a query. */
public class Property<T> implements IProperty {
    private final Class<?> table;
    private final String query;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.query = QueryBuilder.quoteIfNeeded(columnName);
    }

    protected Property(Class<?> table, String expression, boolean raw) {
        this.table = table;
        this.query = expression;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public Class<?> getTable() {
        return table;
    }

    @Override
    public String toString() {
        return query;
    }

    /** The value as it is stored in the column. */
    protected Object toDatabaseValue(T value) {
        return value;
    }

    /**
     * With null, eq, is and notEq become IS NULL or IS NOT NULL through Operator; DBFlow writes
     * =NULL, which matches no row, and has isNull() for that test.
     */
    private Operator<T> operator(String operation, T value) {
        return new Operator<T>(query, operation, value == null ? null : toDatabaseValue(value));
    }

    public Operator<T> eq(T value) {
        return operator("=", value);
    }

    public Operator<T> is(T value) {
        return operator("=", value);
    }

    public Operator<T> notEq(T value) {
        return operator("!=", value);
    }

    public Operator<T> lessThan(T value) {
        return operator("<", value);
    }

    public Operator<T> lessThanOrEq(T value) {
        return operator("<=", value);
    }

    public Operator<T> greaterThan(T value) {
        return operator(">", value);
    }

    public Operator<T> greaterThanOrEq(T value) {
        return operator(">=", value);
    }

    public Operator<T> like(String pattern) {
        return new Operator<T>(query, " LIKE ", pattern);
    }

    public Operator<T> in(Collection<T> values) {
        List<Object> converted = new ArrayList<>();
        for (T value : values) {
            converted.add(value == null ? null : toDatabaseValue(value));
        }
        return new Operator<T>(query, "IN", converted);
    }
}
