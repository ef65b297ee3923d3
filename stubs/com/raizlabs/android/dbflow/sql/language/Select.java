// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/** SELECT of some columns (all when none are given). */
public class Select {
    private final String head;

    public Select(IProperty... properties) {
        StringBuilder head = new StringBuilder("SELECT ");
        if (properties.length == 0) {
            head.append('*');
        }
        for (int i = 0; i < properties.length; i++) {
            head.append(i > 0 ? "," : "").append(properties[i].getQuery());
        }
        this.head = head.toString();
    }

    Select(String head) {
        this.head = head;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, head, true);
    }
}
