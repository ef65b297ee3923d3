package com.bramero.vwechat.ui.address.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.adpter.ImGroupSelectorAdpater;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's group chats. Opened for a result (sending a card or forwarding), a tap hands the
 * group back with result code 12345 and its id in "sendNames"; otherwise it opens the group chat.
 */
public class WeixinImGroupSelectorActivity extends Activity {

    private final List<ChatListInfo> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_im_group_selector);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText("选择群聊");
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        for (ChatListInfo info : MessageManager.getInstance(this).getListInfosISgroup(LoginUtil.getMemberID(this))) {
            // Type "2" marks a group chat.
            if ("2".equals(info.getType())) {
                groups.add(info);
            }
        }
        ListView listView = (ListView) findViewById(R.id.group_list);
        listView.setAdapter(new ImGroupSelectorAdpater(groups, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(groups.get(position));
            }
        });
    }

    private void pick(ChatListInfo group) {
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            ArrayList<String> sendNames = new ArrayList<>();
            sendNames.add(group.getListID());
            data.putStringArrayListExtra("sendNames", sendNames);
            data.putExtra("forwardContent", getIntent().getStringExtra("forwardContent"));
            setResult(12345, data);
        } else {
            Intent intent = new Intent(this, MsgDetailActivity.class);
            intent.putExtra("taskId", group.getListID());
            intent.putExtra("taskName", group.getSenderName());
            intent.putExtra("type", "2");
            startActivity(intent);
        }
        finish();
    }
}
