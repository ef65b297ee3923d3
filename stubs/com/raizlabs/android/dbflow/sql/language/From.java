// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.Collections;

/** The table a SELECT or DELETE runs on; conditions follow with where(). */
public class From<T> extends Where<T> {
    From(Class<T> table, String head, boolean select) {
        super(table, head, Collections.emptyList(), select);
    }
}
