/*
 * Binds a list of work-circle posts to rows of the item_list_workcircle layout, together with
 * nested adapters for each post's attachments and replies. The constructor and updateItems drop
 * duplicates through a HashSet, sort the rest and copy them into the adapter's own list. getView
 * fills a ViewHolder, picks which body views to show from sendType, then runs a fixed sequence: it
 * shortens long text, links URLs, and fills mentions, department, relative time, likes, replies,
 * attachments and the secret flag. Click handlers reach the hosting screen by comparing the exact
 * class name of context, so context must be one of the work-circle activities. Most click handlers
 * wrap their work in paired instrumentation enter and exit calls, which should stay balanced.
 */
package com.bramero.vwechat.adapter.workCircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.RemindInfo;
import com.bramero.vwechat.entity.ReplyInfo;
import com.bramero.vwechat.entity.SecretInfo;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.PinYinUtils;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.operate.FilePreviewActivity;
import com.bramero.vwechat.ui.im.util.MyListView;
import com.bramero.vwechat.ui.im.util.TextViewFixTouchConsume;
import com.bramero.vwechat.ui.im.workCircle.PersonalWorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleDetailActivity;
import com.bramero.vwechat.ui.im.workCircle.activity.SecretMemberListActivity;
import com.bramero.vwechat.ui.im.workCircle.imageWatch.MyGridAdapter;
import com.bramero.vwechat.util.DownImgUtil;
import com.bramero.vwechat.util.ListViewUtil;
import com.bramero.vwechat.view.CustomTextView;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作圈列表adapter
 *
 */
public class WorkCircleListAdapter extends BaseAdapter {

    /**
     * Per-row cache of view lookups plus the data of the post currently bound to the row.
     * Listeners created in getView capture the holder and read its fields when clicked, so they
     * act on whatever post was last bound to that recycled view.
     */
    public static final class ViewHolder {
        public String avatar;//头像
        public String sender;//发送者
        public String senderPhone;//发送者电话号码
        public String sendTime;//发送时间
        public String content;//文本内容
        public String urlLink;//url链接
        /**
         * getView replaces this empty default with the list returned by the bound post. The photo
         * grid click handler passes it, together with imageUrls, to the host's image viewer.
         */
        public ArrayList<String> thumbImageUrls = new ArrayList<>();//缩略图
        public ArrayList<String> imageUrls = new ArrayList<>();
        public ArrayList<ReplyInfo> replyList;//回复列表
        /**
         * Handed to WorkCircleReplyAdapter alongside replyList and never read by this adapter
         * itself.
         */
        public ArrayList<ReplyInfo> replyListNull;
        public RelativeLayout replyZanLayout;//赞和评论共同容器


        /**
         * getView handles only these four values. For null or any other value, the text, grid and
         * link views keep whatever visibility the recycled row last had.
         */
        public String sendType;//1文字 2图片 3链接 4图文混合

        public LinearLayout textLayout;
        public ImageView headImage;//头像
        public ImageView replyImage;
        public TextView userName;//名字
        public TextView userGroupName;//部门
        public TextView timeText;//发表说说的时间
        public TextView deleteText;//删除
        public TextView textText;//内容
        public GridView photoGrid;
        public RelativeLayout zanLayout;//点赞容器
        public ListView replyListView;//评论和签到reply
        /**
         * Comma-separated names of the people who liked the post, trimmed in getView. Entry i
         * pairs with entry i of the comma-separated mapPhone.
         */
        public String mapResult;
        public String mapPhone;
        public TextView zanLikeText;
        public RelativeLayout linkLayout;
        public ImageView linkHeadImage;
        public TextView linkWarnText;
        public TextView linkText;
        public View lineView;
        /**
         * Shows the post's file attachments through MyListViewAdapter. Its height is set by
         * ListViewUtil after each bind.
         */
        private MyListView customList;
        public TextView referPopup;
        public LinearLayout remindLayout;
        public CustomTextView remindNamesClosed;
        public TextView remindNamesOpened;
        /**
         * The button's own text, 展开 or 收起, is the only record of whether the mention list is
         * expanded. The click handler reads that text to decide which way to toggle.
         */
        public Button extendButton;
        public TextView allText;//全文tv

        public ImageView secretFlagView;//私密标记IV
        public ImageView secretView;
    }

    /**
     * Passed unchanged to every WorkCircleReplyAdapter built in setupReplyList.
     */
    private String memberId;


    /**
     * Caches the file-name TextView of one attachment row so recycled rows skip findViewById.
     */
    private static class ChatHolder {
        private TextView fileNameView;
    }

    @Override
    public int getCount() {
        // Counts the deduplicated, sorted copy, not the list the caller passed in.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow sort order and can point to a different
        // post after updateItems re-sorts the list.
        return position;
    }


    /**
     * Lists one post's attachments, each a JSON object with fileName, filePaths and fileLength.
     * The class is inner rather than static, so its click listener uses the outer adapter's
     * context to start the preview screen.
     */
    class MyListViewAdapter extends BaseAdapter {
        List<JSONObject> items = new ArrayList<JSONObject>();

        private LayoutInflater inflater = null; //得到一个LayoutInfalter对象用来导入布局
        Context mcontext;

