/*
 * Connects CommonSearchLayout, the search box, to SearchWithHistoryPresenterImpl as its listener,
 * with Screen standing in for the view that receives the presenter's callbacks. Text set in the
 * box passes through the presenter to the view's onTextChanged. record() saves the current text.
 * start() shows the saved history newest first without repeats. end() clears the screen once and
 * reports whether it did. Two more tests cover a box that searches only on the keyboard's search
 * key and TextViewHighLightUtil, which colours every match of a keyword regardless of case.
 */
package com.bramero.vwechat.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchWithHistoryTest {

    /** A screen that names its callbacks the way several of the app's screens do. */
    static class Screen implements SearchHistoryView {
        /**
         * Stays null until the presenter calls showHistory, so start() has to run before this
         * field is read.
         */
        List<String> shownHistory;
        /**
         * Keeps every text in arrival order, repeats included, unlike the history.
         */
        final List<String> searched = new ArrayList<String>();
        boolean cleared;

        @Override
        public void showHistory(List<String> history) {
            shownHistory = history;
        }

        @Override
        public void onTextChanged(String text) {
            searched.add(text);
        }

        @Override
        public void clear() {
            cleared = true;
        }
    }

    @Test
    public void searchesFromTheBoxAreRecordedNewestFirstAndShownAsHistory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Screen screen = new Screen();
        SearchWithHistoryPresenter presenter = new SearchWithHistoryPresenterImpl(screen, "search_history_test");
        CommonSearchLayout box = new CommonSearchLayout(activity);
        box.setSearchListener(presenter);

        presenter.start();
        assertTrue(screen.shownHistory.isEmpty());

        // Each setText reaches screen.searched through the presenter, and each record() saves the
        // text in the box at that moment.
        box.setText("张三");
        presenter.record();
        box.setText("李四");
        presenter.record();
        box.setText("张三");
        presenter.record();
        // The view is given all three texts, including the repeated 张三, although the history later
        // holds it only once.
        assertEquals(Arrays.asList("张三", "李四", "张三"), screen.searched);

        box.clearText();
        // The size stays at 3, so clearing the box does not pass an empty search on to the view.
        assertEquals(3, screen.searched.size());
        assertEquals("", box.getText().toString());

        assertTrue(presenter.end());
        assertTrue(screen.cleared);
        // A second end() returns false because the first one already cleared the screen.
        assertFalse(presenter.end());
        presenter.start();
        // Records 张三, 李四, 张三 read back newest first as 张三, 李四: the latest 张三 leads, and its
        // earlier copy is not shown again.
        assertEquals(Arrays.asList("张三", "李四"), screen.shownHistory);
    }

    @Test
    public void withSearchActionOneOnlyTheSearchKeySearches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> searched = new ArrayList<String>();
        CommonSearchLayout box = new CommonSearchLayout(activity);
        // In this mode typing alone must not search. Only the editor's search action does, which
        // the next steps check.
        box.setSearchAction(CommonSearchLayout.SEARCH_ON_ACTION);
        box.setSearchListener(new SearchListener() {
            @Override
            public void onSearch(String text) {
                searched.add(text);
            }

            @Override
            public void onClear() {
                searched.add("<clear>");
            }
        });
        TextView input = (TextView) box.findViewById(com.bramero.vwechat.R.id.common_search_input);
        input.setText("公告");
        assertTrue(searched.isEmpty());
        // Sends the IME search action the keyboard's search key would send, which yields the
        // single onSearch with 公告.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Emptying the text calls onClear, not onSearch, which gives the "<clear>" entry.
        input.setText("");
        assertEquals(Arrays.asList("公告", "<clear>"), searched);
    }

    @Test
    public void theKeywordIsColouredWhereverItStandsIgnoringCase() {
        TextView view = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setText("Mail and mail");
        TextViewHighLightUtil util = new TextViewHighLightUtil();
        util.setKeyword("MAIL");
        util.highlight(view);
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // "Mail and mail" has two matches of MAIL when case is ignored, at 0 and at 9 (M0 a1 i2
        // l3, space 4, a5 n6 d7, space 8, m9), so there are two spans.
        assertEquals(2, spans.length);
        assertEquals(9, text.getSpanStart(spans[1]));
    }
}
