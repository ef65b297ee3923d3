/*
 * Shows one post's replies as rich-text rows: a clickable sender name, optionally 回复 and a
 * clickable receiver name, then the reply content with expression images. Tapping a name opens
 * that person's PersonalWorkCircleActivity, and tapping the content asks the host activity to set
 * up a reply to that entry. A long press offers copy, plus delete when the logged-in member sent
 * the reply. A delete runs as an AsyncTask HTTP request and reports success through a local
 * broadcast. viewMode decides which activity type context is cast to on clicks, so it must match
 * the context passed in.
 */
package com.bramero.vwechat.adapter.workCircle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.ReplyInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.TextViewFixTouchConsume;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.PersonalWorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleActivity;
import com.bramero.vwechat.util.ExpressionUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkCircleReplyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Rows in display order: the deduplicated, sorted cached replies first, then the balloon
     * replies appended as given.
     */
    private ArrayList<ReplyInfo> replies = new ArrayList<ReplyInfo>();
    /**
     * Both are overwritten on every getView call. deleteReply's broadcast reads pkMessage, so it
     * carries the message key of whichever row was bound most recently.
     */
    private ReplyInfo currentReply;
    int circleId = -1;
    /**
     * 0 means context is a WorkCircleActivity and 1 a PersonalWorkCircleActivity; clicks in those
     * modes cast context and throw ClassCastException on a mismatch. 2 opens other people's pages
     * without any cast. Other values make clicks do nothing.
     */
    int viewMode = 0;
    /**
     * Prebuilt expression text keyed by trimmed display content, copied once from the host
     * activity. Misses are built on each bind and are not stored back.
     */
    private HashMap<String, SpannableString> expressionCache = new HashMap<String, SpannableString>();
    private ACache cache;
    private String ownerNumber;
    private LoadingDialog loadingDialog;
    private String pkMessage = "";

    public WorkCircleReplyAdapter(Context context,
                                  ArrayList<ReplyInfo> cacheRepliesList,
                                  ArrayList<ReplyInfo> ballonRepliesList, int circleId,
                                  int viewMode, String ownerMemberId) {
        this.context = context;
        this.circleId = circleId;
        this.viewMode = viewMode;
        // Duplicates are dropped by ReplyInfo's equals/hashCode and the result is written back
        // into the caller's own list, which is then sorted in place by ReplyInfo's natural order.
        // The balloon list is neither deduplicated nor sorted.
        Set<ReplyInfo> set = new HashSet<ReplyInfo>();
        set.addAll(cacheRepliesList);
        cacheRepliesList.clear();
        cacheRepliesList.addAll(set);
        Collections.sort(cacheRepliesList);
        replies.clear();
        replies.addAll(cacheRepliesList);
        replies.addAll(ballonRepliesList);
        ownerNumber = ownerMemberId;
        cache = ACache.get(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With any other context type the cache stays empty, so every row builds its expression
        // text on bind.
        if (context instanceof WorkCircleActivity) {
            expressionCache.clear();
            expressionCache
                    .putAll(((WorkCircleActivity) context).spannableCache);
        } else if (context instanceof PersonalWorkCircleActivity) {
            expressionCache.clear();
            expressionCache
                    .putAll(((PersonalWorkCircleActivity) context).spannableCache);
        }

    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        currentReply = replies.get(position);
        pkMessage = currentReply.getPk_message();
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.workcircle_reply_item_change, null);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.replyContentTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (currentReply != null) {
            holder.sender = currentReply.getSender();
            holder.receiver = currentReply.getReceiver();
            holder.content = currentReply.getContent();
        }
        // Null or empty fields become "" so the string building below never handles null. The
        // holder keeps the raw fields only as scratch values for this bind.
        String senderName = TextUtils.isEmpty(holder.sender) ? "" : holder.sender;
        String replyContent = TextUtils.isEmpty(holder.content) ? "" : holder.content;
        String toReplyName = TextUtils.isEmpty(holder.receiver) ? "" : holder.receiver;
        holder.contentView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        // 短内容补空格，便于点击
        String displayContent = replyContent;
        // Content of up to five characters gets five trailing spaces so the content click span
        // covers a wider area: "好的" becomes "好的     ", seven characters long. The cache lookup
        // trims this padding, so padded and unpadded text share one key.
        if (replyContent.length() <= 5) {
            displayContent = replyContent + "     ";
        }

        SpannableString spannableString = expressionCache
                .get(displayContent.trim());
        if (spannableString == null) {
            spannableString = ExpressionUtil.getExpressionString(displayContent);
        }
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder(
                spannableString);

        SpannableStringBuilder senderAndReceiverBuilder = null;
        // Clears text left by a recycled row, because every part below is added with append.
        holder.contentView.setText("");

        // A reply with no receiver renders as "name: ", with the name both coloured and clickable.
        // Otherwise it renders as "A回复B: " with both names clickable, and their colour comes from
        // NoLineClickSpan.updateDrawState.
        if (StringUtils.isEmpty(toReplyName)) {

            String senderAndReceiver = senderName + ": ";

            senderAndReceiverBuilder = new SpannableStringBuilder(
                    senderAndReceiver);
            int indexStartSender = senderAndReceiverBuilder.toString().indexOf(
                    senderName);

            if (indexStartSender != -1) {
                senderAndReceiverBuilder
                        .setSpan(new ForegroundColorSpan(Color
                                        .parseColor("#4c5991")), indexStartSender,
                                indexStartSender + senderName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                senderAndReceiverBuilder
                        .setSpan(
                                new NoLineClickSpan(currentReply
                                        .getSenderPhoneNumber()),
                                indexStartSender,
                                indexStartSender + senderName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.contentView.append(senderAndReceiverBuilder);
        } else {
            String senderAndReceiver = senderName + "回复" + toReplyName + ": ";

            senderAndReceiverBuilder = new SpannableStringBuilder(
                    senderAndReceiver);
            int indexStartSender = senderAndReceiverBuilder.toString().indexOf(
                    senderName);
            if (indexStartSender != -1) {
                senderAndReceiverBuilder.setSpan(new NoLineClickSpan(
                        currentReply.getSenderPhoneNumber()),
                        indexStartSender, indexStartSender + senderName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // When the sender name equals or contains the receiver name, indexOf would land inside
            // the sender name, so the search skips past its length. For "Li回复Li: " this yields 4
            // for the receiver, where indexOf gives 0.
            if (senderName.equals(toReplyName) ||senderName.contains(toReplyName)) {
                int indexStartReceiver = findLastOccurrence(
                        senderAndReceiverBuilder.toString(), toReplyName);
                if (indexStartReceiver != -1) {
                    senderAndReceiverBuilder.setSpan(new NoLineClickSpan(
                            currentReply.getReceiverPhoneNumber()),
                            indexStartReceiver, indexStartReceiver
                            + toReplyName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                int indexStartReceiver = senderAndReceiverBuilder.toString()
                        .indexOf(toReplyName);
                if (indexStartReceiver != -1) {
                    senderAndReceiverBuilder.setSpan(new NoLineClickSpan(
                            currentReply.getReceiverPhoneNumber()),
                            indexStartReceiver, indexStartReceiver
                            + toReplyName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            holder.contentView.append(senderAndReceiverBuilder);
        }
        // 评论的长按操作
        final String replyId = replies.get(position).getPk_reply();
        final String senderNumber = replies.get(position).getSenderPhoneNumber();
        final String copyContent = replyContent;

        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                showReplyMenu(replyId, senderNumber, copyContent);
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });

        // Tapping anywhere in the content, including the padding, starts a reply to this row. The
        // content is appended last so it follows the name prefix.
        contentBuilder.setSpan(new ContentClickSpan(position), 0,
                displayContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.contentView.append(contentBuilder);

        return convertView;
    }

    public final class ViewHolder {
        public TextView contentView;
        private String sender, receiver, content;
    }

    /**
     * senderNumber is compared with the logged-in member ID, so only the reply's sender sees 删除.
     * Items come from splitting on ';' and are matched by their label, so the labels and the
     * branches in onClick must stay in sync.
     */
    private void showReplyMenu(final String replyId, String senderNumber, final String content) {
        final String menu;
        if (!LoginUtil.getMemberID().equals(senderNumber)) {
            menu = "复制";
        } else {
            menu = "复制;删除";
        }
        final String[] items = menu.split(";");
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
        builder.setListStyle(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals("复制")) {
                    // Uses the older android.text.ClipboardManager API, which holds plain text
                    // only.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(content);
                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                } else if (items[which].equals("删除")) {
                    deleteReply(replyId);
                }
            }
        });
        builder.create().show();
    }

    /**
     * The loading dialog is shown on the calling thread before the request starts and is dismissed
     * first thing in onPostExecute, whatever the outcome. Each call replaces the loadingDialog
     * field.
     */
    public void deleteReply(final String replyId) {
        loadingDialog = new LoadingDialog(context, R.style.dialogNeed, "正在删除...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("replyId", replyId);
                // Runs off the main thread. onPostExecute treats a null or empty result as a
                // connection error.
                return HttpUtil.getInstance().requestNormal(params, "1410");
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                String response_code = "";
                try {
                    if (result == null || "".equals(result)) {
                        UIHelper.showToast(context,
                                "连接异常，请检查网络！");
                    } else {
                        // A body that is not JSON, or that has no response_code, throws
                        // JSONException and ends in the catch, which shows 删除失败.
                        JSONObject jsonObject = new JSONObject(result);
                        response_code = jsonObject.getString("response_code");
                        // Only "0000" sends the com.bramero.vwechat.workCircleWarn broadcast,
                        // carrying pkMessage and replyId. "-1010" is reported as a reply that no
                        // longer exists.
                        if ("0000".equals(response_code)) {
                            UIHelper.showToast(context, "删除成功");
                            Intent intent = new Intent(
                                    "com.bramero.vwechat.workCircleWarn");
                            intent.putExtra("WORK_TYPE", 20000);
                            intent.putExtra("pk_message",
                                    pkMessage);
                            intent.putExtra("replyId", replyId);

                            // This adapter never removes the entry from replies itself; the
                            // broadcast is the only signal that the delete succeeded.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } else if ("-1010".equals(response_code)) {
                            UIHelper.showToast(context, "评论不存在");
                        } else {
                            UIHelper.showToast(context, "删除失败");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIHelper.showToast(context, "删除失败");
                }
            }
        }.execute();
    }

    @NBSInstrumented
    private class ContentClickSpan extends ClickableSpan {

        /**
         * Index into replies, fixed when the span is built at bind time.
         */
        int position = 0;

        public ContentClickSpan(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View widget) {
            NBSActionInstrumentation.onClickEventEnter(widget, this);
            // Taps are ignored while the cached block flag is set. Modes other than 0 and 1 do
            // nothing here.
            if (viewMode == 0) {
                WorkCircleActivity activity = (WorkCircleActivity) context;
                if (!isBlocked()) {
                    activity.setupReplyTarget(circleId,
                            replies.get(position));
                }
            } else if (1 == viewMode) {
                if (!isBlocked()) {
                    ((PersonalWorkCircleActivity) context).setupReplyTarget(
                            circleId, replies.get(position));
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Black with no underline, so the content reads as plain text while staying tappable.
            ds.setColor(Color.parseColor("#000000"));
            ds.setUnderlineText(false);
        }

    }

    @NBSInstrumented
    private class NoLineClickSpan extends ClickableSpan {

        /**
         * Phone number of the person whose name this span covers. It is compared with ownerNumber
         * so the owner's own page is not reopened.
         */
        private String personalNumber;

        public NoLineClickSpan(String personNumber) {

            this.personalNumber = personNumber;
        }

        @Override
        public void onClick(View widget) {
            NBSActionInstrumentation.onClickEventEnter(widget, this);
            Intent personalIntent = new Intent(context,
                    PersonalWorkCircleActivity.class);
            personalIntent.putExtra("personalNum", personalNumber);

            // Mode 0 always opens the page. Mode 1 is already a personal page, so it opens another
            // person's page and finishes the current one. Mode 2 opens the page without finishing.
            // In modes 1 and 2, tapping the owner's own name does nothing, and ownerNumber must be
            // non-null there.
            if (viewMode == 0) {
                context.startActivity(personalIntent);
            } else if (1 == viewMode) {
                if (!ownerNumber.equals(personalNumber)) {
                    context.startActivity(personalIntent);
                    ((PersonalWorkCircleActivity) context).finish();
                }
            } else if (2 == viewMode) {
                if (!ownerNumber.equals(personalNumber)) {
                    context.startActivity(personalIntent);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4c5991"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * 找到指定的字符串在文本中最后一次出现的位置（跳过开头部分）
     */
    int findLastOccurrence(String textStr, String contentStr) {
        // Skips the first contentStr.length() characters, searches the rest backwards, then adds
        // the skipped length back. With "Li回复Li: " and "Li", the tail "回复Li: " gives 2, plus 2
        // gives 4.
        return textStr.substring(contentStr.length()).lastIndexOf(contentStr)
                + contentStr.length();
    }

    public boolean isBlocked() {
        // Only the exact cached string "true" counts as blocked. A missing entry or any other
        // value returns false.
        String tmpBlock = cache.getAsString("isBlack");
        if ("true".equals(tmpBlock)) {
            return true;
        } else {
            return false;
        }
    }

}
