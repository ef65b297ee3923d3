package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.model.TaskInfo;

import java.util.List;

/**
 * Rows of the received task list. A task whose status is "0" is unread (the list marks it read
 * on opening); the title takes at most two thirds of the screen width.
 */
public class ReciveTaskAdapter extends SendTaskAdapter {
    private final int width;

    public ReciveTaskAdapter(Context context, List<TaskInfo> tasks, int width) {
        super(context, tasks);
        this.width = width;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(R.id.task_title)).setMaxWidth(width * 2 / 3);
        return row;
    }

    @Override
    protected String stateText(TaskInfo task) {
        return "0".equals(task.getStatus()) ? inflater.getContext().getString(R.string.task_unread) : "";
    }
}
