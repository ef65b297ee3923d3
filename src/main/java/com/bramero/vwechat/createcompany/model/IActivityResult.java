package com.bramero.vwechat.createcompany.model;

import android.content.Intent;

/**
 * A presenter that takes the result of a screen its activity started for a result.
 */
public interface IActivityResult {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
