// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/** A condition that writes itself into a query, its values going to args as bound parameters. */
public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
