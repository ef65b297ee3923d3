package com.bramero.vwechat.ui.im.serverno;

import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;

/**
 * Chat with a service number (an enterprise app of type 3). Extras: app_id (the conversation),
 * app_name (the title), req_type, SN_TYPE, SN_MENU and paramStr (the app's parameters, "0" for
 * none).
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
}
