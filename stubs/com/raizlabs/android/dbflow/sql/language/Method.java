// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/** An SQL function over columns, such as MAX(`uid`). */
public class Method extends Property<Object> {
    public Method(String name, IProperty... properties) {
        super(properties.length > 0 ? properties[0].getTable() : null, name + "(" + join(properties) + ")", true);
    }

    private static String join(IProperty[] properties) {
        StringBuilder names = new StringBuilder();
        for (IProperty property : properties) {
            names.append(names.length() > 0 ? "," : "").append(property.getQuery());
        }
        return names.length() > 0 ? names.toString() : "*";
    }

    public static Method max(IProperty property) {
        return new Method("MAX", property);
    }

    public static Method min(IProperty property) {
        return new Method("MIN", property);
    }

    public static Method count(IProperty... properties) {
        return new Method("COUNT", properties);
    }
}
