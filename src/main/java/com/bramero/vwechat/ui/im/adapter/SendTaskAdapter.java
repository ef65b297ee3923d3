package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.model.TaskInfo;

import java.util.List;

/** Rows of the sent and finished task lists: title, receivers and creation time. */
public class SendTaskAdapter extends BaseAdapter {
    protected final LayoutInflater inflater;
    protected final List<TaskInfo> tasks;

    public SendTaskAdapter(Context context, List<TaskInfo> tasks) {
        this.inflater = LayoutInflater.from(context);
        this.tasks = tasks;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.im_task_item, parent, false);
        }
        TaskInfo task = tasks.get(position);
        ((TextView) convertView.findViewById(R.id.task_title)).setText(task.getTitle());
        ((TextView) convertView.findViewById(R.id.task_names)).setText(task.getUsernameGroup());
        ((TextView) convertView.findViewById(R.id.task_time)).setText(task.getCreateTime1());
        ((TextView) convertView.findViewById(R.id.task_state)).setText(stateText(task));
        return convertView;
    }

    protected String stateText(TaskInfo task) {
        return "";
    }
}
