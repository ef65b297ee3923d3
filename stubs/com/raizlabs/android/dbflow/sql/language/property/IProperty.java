// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.language.property;

/** A column, or an expression over columns, as it is written in a query. */
public interface IProperty {
    String getQuery();

    Class<?> getTable();
}
