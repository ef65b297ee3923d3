/*
 * Stores a single step count in a private SharedPreferences file and reads it back. The one shared
 * instance keeps whatever Context the latest getInstance call passed, so getInstance must run
 * before pickStep or saveStep.
 */
package com.bramero.migushanpao;

import android.content.Context;
import android.content.SharedPreferences;

public class StepCounter {
    private static final String KEY_STEP_DATA = "key_step_data";
    private static final String KEY_STEP = "key_step";
    private static StepCounter instance = new StepCounter();
    private Context ctx;

    private StepCounter() {
    }

    public static StepCounter getInstance(Context ctx){
        instance.ctx = ctx;
        return instance;
    }

    public int pickStep(){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(KEY_STEP, Context.MODE_PRIVATE);
        // Returns 0 when no count has been saved yet.
        int step_data = sharedPreferences.getInt(KEY_STEP_DATA, 0);
        return step_data;
    }

    public boolean saveStep(int step){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(KEY_STEP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(KEY_STEP_DATA, step);
        // commit writes synchronously, and its result is not checked, so this method returns true
        // every time.
        edit.commit();
        return true;
    }
}