        /**
         * Copies the entries of data into its own list, so later changes to the caller's list do
         * not reach this adapter.
         */
        public MyListViewAdapter(Context context, List<JSONObject> data) {
            inflater = LayoutInflater.from(context);
            mcontext = context;
            items.clear();
            items.addAll(data);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Follows the same inflate-once, tag-and-reuse holder pattern as the outer getView,
         * reading fields from the JSON object at this position.
         */
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            View Viewitem = view;
            ChatHolder chatHolder;
            if (Viewitem == null) {
                chatHolder = new ChatHolder();
                Viewitem = inflater.inflate(R.layout.workcircle_attachment_item, null);
                chatHolder.fileNameView = (TextView) Viewitem.findViewById(R.id.tv_filename);
                Viewitem.setTag(chatHolder);
            } else {
                chatHolder = (ChatHolder) Viewitem.getTag();
            }
            final JSONObject item = items.get(position);
            // getString throws JSONException when a key is missing. The catch then skips the
            // remaining steps, so a recycled row can keep the previous attachment's name or click
            // target.
            try {

                final String fileName = item.getString("fileName");

                // Wrapping the name in u tags through Html.fromHtml draws it underlined, so it
                // reads as a link.
                chatHolder.fileNameView.setText(Html.fromHtml("<a><u>" + fileName + "</u></a>"));

                final String filePaths = item.getString("filePaths");
                final String fileLength = item.getString("fileLength");

                // A tap opens FilePreviewActivity and passes name, URL and size under the extras
                // fileName, fileUrl and fileSize.
                Viewitem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        NBSActionInstrumentation.onClickEventEnter(arg0, this);
                        Intent intent = new Intent(context, FilePreviewActivity.class);
                        intent.putExtra("fileName", fileName);
                        intent.putExtra("fileUrl", filePaths);
                        intent.putExtra("fileSize", fileLength);
                        context.startActivity(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return Viewitem;
        }

    }


    /**
     * Must be the hosting activity, because getView and its listeners cast it to the work-circle
     * activity classes.
     */
    protected Context context;
    private LayoutInflater inflater;
    /**
     * Local cache read by isBlack for the stored blacklist flag.
     */
    private ACache cache;
    /**
     * The adapter's own copy of the posts. It is filled only by the constructor and updateItems,
     * and both of them dedupe and sort first.
     */
    private ArrayList<WorkCircleInfo> items = new ArrayList<>();


    /**
     * Deduplicates through a HashSet, which relies on WorkCircleInfo's equals and hashCode, then
     * sorts with its natural ordering, which replaces the set's arbitrary order. The caller's list
     * is also cleared and refilled in sorted form. For example, a caller list of A, B, A ends up
     * as A and B in compareTo order, both in the caller's list and in this adapter.
     */
    public WorkCircleListAdapter(Context context, ArrayList<WorkCircleInfo> items, String memberId) {
        this.context = context;
        Set<WorkCircleInfo> set = new HashSet<>();
        set.addAll(items);
        items.clear();
        items.addAll(set);
        Collections.sort(items);
        this.items.clear();
        this.items.addAll(items);
        this.memberId = memberId;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cache = ACache.get(this.context);

    }

    /**
     * 启动成员列表的页面
     * @param pkMessage
     */
    private void startSecretMemberList(String pkMessage) {
        // Opens the member list of a secret post and passes the post key under the extra msg_id.
        Intent intent = new Intent(context, SecretMemberListActivity.class);
        intent.putExtra("msg_id", pkMessage);
        context.startActivity(intent);
    }

    /**
     * Binds one post. The order of steps matters. The sendType branch sets text and visibility
     * before collapseLongText reads the text view. setupAttachments runs last among the body steps
     * because it overrides the photo grid's visibility. Every branch explicitly hides what it does
     * not use, because rows are recycled.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        final WorkCircleInfo info = items.get(position);
        // A new service is created on each bind and used only for the sender lookup further down.
        WeixinService service = new WeixinService();
        // Inflation and the findViewById lookups happen once per new row. Recycled rows reuse the
        // holder stored in the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_list_workcircle,
                    null);
            viewHolder.headImage = (ImageView) convertView
                    .findViewById(R.id.headImageView);
            viewHolder.linkHeadImage = (ImageView) convertView
                    .findViewById(R.id.linkHeadImageView);
            viewHolder.replyImage = (ImageView) convertView
                    .findViewById(R.id.replyImageView);
            viewHolder.zanLikeText = (TextView) convertView.findViewById(R.id.zan_like_TextView);
            viewHolder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.zanLayout);
            viewHolder.linkWarnText = (TextView) convertView.findViewById(R.id.linkWarnTextView);
            viewHolder.userName = (TextView) convertView
                    .findViewById(R.id.userNameTextView);
            viewHolder.userGroupName = (TextView) convertView
                    .findViewById(R.id.userGroupNameTextView);
            viewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.timeTextView);
            viewHolder.deleteText = (TextView) convertView
                    .findViewById(R.id.deleteTextView);
            viewHolder.textText = (TextView) convertView
                    .findViewById(R.id.textTextView);
            viewHolder.allText = (TextView) convertView.findViewById(R.id.allTextView);
            viewHolder.textLayout = (LinearLayout) convertView
                    .findViewById(R.id.llTextView);
            viewHolder.linkText = (TextView) convertView
                    .findViewById(R.id.linkTextView);
            // Only web addresses in the link title become tappable.
            viewHolder.linkText.setAutoLinkMask(Linkify.WEB_URLS);
            viewHolder.linkLayout = (RelativeLayout) convertView.findViewById(R.id.linkLayout);
            viewHolder.remindLayout = (LinearLayout) convertView.findViewById(R.id.ll_remind_info);
            viewHolder.remindNamesClosed = (CustomTextView) convertView.findViewById(R.id.tv_remind_names_closed);
            viewHolder.remindNamesOpened = (TextView) convertView.findViewById(R.id.tv_remind_names_opended);
            viewHolder.extendButton = (Button) convertView.findViewById(R.id.btn_extend);
            viewHolder.secretFlagView = (ImageView) convertView.findViewById(R.id.iv_secret_flag);
            viewHolder.secretView = (ImageView) convertView.findViewById(R.id.iv_secret);
            viewHolder.replyZanLayout = (RelativeLayout) convertView.findViewById(R.id.ReplyZanLayout);
            viewHolder.photoGrid = (GridView) convertView
                    .findViewById(R.id.photoGridView);
            viewHolder.replyListView = (ListView) convertView
                    .findViewById(R.id.replyListView);
            viewHolder.lineView = convertView.findViewById(R.id.view_line);
            viewHolder.customList = (MyListView) convertView.findViewById(R.id.list_custom);
            viewHolder.referPopup = (TextView) convertView.findViewById(R.id.refer_popup);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind so it reads the holder's current image lists. The
        // inner position is the tapped grid cell, not the list row. Matching is on exact class
        // names, so a host of any other class ignores the tap.
        viewHolder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                String className = context.getClass().getName();
                if (className.equals(WorkCircleActivity.class.getName())) {
                    WorkCircleActivity activity = ((WorkCircleActivity) context);
                    activity.showImages(position, viewHolder.imageUrls, viewHolder.thumbImageUrls);
                } else if (className.equals(WorkCircleDetailActivity.class.getName())) {
                    WorkCircleActivity activity = ((WorkCircleActivity) context);
                    activity.showImages(position, viewHolder.imageUrls, viewHolder.thumbImageUrls);
                } else if (className.equals(PersonalWorkCircleActivity.class.getName())) {
                    WorkCircleActivity activity = ((PersonalWorkCircleActivity) context);
                    activity.showImages(position, viewHolder.imageUrls, viewHolder.thumbImageUrls);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // A blacklisted member gets no reply button and no camera entry. Otherwise the camera
        // entry is shown only when the host is exactly WorkCircleActivity.
        if (isBlack()) {
            viewHolder.replyImage.setVisibility(View.GONE);
            ((WorkCircleActivity)context).cameraLayout.setVisibility(View.GONE);
        } else {
            viewHolder.replyImage.setVisibility(View.VISIBLE);
            WorkCircleActivity activity = ((WorkCircleActivity) context);
            if (activity.getClass().getName().equals(WorkCircleActivity.class.getName())) {
                activity.cameraLayout.setVisibility(View.VISIBLE);
            }
        }

        // isBlack is checked again at tap time because the cached flag can change after the row
        // was bound. The popup receives the row position.
        viewHolder.replyImage.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {
                                                         NBSActionInstrumentation.onClickEventEnter(view, this);
                                                         if (!isBlack()) {
                                                             WorkCircleActivity activity = (WorkCircleActivity) context;
                                                             activity.showReplyPopup(viewHolder.replyImage, position);
                                                         }
                                                         NBSActionInstrumentation.onClickEventExit();
                                                     }
                                                 }
        );
        // Opens the sender's personal page only from the main list, where context is exactly
        // WorkCircleActivity. The sender is looked up through items when tapped, using the
        // position captured at bind time.
        viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        NBSActionInstrumentation.onClickEventEnter(view, this);
                                                        String className = context.getClass().getName();
                                                        if (className.equals(WorkCircleActivity.class.getName())) {
                                                            Intent intent = new Intent(context, PersonalWorkCircleActivity.class);
                                                            intent.putExtra("personalNum", items.get(position).getSenderPhoneNumber());
                                                            context.startActivity(intent);
                                                        }
                                                        NBSActionInstrumentation.onClickEventExit();
                                                    }
                                                }

        );
        // Same behavior as tapping the avatar, so the name and the head image lead to the same
        // personal page.
        viewHolder.userName.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       NBSActionInstrumentation.onClickEventEnter(view, this);
                                                       String className = context.getClass().getName();
                                                       if (className.equals(WorkCircleActivity.class.getName())) {
                                                           Intent intent = new Intent(context, PersonalWorkCircleActivity.class);
                                                           intent.putExtra("personalNum", items.get(position).getSenderPhoneNumber());
                                                           context.startActivity(intent);
                                                       }
                                                       NBSActionInstrumentation.onClickEventExit();
                                                   }
                                               }

        );
        // Null strings become empty strings, so the equals and isEmpty checks further down can
        // call methods on them. mapResult and mapPhone are trimmed as well.
        if (info != null) {
            viewHolder.avatar = info.getAvatar();
            viewHolder.thumbImageUrls = info.getThumbImageUrls();
            viewHolder.imageUrls = info.getImageUrls();
            viewHolder.sender = info.getSender() == null ? "" : info
                    .getSender();
            viewHolder.sendTime = info.getSendtime() == null ? "" : info
                    .getSendtime();
            viewHolder.content = info.getContent() == null ? ""
                    : info.getContent();
            viewHolder.urlLink = info.getUrlLink() == null ? ""
                    : info.getUrlLink();
            viewHolder.mapResult = info.getMapResult() == null ? "" : info
                    .getMapResult().trim();
            viewHolder.mapPhone = info.getMapPhone() == null ? "" : info
                    .getMapPhone().trim();
            viewHolder.sendType = info.getSendtype();
            viewHolder.replyList = info.getReplyInfoList();
            viewHolder.replyListNull = info.getReplyInfoListNull();
            viewHolder.senderPhone = info.getSenderPhoneNumber();
        }
        // Detects all link kinds in the refer popup text.
        viewHolder.referPopup.setAutoLinkMask(Linkify.ALL);
        // The delete action is offered only when the logged-in member id equals the sender's phone
        // number. The else branch must hide it because a recycled row may have shown it for the
        // member's own post.
        if (LoginUtil.getMemberID().equals(viewHolder.senderPhone)) {
            viewHolder.deleteText.setVisibility(View.VISIBLE);
            viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0, this);
                    // Sends the delete confirmation to whichever host screen owns the list,
                    // identified by its class name, and passes the row position.
                    String className = context.getClass().getName();
                    if (className.equals(WorkCircleActivity.class.getName())) {
                        WorkCircleActivity activity = ((WorkCircleActivity) context);
                        activity.showDeleteConfirm(position);
                    } else if (className.equals(WorkCircleDetailActivity.class.getName())) {
                        WorkCircleActivity activity = ((WorkCircleActivity) context);
                        activity.showDeleteConfirm(position);
                    } else if (className.equals(PersonalWorkCircleActivity.class.getName())) {
                        ((PersonalWorkCircleActivity) context)
                                .showDeleteConfirm(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            viewHolder.deleteText.setVisibility(View.GONE);
        }
        // Each known type sets the visibility of the text block, photo grid, link warning and link
        // card itself, so nothing carries over from a recycled row.
        if (viewHolder.sendType != null) {
            if ("1".equals(viewHolder.sendType)) {
                viewHolder.textLayout.setVisibility(View.VISIBLE);
                viewHolder.textText.setText(viewHolder.content);
                // A long press copies the full content, not the possibly shortened text on screen,
                // and returns true so the long click is consumed.
                viewHolder.textText.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        NBSActionInstrumentation.onLongClickEventEnter(v, this);
                        ClipboardManager cm = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(viewHolder.content);
                        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                        NBSActionInstrumentation.onLongClickEventExit();
                        return true;
                    }
                });
                viewHolder.linkWarnText.setVisibility(View.GONE);
                viewHolder.photoGrid.setVisibility(View.GONE);
                viewHolder.linkLayout.setVisibility(View.GONE);

            } else if ("2".equals(viewHolder.sendType)) {
                // Picture-only posts show just the grid, filled from the thumbnails.
                viewHolder.photoGrid.setVisibility(View.VISIBLE);
                setupPhotoGrid(viewHolder.thumbImageUrls,
                        viewHolder.photoGrid);
                viewHolder.textLayout.setVisibility(View.GONE);
                viewHolder.linkWarnText.setVisibility(View.GONE);
                viewHolder.linkLayout.setVisibility(View.GONE);
            } else if ("3".equals(viewHolder.sendType)) {
                // Link posts open the URL in ServiceBrowserActivity with the fixed app_id and
                // personalize extras seen below. The card title comes from getReserve1.
                viewHolder.linkWarnText.setVisibility(View.VISIBLE);
                viewHolder.linkLayout.setVisibility(View.VISIBLE);
                final String urlLink = info.getUrlLink();
                viewHolder.linkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        NBSActionInstrumentation.onClickEventEnter(arg0, this);
                        Intent intent = new Intent(context, ServiceBrowserActivity.class);
                        intent.putExtra("url", urlLink);
                        intent.putExtra("app_id", "-1");
                        intent.putExtra("personalize", "2,3,4,5,6,7,8");
                        context.startActivity(intent);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.linkText.setText(StringUtils.defaultIfEmpty(info
                        .getReserve1()));
                viewHolder.photoGrid.setVisibility(View.GONE);
                if (StringUtils.isEmpty(viewHolder.content)) {
                    viewHolder.textLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.textLayout.setVisibility(View.VISIBLE);
                    viewHolder.textText.setText(viewHolder.content);
                }
                // Clearing the full-size list makes setupAttachments hide the photo grid for link
                // posts later in the same bind, and leaves the image viewer nothing to open.
                viewHolder.imageUrls.clear(); //链接类型不提供大图
                // This local cache shadows the field of the same name and comes from ACache.get
                // with a second argument of true.
                ACache cache = ACache.get(context, true);
                // Chooses the link card icon. A cached bitmap for the first thumbnail URL is shown
                // directly. A non-empty URL without a cached bitmap shows im_pic_load while
                // DownImgUtil fetches the image into linkHeadImageView of this row. An empty URL
                // shows im_pic_load alone, and a post with no thumbnails shows the sharelink
                // drawable.
                if (viewHolder.thumbImageUrls.size() > 0) {
                    String url = viewHolder.thumbImageUrls.get(0);
                    Bitmap bitmap = cache.getAsBitmap(url);
                    if (!StringUtils.isEmpty(url)) {
                        if (bitmap == null) {
                            Bitmap bitmap2 = ((BitmapDrawable) context.getResources()
                                    .getDrawable(
                                            R.drawable.im_pic_load))
                                    .getBitmap();
                            viewHolder.linkHeadImage.setImageBitmap(bitmap2);
                            synchronized (this) {
                                new DownImgUtil(context,
                                        convertView, R.id.linkHeadImageView).execute(url);
                            }
                        } else {
                            viewHolder.linkHeadImage.setImageBitmap(bitmap);
                        }
                    } else {
                        Bitmap bitmap2 = ((BitmapDrawable) context.getResources()
                                .getDrawable(
                                        R.drawable.im_pic_load))
                                .getBitmap();
                        viewHolder.linkHeadImage.setImageBitmap(bitmap2);
                    }
                } else {
                    Bitmap bitmap2 = ((BitmapDrawable) context.getResources()
                            .getDrawable(
                                    R.drawable.sharelink)).getBitmap();
                    viewHolder.linkHeadImage.setImageBitmap(bitmap2);
                }
            } else if ("4".equals(viewHolder.sendType)) { //图文混合
                // Mixed posts show the text block only when the content is not empty. The grid is
                // always made visible here, and setupAttachments later decides its final
                // visibility.
                if (!"".equals(viewHolder.content)) {
                    viewHolder.textLayout.setVisibility(View.VISIBLE);
                    viewHolder.textText.setText(viewHolder.content);
                } else {
                    viewHolder.textLayout.setVisibility(View.GONE);
                }
                viewHolder.textText
                        .setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                                ClipboardManager cm = (ClipboardManager) context
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                cm.setText(viewHolder.content);
                                Toast.makeText(context, "复制成功",
                                        Toast.LENGTH_SHORT).show();
                                NBSActionInstrumentation.onLongClickEventExit();
                                // Returning false, unlike the text-only branch, leaves the long
                                // click unconsumed so other long-click handling can still run.
                                return false;
                            }
                        });

                viewHolder.photoGrid.setVisibility(View.VISIBLE);
                setupPhotoGrid(viewHolder.thumbImageUrls,
                        viewHolder.photoGrid);
                viewHolder.linkWarnText.setVisibility(View.GONE);
                viewHolder.linkLayout.setVisibility(View.GONE);

            }
        }


        //设置说说内容，过长时略缩，并为其中的url加上链接
        String content2 = viewHolder.textText.getText().toString();
        // content2, read just above, holds the text before shortening. linkifyText compares it
        // with the shortened text to place link spans, so both calls must stay in this order after
        // the text is set.
        collapseLongText(viewHolder.textText, info.getPk_message(), viewHolder);
        linkifyText(viewHolder.textText, content2);

        viewHolder.userName.setText(viewHolder.sender);
        // The mention label shown for the current viewer. It may be replaced by 提到了我 below.
        String remindStr = "提到了：";

        // Three cases. A sender viewing their own post sees every receiver joined by commas, for
        // example receivers A, B and C give 提到了：A,B,C. A viewer named as a receiver sees 提到了我.
        // Anyone else sees no mention views at all.
        if (info.getRemindInfoList() != null && info.getRemindInfoList().size() > 0) {
            final int len = info.getRemindInfoList().size();
            if (info.getSenderPhoneNumber().equals(LoginUtil.getMemberID())) {
                for (int i = 0; i < len; i++) {
                    RemindInfo remindInfo = info.getRemindInfoList().get(i);
                    if (i == len - 1) {
                        remindStr += remindInfo.getReceiver();
                    } else {
                        remindStr += remindInfo.getReceiver() + ",";
                    }
                }
                viewHolder.remindNamesClosed.setVisibility(View.VISIBLE);
                viewHolder.remindNamesOpened.setVisibility(View.GONE);
                viewHolder.extendButton.setVisibility(View.VISIBLE);
                viewHolder.extendButton.setText("展开");

            } else if (isReminded(info.getRemindInfoList())) {
                viewHolder.remindNamesClosed.setVisibility(View.VISIBLE);
                viewHolder.remindNamesOpened.setVisibility(View.GONE);
                viewHolder.extendButton.setVisibility(View.VISIBLE);
                viewHolder.extendButton.setText("展开");
                remindStr = "提到了我";
            } else {
                viewHolder.remindNamesOpened.setVisibility(View.GONE);
                viewHolder.remindNamesClosed.setVisibility(View.GONE);
                viewHolder.extendButton.setVisibility(View.INVISIBLE);
            }
            // The texts and listeners are set only when a mention case above made the button
            // visible. Both the closed and open views get the same string.
            if (viewHolder.extendButton.getVisibility() == View.VISIBLE) {
                viewHolder.remindNamesClosed.setText(remindStr);
                viewHolder.remindNamesOpened.setText(remindStr);
                viewHolder.extendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        if (viewHolder.extendButton.getText().toString().equals("收起")) {
                            viewHolder.remindNamesClosed.setVisibility(View.VISIBLE);
                            viewHolder.remindNamesOpened.setVisibility(View.GONE);
                            viewHolder.extendButton.setText("展开");
                        } else {
                            viewHolder.remindNamesClosed.setVisibility(View.GONE);
                            viewHolder.remindNamesOpened.setVisibility(View.VISIBLE);
                            viewHolder.extendButton.setText("收起");
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                // Runs once, just before the next draw when layout is done. If the closed line is
                // not overflowed, the expand button is hidden with INVISIBLE, which keeps its
                // space. The listener then removes itself so it does not fire on every frame.
                viewHolder.remindNamesClosed.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (viewHolder.remindNamesClosed.isOverflowed()) {
                            viewHolder.extendButton.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.extendButton.setVisibility(View.INVISIBLE);
                        }
                        viewHolder.remindNamesClosed.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
            }
        } else {
            viewHolder.remindNamesOpened.setVisibility(View.GONE);
            viewHolder.remindNamesClosed.setVisibility(View.GONE);
            viewHolder.extendButton.setVisibility(View.INVISIBLE);
        }

        // The default head is set first, so a sender with no member record or no avatar still
        // shows one. HeadIconLoader then replaces it when an avatar URL exists. The department
        // line appears only when a member record was found.
        WeixinInfo memberInfo = service.getMemberInfo(viewHolder.senderPhone, context);
        DefaultHeadUtil defaultHeadUtil = DefaultHeadUtil.getInstance();
        defaultHeadUtil.showDefaultHead(viewHolder.senderPhone, viewHolder.headImage);
        if (memberInfo != null) {
            if (StringUtils.isNotEmpty(memberInfo.getAvatar())) {
                HeadIconLoader.getInstance().loadHead(
                        memberInfo.getAvatar(), viewHolder.headImage);
            }
            // The department comes from the member's full part name, passed through
            // stripPrefixBeforeSlash before display.
            String partFullName = PinYinUtils.stripPrefixBeforeSlash(memberInfo.getPartFullName());
            viewHolder.userGroupName.setVisibility(View.VISIBLE);
            viewHolder.userGroupName.setText(partFullName);
        } else {
            viewHolder.userGroupName.setVisibility(View.GONE);
        }
        // sendTime is expected to be epoch milliseconds as text. See formatTimeAgo.
        viewHolder.timeText.setText(formatTimeAgo(viewHolder.sendTime));

        // The divider between likes and comments appears only when the post has both.
        boolean hasZanReply = false;
        boolean hasComment = false;
        if (viewHolder.mapResult == null || "".equals(viewHolder.mapResult.trim())) {
            viewHolder.zanLayout.setVisibility(View.GONE);
        } else {
            viewHolder.zanLayout.setVisibility(View.VISIBLE);
            hasZanReply = true;
        }
        // The shared like-and-comment container's visibility here depends only on whether replies
        // exist. When they do, the nested reply list is filled and its height fixed.
        if (viewHolder.replyList == null || viewHolder.replyList.size() <= 0) {
            viewHolder.replyZanLayout.setVisibility(View.GONE);
        } else {
            viewHolder.replyZanLayout.setVisibility(View.VISIBLE);

            setupReplyList(viewHolder.replyList,
                    viewHolder.replyListNull, viewHolder.replyListView,
                    position);

            hasComment = true;
        }

        if (hasZanReply && hasComment) {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lineView.setVisibility(View.GONE);
        }
        // setText first clears the spans appended during the recycled row's last bind. The leading
        // spaces pad the names away from the icon, and the names are appended after them.
        viewHolder.zanLikeText.setText("　  ");
        if (viewHolder.mapResult != null && !"".equals(viewHolder.mapResult.trim())) {
            viewHolder.zanLikeText.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            // Each liker name becomes a tappable span carrying the phone at the same index. For
            // example, mapResult A,B with mapPhone 1 links A to 1, while B's lookup goes out of
            // range, is caught, and B stays plain text. Commas go only between names.
            String[] zanNames = viewHolder.mapResult.split(",");
            for (int i = 0; i < zanNames.length; i++) {
                String name = zanNames[i];
                SpannableStringBuilder sb = new SpannableStringBuilder(name);
                try {
                    sb.setSpan(new NoLineClickSpan(viewHolder.mapPhone.split(",")[i]), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (i == (zanNames.length - 1)) {
                    viewHolder.zanLikeText.append(sb);
                } else {
                    viewHolder.zanLikeText.append(sb);
                    viewHolder.zanLikeText.append(",");
                }
            }
        } else {
            viewHolder.zanLayout.setVisibility(View.GONE);
            viewHolder.zanLikeText.setText("");
        }
        // An empty attachment string is replaced with an empty JSON array so setupAttachments
        // still runs and hides the attachment list and resets the grid.
        if (!StringUtils.isEmpty(info.getAttachment())) {
            setupAttachments(viewHolder, convertView, info.getAttachment());
        } else {
            setupAttachments(viewHolder, convertView, "[]");
        }

        // The secret flag shows for every secret post with isSecret 1. The member-list button
        // appears only for the sender and opens the list for the post's key.
        final SecretInfo secretInfo = info.getSecretInfo();
        if (secretInfo != null && secretInfo.getIsSecret() == 1) {
            viewHolder.secretFlagView.setVisibility(View.VISIBLE);

            if (info.getSenderPhoneNumber().equals(LoginUtil.getMemberID())) {
                viewHolder.secretView.setVisibility(View.VISIBLE);

                viewHolder.secretView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        startSecretMemberList(secretInfo.getPkMessage());
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                viewHolder.secretView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.secretView.setVisibility(View.GONE);
            viewHolder.secretFlagView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 根据本地存储判断是否为黑名单
     */
    public boolean isBlack() {
        // Only the exact cached string true counts as blacklisted. A missing value or any other
        // text returns false.
        if ("true".equals(cache.getAsString("isBlack"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 时间转为多久前
     *
     * @param sendTime
     * @return
     */
    private String formatTimeAgo(String sendTime) {
        // Splits the time since sendTime into whole days, then remaining hours, then remaining
        // minutes. 86400000, 3600000 and 60000 are milliseconds per day, hour and minute. A gap of
        // 7,500,000 ms gives 0 days, 2 hours, 5 minutes and returns 2小时前. A gap of 90,000,000 ms
        // returns 1天前. Gaps under a minute, times in the future, and text that does not parse as a
        // number all give 1分钟前.
        String result = "1分钟前";
        try {
            long timeAgo = System.currentTimeMillis() - Long.parseLong(sendTime);
            if (timeAgo <= 0) {
                return result;
            }
            long day = timeAgo / 86400000;
            long timeAgo2 = timeAgo - day * 86400000;
            long hour = timeAgo2 / 3600000;
            timeAgo2 = timeAgo2 - hour * 3600000;
            long min = timeAgo2 / 60000;
            if (min < 1 && hour < 1 && day < 1) {
                return "1分钟前";
            }
            if (min < 60 && hour < 1 && day < 1) {
                return min + "分钟前";
            } else if (hour < 24 && day < 1) {
                return hour + "小时前";
            }
            if (day >= 1) {
                return day + "天前";
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 根据提到列判断是否"提到了我"
     *
     * @param remindInfoList
     * @return
     */
    private boolean isReminded(ArrayList<RemindInfo> remindInfoList) {
        // True when any mention's receiver id equals the logged-in member id. A null list returns
        // false.
        if (remindInfoList == null) {
            return false;
        }

        for (RemindInfo info : remindInfoList
                ) {
            if (info.getReceiverid().equals(LoginUtil.getMemberID())) {
                return true;
            }
        }

        return false;
    }


    /**
     * An adapter is set only for a non-empty list. An empty or null list leaves the grid with the
     * adapter from its last bind, and the callers handle visibility.
     */
    private void setupPhotoGrid(ArrayList<String> thumbImageUrls,
                                GridView mGridView) {
        if (thumbImageUrls != null && thumbImageUrls.size() > 0) {
            mGridView.setAdapter(new MyGridAdapter(context, thumbImageUrls));
        }
    }

    /**
     * Builds a new reply adapter on every bind, passing the row position, a fixed 0 and memberId.
     * The nested list is then sized to show all its rows at once.
     */
    public void setupReplyList(ArrayList<ReplyInfo> replyList,
                               ArrayList<ReplyInfo> replyListNull, ListView mReplyListView, int position) {

        WorkCircleReplyAdapter adapter = new WorkCircleReplyAdapter(context,
                replyList, replyListNull, position, 0, memberId);
        mReplyListView.setAdapter(adapter);
        fixListViewHeight(mReplyListView);
    }


    /**
     * Same dedupe and sort as the constructor, including reordering the caller's list. It does not
     * call notifyDataSetChanged, so the caller must do that for the list to redraw.
     */
    public void updateItems(ArrayList<WorkCircleInfo> items) {
        Set<WorkCircleInfo> set = new HashSet<>();
        set.addAll(items);
        items.clear();
        items.addAll(set);
        Collections.sort(items);
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Measures each child with measure(0, 0), which leaves both sizes unspecified, then adds one
     * divider between each pair of rows. Three rows of 40, 60 and 50 px with a 2 px divider give
     * 150 + 2 × 2 = 154 px. getView calls this only when there is at least one reply.
     */
    private void fixListViewHeight(ListView listView) {
        // 如果没有设置数据适配器，则 ListView 没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
            //listAdapter.getCount()返回数据项的数目
            View listViewItem = listAdapter.getView(index, null, listView);
            //计算子项View 的宽高
            listViewItem.measure(0, 0);
            //统计所有子项的总高度
            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Parses the attachment JSON array and shows the attachment list only if it has entries. It
     * also sets the photo grid's final visibility from imageUrls, overriding the sendType branch,
     * which is why link posts clear that list first. If the JSON fails to parse, nothing here
     * changes and the row keeps its recycled state.
     */
    private void setupAttachments(ViewHolder viewHolder, View convertView, String str) {
        List<JSONObject> data = new ArrayList<JSONObject>();
        try {
            JSONArray ja = new JSONArray(str);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject item = ja.getJSONObject(i);
                data.add(item);
            }
            if (data.size() > 0) viewHolder.customList.setVisibility(View.VISIBLE);
            else viewHolder.customList.setVisibility(View.GONE);
            if (viewHolder.imageUrls != null && viewHolder.imageUrls.size() > 0) {
                viewHolder.photoGrid.setVisibility(View.VISIBLE);
            } else {
                viewHolder.photoGrid.setVisibility(View.GONE);
            }
            MyListViewAdapter listAdapter = new MyListViewAdapter(context, data);
            viewHolder.customList.setAdapter(listAdapter);
            ListViewUtil.setListViewHeightBasedOnChildren(viewHolder.customList);
        } catch (JSONException e) {
        }

    }

    /**
     * 链接点击时使用的前缀
     */
    private final String mLinkPrefix = String.format("%s/?%s=",
            "linkclick://com.bramero.vwechat_message_private_url", "uid");

    /**
     * 为TextView中的url添加链接
     */
    protected void linkifyText(TextView textView,
                               String content) {
        // When the shown text differs from content, the text was shortened. URLs are then found in
        // the full content and their spans are clipped to the shown length. For example, with 123
        // shown characters and a URL at 110 to 140, the span covers 110 to 123 and a URL starting
        // at 150 is skipped. Otherwise Linkify marks web URLs in place with mLinkPrefix as the
        // scheme prefix.
        String newContent = textView.getText().toString();
        if (content != null && !content.equals(newContent)) {  //假如传入的content和textview中显示的内容不一样，则截取的时候 不是全文
            SpannableString spannableString = SpannableString.valueOf(newContent);
            Matcher urlMatcher = Patterns.WEB_URL.matcher(content);
            while (urlMatcher.find()) {
                int start = urlMatcher.start();
                int end = urlMatcher.end();
                if (end > newContent.length()) {
                    end = newContent.length();
                }
                if (start < newContent.length()) {
                    // The link target is the fixed prefix followed by the whole matched URL, even
                    // when the visible span is clipped.
                    URLSpan urlSpan = new URLSpan(mLinkPrefix + urlMatcher.group());
                    spannableString.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (end > newContent.length()) {
                    break;
                }
            }
            textView.setText(spannableString);
            // Without a movement method, the spans set above would be drawn but would not respond
            // to taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            Linkify.addLinks(textView, Patterns.WEB_URL, mLinkPrefix);
        }
    }

    /**
     * 对于超长的文本进行略缩，只显示前120个字，然后展开全文
     */
    protected void collapseLongText(TextView textView, final String pkMessage, ViewHolder viewHolder) {
        //如果超过120个字，则只显示前120个字，进入详情页再看全部
        if (!context.getClass().getName().equals(WorkCircleDetailActivity.class.getName())) {

            // Outside the detail screen, text longer than 120 characters is cut to its first 120
            // and followed by ..., so 150 characters show as 123. The 全文 view then opens
            // WorkCircleDetailActivity with type 0 and the post key. On the detail screen the full
            // text stays and 全文 is hidden.
            if (textView.getText().length() > 120) {
                final char[] chars = textView.getText().toString().toCharArray();
                textView.setText(chars, 0, 120);
                textView.append("...");
                viewHolder.allText.setVisibility(View.VISIBLE);  //展开
                viewHolder.allText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        Intent mIntentDetail = new Intent(context, WorkCircleDetailActivity.class);
                        mIntentDetail.putExtra("type", 0);
                        mIntentDetail.putExtra("pk_msg", pkMessage);
                        context.startActivity(mIntentDetail);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else viewHolder.allText.setVisibility(View.GONE);   //无展开
        } else {
            viewHolder.allText.setVisibility(View.GONE);
        }

    }

    /**
     * 赞点击事件类
     *
     */
    @NBSInstrumented
    private class NoLineClickSpan extends ClickableSpan {
        /**
         * The phone number of the liker whose name this span covers. It becomes the personalNum
         * extra of the personal page.
         */
        String personalNum;

        /**
         * 普通文本点击事件构造函数
         *
         * @param personalNum
         */
        public NoLineClickSpan(String personalNum) {
            this.personalNum = personalNum;
        }

        /**
         * Tapping a liker's name opens that person's personal work-circle page, the same screen
         * the avatar opens.
         */
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            Intent intent = new Intent(context,
                    PersonalWorkCircleActivity.class);
            intent.putExtra("personalNum", personalNum);
            context.startActivity(intent);
            NBSActionInstrumentation.onClickEventExit();
        }

        /**
         * Draws liker names in a fixed blue-grey with no underline, overriding the default link
         * look.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#4c5991"));
            ds.setUnderlineText(false);
        }
    }

}
