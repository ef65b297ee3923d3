/*
 * Full-screen dialog fragment for editing a mail's recipient list, with a text field, a list of
 * chosen recipients and a list of search suggestions. Only one of the two lists is visible at a
 * time. Typing non-blank text shows the suggestion list and schedules a debounced search through
 * the handler. The handler merges contacts from three sources, then posts a second message to
 * refresh the suggestion adapter. A recipient is added either by validating the typed text with
 * the add button or by tapping a suggestion. After every add or delete, the adapter's whole list
 * is passed to the pickBack callback. Call setReceivers before the dialog shows, because
 * onCreateView hands selectedReceivers to the recipient adapter.
 */
package com.bramero.vwechat.mail.view;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.adapter.EmailReceiverAdapter;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.db.DatabaseContactService;
import com.bramero.vwechat.mail.db.DatabaseOutBookService;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@NBSInstrumented
public class ReceiverDialog extends DialogFragment {
    private EditText receiverInput;
    private LinearLayout contactLayout, searchLayout;
    private EmailReceiverAdapter receiverAdapter, contactAdapter;
    final List<DailyContactBean> contacts = DatabaseContactService.getInstance(null).queryContactlListInfo(MailConfigModel.getUserName());
    /**
     * Shared by the text watcher, the handler and contactAdapter; it is cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<DailyContactBean> searchResults = new ArrayList<>();
    private ArrayList<DailyContactBean> selectedReceivers = new ArrayList<>();
    /**
     * May stay null if setReceivers was never called, so every notification checks it first.
     */
    private pickBack pickCallback;
    /**
     * Receives the complete current recipient list, not just the changed entry.
     */
    public interface pickBack {
        void onPicked(ArrayList<DailyContactBean> receivers);
    }

