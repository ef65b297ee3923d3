/*
 * Collects options for the contact picker and opens it. start() passes the builder itself to
 * ContactWithGeneralActivity when flag 0x1000 is set. Otherwise it calls launch(), which turns the
 * fields into a ContactsPresenter, stores it statically on ContactsActivity and starts that
 * activity. Setters return the builder for chaining. Selected contacts live in one static list
 * shared by all builders.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.util.Nulls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ContactsBuilder {
    public String placeholder;
    public List<String> selectedIds;
    public List<String> excludedIds;

    /**
     * This list is static, so every builder reads and writes the same one. Constructing any new
     * builder empties it, even for a builder already configured.
     */
    public static List<WeixinInfo> selectedContacts = new ArrayList<>();

    public int flags;
    public String title;
    public ContactConfirmButtonStyle confirmButtonStyle;
    public ChatEntity chatEntity;
    public String searchKeyword;

    private Map<String, Object> extras;
    private boolean showQueryButton = false;
    public ContactCallback callback;
    public ContactsItemProvider itemProvider;

    /**
     * Besides starting with empty id lists and no flags, the constructor empties the shared static
     * selectedContacts.
     */
    public ContactsBuilder() {
        selectedIds = new ArrayList<>();
        excludedIds = new ArrayList<>();
        flags = 0;

        if (selectedIds != null) {
            selectedIds.clear();
        }
        if (selectedContacts != null) {
            selectedContacts.clear();
        }
        if (excludedIds != null) {
            excludedIds.clear();
        }
    }

    /**
     * Flag 16 (0x10) is one of the three bits launch() checks, so the default flag 4 is not added
     * for this search.
     */
    public static void openSearchHistory(Context context, String keyword) {
        ContactsBuilder builder = new ContactsBuilder();
        builder
        .addFlags(16)
        .setPlaceholder("search_history_contacts")
        .setSearchKeyword(keyword)
        .start(context);
    }

    public ContactsBuilder setSearchKeyword(String text) {
        this.searchKeyword = text;
        return this;
    }

    /**
     * Copies the given ids into this builder's own list; null is treated as empty.
     */
    public ContactsBuilder setSelectedIds(List<String> selectedIds) {
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if (this.selectedIds == null) {
            this.selectedIds = new ArrayList<>();
        }

        this.selectedIds.clear();
        this.selectedIds.addAll(selectedIds);
        return this;
    }

    public ContactsBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ContactsBuilder setExcludedIds(List<String> excludedIds) {
        if (excludedIds == null) {
            excludedIds = new ArrayList<>();
        }
        if (this.excludedIds == null) {
            this.excludedIds = new ArrayList<>();
        }

        this.excludedIds.clear();
        this.excludedIds.addAll(excludedIds);
        return this;
    }

    public static RecyclerView.ItemDecoration createDivider(Context context) {
        return new RecyclerViewDivider(context).setColor(Color.parseColor("#EEEEEE"));
    }

    public ContactsBuilder setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /**
     * Flags only accumulate by OR; the builder offers no way to clear a bit.
     */
    public ContactsBuilder addFlags(int flags) {
        this.flags |= flags;
        return this;
    }

    public void start(Context context){
        if((flags & 0x1000) != 0){
            ContactWithGeneralActivity.start(context, this);
        }else{
            launch(context, (List<String>) null);
        }
    }

    public ContactsBuilder setConfirmButtonStyle(ContactConfirmButtonStyle confirmButtonStyle) {
        this.confirmButtonStyle = confirmButtonStyle;
        return this;
    }

    public ContactsBuilder setChatEntity(ChatEntity chatEntity) {
        this.chatEntity = chatEntity;
        return this;
    }

    /**
     * Writes into the shared static list, replacing contacts set through any other builder.
     */
    public ContactsBuilder setSelectedContacts(List<WeixinInfo> infos) {
        if (infos == null) {
            infos = new ArrayList<>();
        }
        if (this.selectedContacts == null) {
            this.selectedContacts = new ArrayList<>();
        }

        this.selectedContacts.clear();
        selectedContacts.addAll(infos);
        return this;
    }

    public ContactsBuilder setItemProvider(ContactsItemProvider itemProvider) {
        this.itemProvider = itemProvider;
        return this;
    }

    public ContactsBuilder setCallback(ContactCallback callback) {
        this.callback = callback;
        return this;
    }

    public ContactsBuilder putExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap<>();
        }

        extras.put(key, value);
        return this;
    }

    public Object getExtra(String key) {
        return extras == null ? null : extras.get(key);
    }

    /**
     * Works on a local copy of the flags, so the builder's own flags stay unchanged.
     * ContactsActivity picks up the configured presenter through a static setter.
     */
    public void launch(Context context, List<String> initialIds) {
        int flags = this.flags;
        ContactsPresenter presenter = new ContactsPresenter();

        // Preset contacts clear bits 4 and 16 and set 8. For example, flags 0x15 become 0x9.
        if (!Nulls.isEmpty(selectedContacts)) {
            flags &= ~0x14;
            flags |= 8;

            presenter.setWeixinInfos(selectedContacts);
        }

        // With none of 4, 8 or 16 set, 4 is added, so addFlags(1) alone yields 5.
        if ((flags & 4) == 0
                && (flags & 8) == 0
                && (flags & 0x10) == 0) {
            flags |= 4;
        }

        presenter.setFlags(flags);

        if (!Nulls.isEmpty(this.title)) {
            // The title goes to setCurrentId, the keyword to setRootId and the placeholder to
            // setSearchKey below.
            presenter.setCurrentId(this.title);
        }

        if (this.confirmButtonStyle != null) {
            presenter.setButtonStyle(this.confirmButtonStyle);
        }

        if (!Nulls.isEmpty(this.searchKeyword)) {
            presenter.setRootId(this.searchKeyword);
        }

        List<String> merged = new ArrayList<>();
        // With flag 0x8000 and excluded ids, those ids start the merged list and selectedIds is
        // emptied, so only initialIds can be added after them.
        if ((0x8000 & flags) != 0 && !Nulls.isEmpty(this.excludedIds)) {
            presenter.setExcludedIds(this.excludedIds);
            merged.addAll(this.excludedIds);
            selectedIds.clear();
        }

        // With bit 1 or 2 set, initialIds and then selectedIds are appended. Duplicates are
        // removed, keeping first-seen order, only when selectedIds is non-empty. For example,
        // initial [a,b] and selected [b,c] give [a,b,c].
        if ((flags & 1) != 0
                || (flags & 2) != 0) {
            if (!Nulls.isEmpty(selectedIds) || !Nulls.isEmpty(initialIds)) {
                if (!Nulls.isEmpty(initialIds)) {
                    merged.addAll(initialIds);
                }

                if (!Nulls.isEmpty(selectedIds)) {
                    merged.addAll(selectedIds);
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>(merged);
                    merged = new ArrayList<>(hashSet);
                }
            }
        }

        // List.remove(Object) drops only the first occurrence of the current member's id.
        merged.remove(LoginUtil.getMemberID(VWeChatApplication.getApplication()));
        presenter.setInitialIds(merged);

        if (this.itemProvider != null) {
            presenter.setItemProvider(this.itemProvider);
        }

        if (this.callback != null) {
            presenter.setCallback(this.callback);
        }
        // The "ForceSeaech" key is used as spelled. A missing or non-Boolean "show_voice" makes
        // the unboxing or cast throw, and the catch falls back to single selection.
        if(getExtra("ForceSeaech")!=null ){
        	presenter.setPickDone(true);
        	try{
            if((Boolean)getExtra("show_voice")){
                presenter.setMultiSelect(true);
            }else{
                presenter.setMultiSelect(false);
            }
        	}catch(Exception e){
        		presenter.setMultiSelect(false);
        	}
        }

        presenter.setSearchKey(this.placeholder);

        // The presenter is handed over statically, not through the Intent, and is set before the
        // activity is started.
        ContactsActivity.setPresenter(presenter);

        Intent intent = new Intent(context, ContactsActivity.class);
        // The query button reaches the activity only as this Intent extra.
        if (this.showQueryButton) {
            intent.putExtra("is_show_query_btn", true);
        }
        context.startActivity(intent);
    }

    public ContactsBuilder enableQueryButton() {
        this.showQueryButton = true;
        return this;
    }
}
