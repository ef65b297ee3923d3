package com.bramero.vwechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.bramero.vwechat.ui.im.workplatform.adapter.DragAdapter;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

/**
 * The work bench grid. A long press on an app starts editing; lifting the finger over another cell
 * moves the pressed app there (DragAdapter.moveItem). Only app cells (showType 1) move.
 */
public class DragGrid extends GridView {

    private int dragPosition = INVALID_POSITION;

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DragAdapter adapter = dragAdapter();
                if (adapter == null) {
                    return false;
                }
                adapter.notifyBeachChanged();
                CollectionAppDTO app = adapter.getItem(position);
                if (app != null && app.getShowType() == 1) {
                    dragPosition = position;
                    adapter.setDragging(true);
                }
                return true;
            }
        });
    }

    private DragAdapter dragAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DragAdapter ? (DragAdapter) adapter : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (dragPosition != INVALID_POSITION
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            DragAdapter adapter = dragAdapter();
            int target = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (adapter != null) {
                adapter.setDragging(false);
                CollectionAppDTO app = target == INVALID_POSITION ? null : adapter.getItem(target);
                if (action == MotionEvent.ACTION_UP && target != dragPosition && app != null && app.getShowType() == 1) {
                    adapter.moveItem(dragPosition, target);
                }
            }
            dragPosition = INVALID_POSITION;
        }
        return super.onTouchEvent(ev);
    }
}