    /**
     * Clearing the input fires the text watcher with empty text, which switches back to the
     * recipient list, so a reopened dialog starts without a stale query.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        receiverInput.setText(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ReceiverDialog.class.getName());
        super.onCreate(savedInstanceState);
        // No frame plus a light theme makes the dialog fill the window like a normal screen.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Light);
        NBSFragmentSession.fragmentOnCreateEnd(ReceiverDialog.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ReceiverDialog.class.getName(), "com.bramero.vwechat.mail.view.ReceiverDialog", container);
        // Made transparent so only the inflated layout's own background is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        final View layoutView = inflater.inflate(R.layout.email_receivers, container, false);
        contactLayout = (LinearLayout) layoutView.findViewById(R.id.ll_content);
        searchLayout = (LinearLayout) layoutView.findViewById(R.id.ll_content1);
        receiverInput = (EditText) layoutView.findViewById(R.id.edt_receiver);
        // The add button commits whatever is typed: it drops pending suggestions, returns to the
        // recipient list and then validates the text; blank input adds nothing and shows no toast.
        layoutView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(searchResults.size() > 0){
                    searchResults.clear();
                }
                searchLayout.setVisibility(View.GONE);
                contactLayout.setVisibility(View.VISIBLE);

                String receiver = receiverInput.getText().toString().trim();
                receiver = receiver.replace(",", "");
                receiver = receiver.replace(";", "");

                if (!StringUtils.isEmpty(receiver)) {
                    int start = receiver.indexOf("<"), end = receiver.indexOf(">");
                    if (start >= 0 && end > start) {
                        if (CommonUtils.isEmail(receiver.substring(start + 1, end))) {
                            DailyContactBean contact = new DailyContactBean();
                            contact.setEmailAddr(receiver);
                            // Each added contact is stamped with the logged-in user name and the
                            // current time in milliseconds.
                            contact.setTelNum(MailConfigModel.getUserName());
                            contact.setCreateTime(new Date().getTime());
                            receiverAdapter.addItem(contact);
                            receiverInput.setText(null);
                            if (null != pickCallback) {
                                pickCallback.onPicked(receiverAdapter.getData());
                            }
                        } else {
                            Toast.makeText(getDialog().getContext(), "邮箱格式不正确", Toast.LENGTH_LONG).show();
                        }
                        NBSActionInstrumentation.onClickEventExit();
                        // Returns early so the plain-address check below is not also run on the
                        // bracketed text.
                        return;
                    }

                    // Plain form: the whole cleaned text must itself pass the email check.
                    if (CommonUtils.isEmail(receiver)) {
                        DailyContactBean contact = new DailyContactBean();
                        contact.setEmailAddr(receiver);
                        contact.setTelNum(MailConfigModel.getUserName());
                        contact.setCreateTime(new Date().getTime());
                        receiverAdapter.addItem(contact);
                        receiverInput.setText(null);
                        if (null != pickCallback) {
                            pickCallback.onPicked(receiverAdapter.getData());
                        }
                    } else {
                        Toast.makeText(getDialog().getContext(), "邮箱格式不正确", Toast.LENGTH_LONG).show();
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        layoutView.findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        receiverAdapter = new EmailReceiverAdapter(getDialog().getContext());
        // Forwards the adapter's post-deletion list so the caller stays in sync when a recipient
        // is removed.
        receiverAdapter.setDeleteListener(new EmailReceiverAdapter.deleteListener() {
            @Override
            public void onDelete(ArrayList<DailyContactBean> receivers) {
                if (null != pickCallback) {
                    pickCallback.onPicked(receivers);
                }
            }
        });
        receiverAdapter.setData(selectedReceivers);
        final ListView receiverList = (ListView) layoutView.findViewById(R.id.lv_email);
        // Tapping a chosen recipient copies its address into the field with the cursor at the end.
        // Because the text is non-empty, the watcher also starts a search for it.
        receiverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                receiverInput.setText(receiverAdapter.getItem(position).getEmailAddr());
                receiverInput.setSelection(receiverInput.length());
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        receiverList.setAdapter(receiverAdapter);

        // The suggestion adapter is bound to searchResults, which the handler later refills.
        contactAdapter = new EmailReceiverAdapter(getDialog().getContext());
        contactAdapter.setData(searchResults);
        final ListView indexContact = (ListView) layoutView.findViewById(R.id.lv_index_contact);
        // Picking a suggestion adds it straight away without the email-format check that the add
        // button applies. It round-trips through the text field only to reuse the same comma and
        // semicolon cleanup.
        indexContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                receiverInput.setText(contactAdapter.getItem(position).getEmailAddr());
                receiverInput.setSelection(receiverInput.length());

                if(searchResults.size() > 0){
                    searchResults.clear();
                }
                searchLayout.setVisibility(View.GONE);
                contactLayout.setVisibility(View.VISIBLE);

                String receiver = receiverInput.getText().toString().trim();
                receiver = receiver.replace(",", "");
                receiver = receiver.replace(";", "");
                DailyContactBean contact = new DailyContactBean();
                contact.setEmailAddr(receiver);
                contact.setCreateTime(new Date().getTime());
                contact.setTelNum(MailConfigModel.getUserName());
                receiverAdapter.addItem(contact);
                receiverInput.setText(null);

                if (null != pickCallback) {
                    pickCallback.onPicked(receiverAdapter.getData());
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        indexContact.setAdapter(contactAdapter);

        // Each keystroke clears the current suggestions, so stale results disappear immediately
        // while the next search is pending.
        receiverInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String txtSearch = s.toString();

                if(searchResults.size() > 0){
                    searchResults.clear();
                }
                if(txtSearch.trim().length()>0){
                    searchLayout.setVisibility(View.VISIBLE);
                    contactLayout.setVisibility(View.GONE);

                    // 8: delayed search request
                    if(handler.hasMessages(8)){
                        handler.removeMessages(8);
                    }
                    if(txtSearch.trim().length() > 0){
                        Message msg = new Message();
                        msg.what = 8;
                        msg.obj = txtSearch;
                        handler.sendMessageDelayed(msg, 200);
                    }
                }else{
                    if(searchResults.size() > 0){
                        searchResults.clear();
                    }
                    searchLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Initial state shows the recipient list until the user types.
        searchLayout.setVisibility(View.GONE);
        contactLayout.setVisibility(View.VISIBLE);
        showSoftInput(receiverInput);
        // Back dismisses through the overridden dismiss, which also clears the field. Menu is
        // consumed so it has no effect, and every other key passes through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_MENU;
            }
        });
        applyWindowColor(getResources().getColor(R.color.color_5da8de));
        NBSFragmentSession.fragmentOnCreateViewEnd(ReceiverDialog.class.getName(), "com.bramero.vwechat.mail.view.ReceiverDialog");
        return layoutView;
    }

    /**
     * Built without an explicit Looper, so it uses the Looper of the thread that constructs the
     * fragment, and the searches below run synchronously on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 8: run the search, 2: refresh the search result list
                case 8:
                    System.out.println("handlerTime");
                    String searchStr = (String) msg.obj;
                    List<DailyContactBean> cbList = new ArrayList<>();
                    Timestamp now =new Timestamp(System.currentTimeMillis());
                    System.out.println("now-->1111" + now);
                    cbList.addAll(new WeixinService().getEmailInfoBySearch(searchStr, 0, 0));
                    now =new Timestamp(System.currentTimeMillis());
                    System.out.println("now-->2222" + now);
                    cbList.addAll(DatabaseService.getInstance().searchForAssociateBean(searchStr));
                    now =new Timestamp(System.currentTimeMillis());
                    System.out.println("now-->3333" + now);
                    cbList.addAll(DatabaseOutBookService.getInstance().searchForAssociateBean(searchStr));
                    now =new Timestamp(System.currentTimeMillis());
                    System.out.println("now-->4444" + now);
                    // Passing through a HashSet drops duplicates as defined by DailyContactBean's
                    // equals and hashCode but loses order, which the sort below restores using the
                    // bean's natural ordering.
                    HashSet<DailyContactBean> allCbs = new HashSet<DailyContactBean>(cbList);
                    cbList.clear();
                    cbList.addAll(allCbs);
                    String emailAddr = MailConfigModel.getUserName();
                    // A bean holding only the user's own address is built so remove can match it
                    // by equals, keeping the sender out of the suggestions.
                    DailyContactBean cb = new DailyContactBean();
                    cb.setEmailAddr(emailAddr);
                    cbList.remove(cb);
                    Collections.sort(cbList);
                    searchResults.clear();
                    searchResults.addAll(cbList);
                    // The refresh is posted as its own message rather than applied inline.
                    handler.sendEmptyMessage(2);
                    break;
                case 2:
                    // Switches the shared adapter to display type 1 before handing it the refilled
                    // list.
                    contactAdapter.setType(1);
                    contactAdapter.setData(searchResults);
                    break;

            }
        }
    };

    /**
     * Copies the entries into the existing list instead of keeping the caller's list, so the
     * adapter's reference stays valid and later caller changes do not leak in.
     */
    public void setReceivers(ArrayList<DailyContactBean> receivers, pickBack pickBack) {
        selectedReceivers.clear();
        selectedReceivers.addAll(receivers);
        pickCallback = pickBack;
    }


