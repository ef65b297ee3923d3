// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves: a small ORM on Android SQLite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the database after init and finds each model's adapter, the class named after the model
 * with "_Table" appended; the first use of an adapter creates its table if it doesn't exist.
 */
public final class FlowManager {
    private static FlowConfig config;
    private static DatabaseDefinition database;
    private static final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig flowConfig) {
        config = flowConfig;
        database = null;
        adapters.clear();
    }

    public static void init(Context context) {
        init(new FlowConfig.Builder(context).build());
    }

    public static synchronized void destroy() {
        if (database != null) {
            database.getWritableDatabase().close();
        }
        database = null;
        adapters.clear();
    }

    public static Context getContext() {
        if (config == null) {
            throw new IllegalStateException("FlowManager.init() was not called");
        }
        return config.getContext();
    }

    /**
     * The databaseClass argument is ignored and every class shares one database, unlike DBFlow,
     * which looks the class up and throws InvalidDBConfiguration for an unknown one.
     */
    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        if (database == null) {
            database = new DatabaseDefinition(getContext());
        }
        return database;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return getDatabase(table);
    }

    public static DatabaseWrapper getWritableDatabase(Class<?> databaseClass) {
        return getDatabase(databaseClass).getWritableDatabase();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) adapters.get(modelClass);
        if (adapter == null) {
            DatabaseDefinition definition = getDatabase(modelClass);
            try {
                adapter = (ModelAdapter<T>) Class.forName(modelClass.getName() + "_Table")
                        .getConstructor(DatabaseDefinition.class).newInstance(definition);
            } catch (ReflectiveOperationException e) {
                // DBFlow throws InvalidDBConfiguration for a model it has no adapter for; this
                // stub throws IllegalArgumentException instead.
                throw new IllegalArgumentException("No _Table adapter for " + modelClass.getName(), e);
            }
            definition.getWritableDatabase().execSQL(adapter.getCreationQuery());
            adapters.put(modelClass, adapter);
        }
        return adapter;
    }
}
