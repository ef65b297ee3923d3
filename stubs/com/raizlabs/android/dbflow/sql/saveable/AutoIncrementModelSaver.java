// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** Inserts without the auto-increment key, so SQLite assigns it, and hands the new id to the model. */
public class AutoIncrementModelSaver<T> extends ModelSaver<T> {
    @Override
    public long insert(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(getModelAdapter().getInsertStatementQuery());
        try {
            getModelAdapter().bindToInsertStatement(statement, model, 0);
            return insertWith(statement, model);
        } finally {
            statement.close();
        }
    }
}
