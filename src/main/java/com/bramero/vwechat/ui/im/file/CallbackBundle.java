package com.bramero.vwechat.ui.im.file;

import android.os.Bundle;

/**
 * Receives the file picked in an OpenFileDialog ("path" in the bundle).
 */
public interface CallbackBundle {
    void callback(Bundle bundle);
}
