/*
 * Receives the merged search rows, or null when the query is cleared.
 */
package com.bramero.vwechat.ui.voip.search.view;

import java.util.List;

public interface IVoipSearchView {

    void showResults(List contacts);

}
