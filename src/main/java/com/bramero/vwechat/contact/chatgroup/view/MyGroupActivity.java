/*
 * Acts as the view of a MyGroupPresenter. onCreate binds every view and listener and creates the
 * presenter last. From then on the presenter fills the list through showGroups and sets the title.
 * Back key, back icon, create button, row taps and each search text change are all passed to the
 * presenter, which decides what happens. groups is the single list the adapter reads; only
 * showGroups refills it. onDestroy tells the presenter to release before the activity goes.
 */
package com.bramero.vwechat.contact.chatgroup.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.presenter.IMyGroupPresenter;
import com.bramero.vwechat.contact.chatgroup.presenter.MyGroupPresenter;
import com.bramero.vwechat.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * "My groups": the least-organization group, the groups created and those joined, a search over
 * group and member names, and a button to create a group.
 */
public class MyGroupActivity extends BaseActivity implements IMyGroupView, View.OnClickListener, TextWatcher {

    private IMyGroupPresenter presenter;
    private TextView titleView;
    private EditText searchEdit;
    private final List<GroupBean> groups = new ArrayList<>();
    private final GroupAdapter adapter = new GroupAdapter();

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting from a non-activity context such as the
     * application; Android refuses the start without it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyGroupActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);
        titleView = (TextView) findViewById(R.id.tv_my_group_title);
        searchEdit = (EditText) findViewById(R.id.et_my_group_search);
        searchEdit.addTextChangedListener(this);
        findViewById(R.id.iv_my_group_back).setOnClickListener(this);
        findViewById(R.id.tv_my_group_create).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_my_groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes groups directly, which matches because the adapter reads
                // the same list.
                presenter.onItemClick(groups.get(position));
            }
        });
        // Created last, after every view and listener it may drive is in place.
        presenter = new MyGroupPresenter(this);
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the superclass teardown runs.
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key does not finish the activity by itself; whether the screen closes is left
        // to the presenter.
        presenter.onBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_my_group_back) {
            presenter.onBack();
        } else if (v.getId() == R.id.tv_my_group_create) {
            presenter.onCreateGroup();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void resetView() {
        // The watcher is detached while the box is emptied, so the reset does not send a search to
        // the presenter.
        searchEdit.removeTextChangedListener(this);
        searchEdit.setText("");
        searchEdit.addTextChangedListener(this);
    }

    @Override
    public void showGroups(List<GroupBean> list) {
        // Copies into the owned list, so the adapter never holds the caller's list; a null list
        // shows an empty screen.
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed, so a box holding only spaces searches as empty text.
        presenter.search(s.toString().trim());
    }

    private class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row; every field set below is overwritten for each bind.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_my_group, parent, false);
            }
            GroupBean group = groups.get(position);
            String members = group.getGroupMembers();
            // Counts the comma-separated ids: "a,b,c" gives 3, while null or empty gives 0 and no
            // count label. split drops trailing empty strings, so "a,b," gives 2.
            int count = members == null || members.isEmpty() ? 0 : members.split(",").length;
            ((TextView) convertView.findViewById(R.id.tv_my_group_name)).setText(group.getGroupName());
            ((TextView) convertView.findViewById(R.id.tv_my_group_count)).setText(count > 0 ? "(" + count + "人)" : "");
            // A search hit shows the member name that matched, which the search puts in the
            // announcement.
            TextView hit = (TextView) convertView.findViewById(R.id.tv_my_group_hit);
            // Only search-result rows with a non-null announcement show the hit line.
            boolean showHit = group.getType() == GroupBean.TYPE_SEARCH_RESULT && group.getAnnouncement() != null;
            hit.setVisibility(showHit ? View.VISIBLE : View.GONE);
            // The text is cleared when hidden, so a recycled row never carries an old hit into a
            // plain group row.
            hit.setText(showHit ? group.getAnnouncement() : "");
            return convertView;
        }
    }
}