    private void applyWindowColor(@ColorInt int color) {
        // Coloring the system bars needs API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for
        // setStatusBarColor to take effect, and the translucent-status flag must be cleared. The
        // navigation bar always gets a fixed color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getDialog().getWindow();
            if (null != window) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(color);
                window.setNavigationBarColor(ContextCompat.getColor(getDialog().getContext(), R.color.albumPrimaryBlack));
            }
        }
    }

    private void showSoftInput(final EditText editText) {
        // Delayed 60 ms so the dialog window exists before the keyboard is requested.
        // toggleSoftInput flips the keyboard's current state rather than forcing it open.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                editText.requestFocus();
            }
        }, 60);
    }

    @Override
    public void onPause() {
        // The remaining overrides only bracket their super calls with the monitoring agent's
        // fragment session hooks.
        NBSFragmentSession.getInstance().fragmentSessionPause(ReceiverDialog.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ReceiverDialog.class.getName(), "com.bramero.vwechat.mail.view.ReceiverDialog");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ReceiverDialog.class.getName(), "com.bramero.vwechat.mail.view.ReceiverDialog");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ReceiverDialog.class.getName(), "com.bramero.vwechat.mail.view.ReceiverDialog");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ReceiverDialog.class.getName(), "com.bramero.vwechat.mail.view.ReceiverDialog");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToU) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToU, ReceiverDialog.class.getName());
        super.setUserVisibleHint(isVisibleToU);
    }
}
