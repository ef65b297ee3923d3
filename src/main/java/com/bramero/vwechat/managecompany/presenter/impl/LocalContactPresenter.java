/*
 * Loads the device's contacts asynchronously, groups them under letter headers and lets the user
 * filter the list, jump to a letter or pick a contact. The constructor starts a query through
 * ContactModel with an AsyncQueryHandler. On completion the rows become ContactLocationBean
 * objects, buildSections inserts the headers, and the list is shown and cached in contacts, which
 * filterByName then searches. The handler field does the same display work for a message whose
 * what is 1. The key_action extra decides what picking does: 1 returns the contact and its phone
 * number as the activity result; any other value opens a detail screen.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.bean.ContactLocationBean;
import com.bramero.vwechat.managecompany.bean.InviterWorker;
import com.bramero.vwechat.managecompany.model.impl.ContactModel;
import com.bramero.vwechat.managecompany.presenter.ILocalContactPresenter;
import com.bramero.vwechat.managecompany.view.ILocalContactView;
import com.bramero.vwechat.managecompany.view.impl.LocalContactDetailActivity;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.util.Nulls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class LocalContactPresenter implements ILocalContactPresenter {

    private ILocalContactView view;
    private List<ContactLocationBean> contacts;
    /**
     * Maps each section letter to the list position of its header item; buildSections fills it and
     * getLetterPosition reads it.
     */
    private Map<String, Integer> letterIndex = new HashMap<String, Integer>();
    private int action;

    /**
     * A Handler built without a Looper uses the Looper of the thread that constructs the
     * presenter, so handleMessage runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                List<ContactLocationBean> contactLocations = (List<ContactLocationBean>) msg.obj;

                view.showNumbers(buildSections(contactLocations));
                view.showContactLocations(contactLocations);
                contacts = contactLocations;
            }

            super.handleMessage(msg);
        }


    };

    public LocalContactPresenter(ILocalContactView view) {
        this.view = view;
        ContactModel contactModel = new ContactModel();
        MyAsyncQueryHandlerWithoutNum asyncQueryHandler = new MyAsyncQueryHandlerWithoutNum(view.getActivity().getContentResolver());
        contactModel.queryContacts(asyncQueryHandler);
        action = view.getActivity().getIntent().getIntExtra("key_action", 0);

    }


    public int getLetterPosition(String s) {
        // The Integer is unboxed, so a letter with no section throws NullPointerException instead
        // of returning a position.
        return letterIndex.get(s);
    }

    @Override
    public void filterByName(String keyword) {

        // Nothing to filter until the contact query has finished and set contacts.
        if (Nulls.isEmpty(contacts)) {
            return;
        }

        // keyword must be non-null; a blank keyword restores the full list.
        keyword = keyword.trim();

        if (Nulls.isEmpty(keyword)) {
            view.showContactLocations(contacts);
            return;
        }
        final String name = keyword;
        // A contact matches when its name or phone number contains the trimmed keyword as a
        // case-sensitive substring; for example "13" matches the phone "13800000000".
        Predicate<ContactLocationBean> nameFilter = new Predicate<ContactLocationBean>() {

            @Override
            public boolean test(ContactLocationBean item) {
                String n = item.getName();
                String p = item.getPhoneNum();

                if (n != null && n.contains(name)) {
                    return true;
                }
                if (p != null && p.contains(name)) {
                    return true;
                }
                return false;
            }
        };

        Predicate<ContactLocationBean> notNullFilter = new Predicate<ContactLocationBean>() {

            @Override
            public boolean test(ContactLocationBean item) {
                return item != null;
            }
        };

        // The null filter runs first, so nameFilter never receives null. The result is a new list
        // and contacts is left unchanged.
        List<ContactLocationBean> result = StreamSupport.stream(contacts).filter(notNullFilter).filter(nameFilter).collect(Collectors
                .toList());
        view.showContactLocations(result);
    }

    /**
     * Changes the list it is given: header items are inserted and the whole list is sorted, so
     * callers must show that same list afterwards, as both callers here do.
     */
    public String[] buildSections(List<ContactLocationBean> list) {
        letterIndex.clear();

        if (list != null) {
            // Insert one header item per first letter, then record each header's position after sorting
            List<ContactLocationBean> letterGroups = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                String letter = list.get(i).getAlpha();


                // A letter gets one header bean of type 0 the first time it appears; the index
                // stored here is provisional and is overwritten after sorting.
                if (!letterIndex.containsKey(letter)) {
                    ContactLocationBean bean = new ContactLocationBean();
                    bean.setAlpha(letter);
                    bean.setType(0);
                    letterGroups.add(bean);
                    letterIndex.put(letter, i);
                }
            }

            list.addAll(0, letterGroups);
            // Where the headers end up depends on ContactLocationBean's own ordering.
            Collections.sort(list);

            for (ContactLocationBean bean : letterGroups) {
                try {
                    // Records positions after sorting; for example, if the sort puts each header
                    // before its group, headers A and B with two A contacts land at 0 and 3.
                    letterIndex.put(bean.getAlpha(), list.indexOf(bean));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Letters come back in natural string order for the side index; a null or empty list gives
        // an empty array.
        List<String> letters = new ArrayList<>();
        for (String key : letterIndex.keySet()) {
            letters.add(key);
        }
        Collections.sort(letters);

        return letters.toArray(new String[letters.size()]);
    }

    @Override
    public void selectItem(int pos) {
        ContactLocationBean bean = view.getContactLocation(pos);
        Intent intent;
        if (bean == null) {
            return;
        }

        if (action == 1) {
            InviterWorker worker = new InviterWorker();
            worker.setInviterName(bean.getName());
            // Invite mode reads the first phone row for this contact id.
            Cursor phones = VWeChatApplication.getApplication().getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + bean.getId(), null, "sort_key COLLATE LOCALIZED asc");

            String phoneNumber = null;
            if (phones.moveToNext()) {
                phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                // Spaces and hyphens are stripped, so "138 0000-0000" becomes "13800000000"; with
                // no phone row the number stays null.
                phoneNumber = phoneNumber.replaceAll(" ", "");
                phoneNumber = phoneNumber.replace("-", "");
            }
            phones.close();
            worker.setInviterTelNum(phoneNumber);
            intent = new Intent();
            intent.putExtra("key_selected", worker);
            view.getActivity().setResult(Activity.RESULT_OK, intent);
            view.getActivity().finish();
        } else {
            // Otherwise opens the detail screen with the contact's id, name and photo URI, and
            // type "normal".
            intent = new Intent(view.getActivity(), LocalContactDetailActivity.class);
            intent.putExtra("id", bean.getId());
            intent.putExtra("name", bean.getName());
            intent.putExtra("type", "normal");
            intent.putExtra("photoUrl", bean.getPhoto_url());
            view.getActivity().startActivity(intent);
        }
    }

    @Override
    public void search(String text) {
        view.showMessage(text);
        // text must be a letter present in letterIndex, otherwise getLetterPosition throws.
        view.removeContact(getLetterPosition(text));

    }

    /**
     * Reads only the id, display name, primary sort key and photo URI columns; phone numbers are
     * not loaded here.
     */
    private class MyAsyncQueryHandlerWithoutNum extends
            AsyncQueryHandler {
        public MyAsyncQueryHandlerWithoutNum(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            List<ContactLocationBean> contacts = new ArrayList<ContactLocationBean>();

            try {
                while (cursor.moveToNext()) {
                    ContactLocationBean info = new ContactLocationBean();

                    info.setId(cursor.getString(cursor.getColumnIndex
                            (ContactsContract.Contacts._ID)));
                    info.setName(cursor.getString(cursor.getColumnIndex
                            (ContactsContract.Contacts.DISPLAY_NAME)));
                    info.setSortKey(cursor.getString(cursor.getColumnIndex
                            (ContactsContract.Contacts.SORT_KEY_PRIMARY)));
                    info.setPhoto_url(cursor.getString(cursor.getColumnIndex
                            (ContactsContract.Contacts.PHOTO_URI)));

                    contacts.add(info);
                }
            } catch (Exception e) {
                LogFileUtil.getInstance().onException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            view.showNumbers(buildSections(contacts));
            view.showContactLocations(contacts);
            LocalContactPresenter.this.contacts = contacts;
        }
    }
}
