package com.bramero.vwechat.ui.im.serverno;

import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.BaseIMAdapter;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.rennodor.utils.StringUtils;

/**
 * Chat with a service number (an enterprise app of type 3). Extras: app_id (the conversation),
 * app_name (the title), req_type, SN_TYPE, SN_MENU (its menu) and paramStr (the app's parameters,
 * "0" for none). Its messages are those the IM pushes (ServiceNoHandler) under the same list id.
 */
public class ServiceNoIMActivity extends BaseIMActivity {

    @Override
    protected void initChildViews() {
        super.initChildViews();
        listId = getIntent().getStringExtra("app_id");
        serviceNoId = listId;
        String params = getIntent().getStringExtra("paramStr");
        paramList = params == null ? "0" : params;
        messageStore = MessageManager.getInstance(this);
        setTitle(getIntent().getStringExtra("app_name"));
    }

    /**
     * The stored messages, shown as the chat screen shows its messages, and the menu. A service number
     * has no send path (sendEntity stays BaseIMActivity's empty hook), so the chat offers no input.
     */
    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.llbottom).setVisibility(View.GONE);
        senderText.setText(getIntent().getStringExtra("app_name"));
        chatEntities = ((MessageManager) messageStore).getDetailInfos(listId, currentNum, 1, 15);
        chatAdapter = new BaseIMAdapter(this, chatEntities, messageList, getIntent().getStringExtra("app_name"),
                listId, currentNum, "", "");
        messageList.setAdapter(chatAdapter);
        messageList.setSelection(chatAdapter.getCount());
        showMenu(getIntent().getStringExtra("SN_MENU"));
    }

    /** 聊天设置 with its art, as in a person's chat; 返回 leaves as the back key does there. */
    @Override
    protected void initListener() {
        super.initListener();
        moreIcon.setBackgroundResource(R.drawable.data);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
    }

    /**
     * The menu SN_MENU carries, a JSON array of {menuName, menuUrl}: one entry per item in the
     * sn_menu bar; a tap opens the item's page in the browser.
     */
    private void showMenu(String menu) {
        if (StringUtils.isEmpty(menu)) {
            return;
        }
        LinearLayout bar = (LinearLayout) findViewById(R.id.sn_menu);
        JSONArray items = JSON.parseArray(menu);
        for (int i = 0; i < items.size(); i++) {
            final JSONObject item = items.getJSONObject(i);
            TextView entry = new TextView(this);
            entry.setGravity(Gravity.CENTER);
            entry.setText(item.getString("menuName"));
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ServiceNoIMActivity.this, ServiceBrowserActivity.class)
                            .putExtra("url", item.getString("menuUrl"))
                            .putExtra("app_name", item.getString("menuName")));
                }
            });
            bar.addView(entry, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        bar.setVisibility(View.VISIBLE);
    }
}
