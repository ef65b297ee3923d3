// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/** UPDATE of a model's table: set() gives the new values, then where() the rows. */
public class Update<T> {
    private final Class<T> table;

    public Update(Class<T> table) {
        this.table = table;
    }

    public Where<T> set(SQLOperator... assignments) {
        StringBuilder head = new StringBuilder(" SET ");
        List<Object> args = new ArrayList<>();
        for (int i = 0; i < assignments.length; i++) {
            if (i > 0) {
                head.append(',');
            }
            ((Operator<?>) assignments[i]).appendAssignment(head, args);
        }
        return new Where<>(table, head.toString(), args, false);
    }
}
