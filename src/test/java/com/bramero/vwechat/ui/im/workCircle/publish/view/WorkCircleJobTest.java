/*
 * Drives the work circle end to end on Robolectric, with seeded users logged in by phone number
 * against the server the base class provides. The first test runs a whole story: one user
 * publishes a post with a visibility pick, three attachments and photos. A colleague sees, likes
 * and comments on it, and the author then finds the bench's red dot, the message box and the
 * likers, and deletes the post. The other tests cover a page shared from the bench as a link, file
 * picking under a German locale, paging of older messages in the message box, and a post whose
 * picture has only a thumbnail. The static helpers look a post up by its content in the circle's
 * adapter, map it to its drawn row, and test whether text is really visible, so assertions follow
 * what a person would see.
 */
package com.bramero.vwechat.ui.im.workCircle.publish.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.start.StandInJob;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.workCircle.PostTalkByShareActivity;
import com.bramero.vwechat.ui.im.workCircle.PostTalkPhotoDetailActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleDetailActivity;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleMsgInfoActivity;
import com.bramero.vwechat.ui.im.workCircle.activity.SecretMemberListActivity;
import com.bramero.vwechat.ui.im.workCircle.activity.SelPersonPreActivity;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.work.beach.view.WorkBeachActivity;

import companyserver.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** W13, W14, W15: a work-circle post (a file and 谁可以看 picked) from the start as seeded users, against the stand-in company server; likes list the likers, a refresh keeps older posts and a comment stands under its post alone; the like and reply put the red dot on the bench's 工作圈 tile, which opening the circle clears. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleJobTest extends StandInJob {

    /**
     * Filled by the push hook the first test installs, one "roleId head content" entry per pushed
     * message. Every access synchronizes on the list, because the hook writes entries while the
     * test thread reads them after its awaits.
     */
    private final List<String> pushes = new ArrayList<>();

    /**
     * Returns the adapter's own object and not a copy, so position() can match it by identity.
     * Returns null while the list has no adapter yet or when no post has exactly this content.
     */
    private static WorkCircleInfo post(WorkCircleActivity circle, String content) {
        ListAdapter adapter = ((ListView) circle.findViewById(R.id.workCircleListView)).getAdapter();
        // A ListView with headers or footers wraps its adapter, and the wrapper's indices count
        // those extra views, so the search runs on the wrapped data adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items that are not WorkCircleInfo are skipped, and the content must match in full
            // rather than as a substring.
            if (adapter.getItem(i) instanceof WorkCircleInfo && content.equals(((WorkCircleInfo) adapter.getItem(i)).getContent())) {
                return (WorkCircleInfo) adapter.getItem(i);
            }
        }
        return null;
    }

    /**
     * Gives the post's index in the wrapped data adapter, with headers not counted, or -1 when no
     * item is the very object post() returns.
     */
    private static int position(WorkCircleActivity circle, String content) {
        ListAdapter adapter = ((ListView) circle.findViewById(R.id.workCircleListView)).getAdapter();
        adapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == post(circle, content)) {
                return i;
            }
        }
        return -1;
    }

    /** The post's row as the list draws it, or null while it is off the screen. */
    private static View row(WorkCircleActivity circle, String content) {
        ListView list = (ListView) circle.findViewById(R.id.workCircleListView);
        // Children are numbered from the first visible position, headers included. For example,
        // with one header, the post at data index 3 and a first visible position of 2, the child
        // index is 1 + 3 - 2 = 2. A negative or too-large index yields null from getChildAt.
        return list.getChildAt(list.getHeaderViewsCount() + position(circle, content) - list.getFirstVisiblePosition());
    }

    /** Whether a person sees the text in the view: in a shown view with height. */
    private static boolean seen(View view, String text) {
        // A hidden or zero-height view stops the search, so text inside a collapsed panel or a row
        // with no height never counts as seen.
        boolean shown = view != null && view.isShown() && view.getHeight() > 0;
        // The match is on a substring, so a TextView holding "李娜,张伟" counts as showing either
        // name.
        if (shown && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Children are searched only under a shown ViewGroup, depth first, and the first match
        // returns.
        for (int i = 0; shown && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (seen(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only that the view's bottom edge lies within the window, not its top or sides.
     */
    private static boolean onScreen(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a view at y 1800 with height 100 in a 1920-high decor view ends at 1900,
        // which is no more than 1920, so it counts as on screen.
        return at[1] + view.getHeight() <= screen.getWindow().getDecorView().getHeight();
    }

    /** The 工作圈 tile as the bench shows it, or null before its page is drawn. */
    private static View circleTile(WorkBeachActivity bench) {
        ViewPager tiles = (ViewPager) bench.findViewById(R.id.top_app_pager);
        // Only pages the ViewPager currently holds as children are searched, so a page it has not
        // built is never found.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            GridView page = (GridView) tiles.getChildAt(i);
            // A page is taken to hold the tile when its adapter's first item is named 工作圈, and
            // that page's first drawn cell is returned as the tile. A page with no drawn cells is
            // skipped.
            if (page.getChildCount() > 0 && "工作圈".equals(((CollectionAppDTO) page.getAdapter().getItem(0)).getName())) {
                return page.getChildAt(0);
            }
        }
        return null;
    }

    private File picture(String name) throws Exception {
        // The name is the temp file's prefix, and File.createTempFile rejects a prefix shorter
        // than three characters.
        File file = File.createTempFile(name, ".jpg");
        // Writes a real 2×2 RGB JPEG, so code that decodes or compresses the picked photo has an
        // actual image to read.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void aPostWithTwoPicturesReachesAColleagueWhoLikesAndReplies_andTheAuthorDeletesIt() throws Exception {
        // The one-element array lets the lambda reach the Pusher that onPush returns. The hook
        // records each message and then hands it on through that Pusher, so clients still receive
        // it.
        CompanyServer.Pusher[] delivery = new CompanyServer.Pusher[1];
        delivery[0] = server.onPush((roleId, head, message) -> {
            synchronized (pushes) {
                // Every pushed message is cast to WorkCircleAction, so a push of any other type
                // would throw inside the hook.
                pushes.add(roleId + " " + head + " " + ((VWTProtocol.WorkCircleAction) message).getContent());
            }
            delivery[0].push(roleId, head, message);
        });
        logIn("13800000001");
        PostTalkActivity post = Robolectric.buildActivity(PostTalkActivity.class).setup().get();
        // Publishing with neither a picture nor text must be refused with the toast checked below.
        post.findViewById(R.id.btn_publish).performClick();
        TextView shown = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastContentTextView);
        assertEquals("请选择图片或者输入想说的话", shown.getText().toString());
        for (int id : new int[]{R.id.rl_remind, R.id.rl_intimate, R.id.rl_add_fujian}) {   // 提醒谁看, 谁可以看, 添加附件
            View control = post.findViewById(id);
            assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        }
        // 谁可以看: 李娜, picked; tapped again, the picked list opens with its 返回 and 添加 where they show
        post.findViewById(R.id.rl_intimate).performClick();
        // The contact picker's callback is read from a static field of ContactWithGeneralActivity.
        // Calling onPickResult2 with member 20002 delivers the pick without driving the picker
        // screen.
        ContactsBuilder picker = ReflectionHelpers.getStaticField(ContactWithGeneralActivity.class, "contactsBuilder");
        picker.callback.onPickResult2(Collections.singletonList(new WeixinService().getMemberInfo("20002", post)), new CountDownLatch(1), post);
        // Drops the intents queued by the first tap, so the next started screen read is the one
        // the second tap opens.
        Shadows.shadowOf(post).clearNextStartedActivities();
        post.findViewById(R.id.rl_intimate).performClick();
        SelPersonPreActivity picked = Robolectric.buildActivity(SelPersonPreActivity.class, nextScreen(post)).setup().get();
        View add = picked.findViewById(R.id.ll_add), pickedBack = picked.findViewById(R.id.btn_back);
        assertTrue(SeededLogin.tappable(add, "添加") && SeededLogin.tappable(pickedBack, "返回")
                && SeededLogin.above(picked, R.id.btn_back, R.id.lv_list) && SeededLogin.shows(picked.findViewById(R.id.lv_list), "李娜"));
        add.performClick();
        // 添加 on the picked list goes back to the contact picker to pick more people.
        assertEquals(ContactWithGeneralActivity.class.getName(), nextScreen(picked).getComponent().getClassName());
        pickedBack.performClick();
        assertTrue(picked.isFinishing());
        // 添加附件 opens the file picker; with a file picked it stays on screen and opens the picker again, for a third
        for (String name : new String[]{"周报.txt", "日报.txt", "月报.txt"}) {
            // Each report is created under the picker's root, so the picker lists it. The test
            // named for German decimal commas uses the same root.
            File report = new File(FileSelectActivity.rootPath, name);   // the picker's root, fixed at the process's first use
            report.getParentFile().mkdirs();
            java.nio.file.Files.write(report.toPath(), "本周完成".getBytes("UTF-8"));
        }
        View addFile = post.findViewById(R.id.rl_add_fujian);
        // Two rounds: the first picks two files from the top of the list, and the second scrolls
        // to the last row and picks the third file alone.
        for (int i = 0; i < 2; i++) {
            assertTrue(SeededLogin.tappable(addFile, "添加附件") && onScreen(post, addFile));
            addFile.performClick();
            Intent pick = nextScreen(post);
            FileSelectActivity files = Robolectric.buildActivity(FileSelectActivity.class, pick).setup().get();
            ListView found = (ListView) files.findViewById(R.id.lv_file_list);
            String[] picks = i == 0 ? new String[]{"周报.txt", "日报.txt"} : new String[]{"月报.txt"};
            await("the files in the picker", () -> SeededLogin.shows(found, "周报.txt"));
            // Selecting 0 shows the top rows. Selecting count - 1 scrolls the last row into view,
            // which the second round needs to pick the third file.
            found.setSelection(i == 0 ? 0 : found.getCount() - 1);   // the third further down, scrolled to
            await("the files to pick drawn", () -> SeededLogin.shows(found, picks[picks.length - 1]));
            for (int row = 0; row < found.getChildCount(); row++) {
                for (String name : picks) {
                    if (SeededLogin.shows(found.getChildAt(row), name)) {
                        // performItemClick wants the adapter position, so the drawn child's index
                        // is offset by the first visible position.
                        found.performItemClick(found.getChildAt(row), row + found.getFirstVisiblePosition(), row);
                    }
                }
            }
            files.findViewById(R.id.send_btn).performClick();
            // Hands the picker's result code and intent back to the post screen, as the picker's
            // finishing would.
            Shadows.shadowOf(post).receiveResult(pick, Shadows.shadowOf(files).getResultCode(), Shadows.shadowOf(files).getResultIntent());
            await("the file under the post", () -> SeededLogin.shows(post.findViewById(R.id.lv_fujian), "周报.txt"));
        }
        ListView attached = (ListView) post.findViewById(R.id.lv_fujian);   // two of the three show; 展开, tapped where it shows, shows the third
        TextView extend = (TextView) post.findViewById(R.id.tv_extend);
        // After three files are attached, only two rows are listed until 展开 is tapped.
        assertTrue(SeededLogin.tappable(extend, "展开") && onScreen(post, extend) && attached.getAdapter().getCount() == 2);
        extend.performClick();
        await("the third file", () -> SeededLogin.shows(attached, "月报.txt") && SeededLogin.shows(attached, "日报.txt"));
        // Once expanded, the same control reads 收起, so it toggles the list.
        assertEquals("收起", extend.getText().toString());
        ((EditText) post.findViewById(R.id.post_talk_content_et)).setText("新办公室的照片");
        View postBack = post.findViewById(R.id.btn_back);   // 返回, tapped where it shows, asks before the text is lost
        assertTrue(postBack.isShown() && postBack.getHeight() > 0 && SeededLogin.shows(postBack, "返回"));
        postBack.performClick();
        // The dialog is only checked for here, not answered, and the test goes on editing the same
        // screen.
        assertTrue(SeededLogin.dialogShows("退出此次编辑？"));
        // Three temporary JPEGs are added straight into the screen's photo list. The grid tap on
        // index 2 then opens the detail for the third one.
        post.photoPaths.add(picture("office-a").getAbsolutePath());
        post.photoPaths.add(picture("office-b").getAbsolutePath());
        post.photoPaths.add(picture("office-c").getAbsolutePath());
        ((GridView) post.findViewById(R.id.post_talk_photos_gv)).performItemClick(null, 2, 2);   // a picked photo's 删除 and 完成 show
        Intent detail = nextScreen(post);
        PostTalkPhotoDetailActivity photo = Robolectric.buildActivity(PostTalkPhotoDetailActivity.class, detail).setup().get();
        View delete = photo.findViewById(R.id.ll_deletes);
        assertTrue(delete.isShown() && delete.getHeight() > 0 && photo.findViewById(R.id.btn_edit).getHeight() > 0);
        // Deleting the third photo leaves two, and the title "(2/2)" shows the detail now on the
        // second of them.
        delete.performClick();   // the last page's photo
        assertEquals("(2/2)", ((TextView) photo.findViewById(R.id.detail_title)).getText().toString());
        photo.findViewById(R.id.btn_edit).performClick();
        assertTrue(photo.isFinishing());
        // Returns the detail's result so the post screen takes the shortened photo list.
        Shadows.shadowOf(post).receiveResult(detail, Shadows.shadowOf(photo).getResultCode(), Shadows.shadowOf(photo).getResultIntent());
        post.findViewById(R.id.btn_publish).performClick();
        await("the zip's size asked", () -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && SeededLogin.shows(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "确定发表说说吗"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm button starts an upload that ends asynchronously, so the test waits until
        // the server's posts section holds the text.
        await("the post on the server", () -> server.state.find("posts", "content", "新办公室的照片") != null);
        JSONObject stored = server.state.find("posts", "content", "新办公室的照片");
        // The sendtype the server stored for a post with photos, attachments and a visibility pick
        // is "4".
        assertEquals("4", stored.getString("sendtype"));
        // The image field is ";"-separated: three photos were added and one was deleted, which
        // leaves two.
        assertEquals(2, stored.getString("image").split(";").length);
        // Checks that the stored post carries the first attachment and lists member 20002 as a
        // receiver.
        assertTrue(stored.getString("attachment").contains("周报.txt") && stored.getJSONArray("receivers").contains("20002"));

        logIn("13800000002");
        // Built after the login switch, so the circle loads as the colleague sees it.
        WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
        await("the post in the colleague's circle", () -> post(circle, "新办公室的照片") != null);
        WorkCircleInfo seen = post(circle, "新办公室的照片");
        assertEquals("张伟", seen.getSender());
        assertEquals(2, seen.getImageUrls().size());
        // Image URLs must point at the server's file host, which shows the upload's paths were
        // resolved to full URLs.
        assertTrue(seen.getImageUrls().get(0).startsWith(server.fileUrl()));
        await("the limited post's mark", () -> row(circle, "新办公室的照片") != null   // shared with her alone
                && SeededLogin.tappable(row(circle, "新办公室的照片").findViewById(R.id.iv_secret_flag), null));

        View camera = circle.findViewById(R.id.cameraImageView);
        assertTrue(camera.isShown() && camera.getWidth() > 0 && camera.getHeight() > 0);
        camera.performClick();   // its popup offers 拍照 and 相册 where they show
        View album = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_album_ll);
        await("the photo popup", () -> album.isShown() && album.getHeight() > 0 && SeededLogin.shows(album, "相册"));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // findViewById on the list returns the first matching descendant, which is the reply icon
        // of the topmost drawn row.
        View reply = ((ListView) circle.findViewById(R.id.workCircleListView)).findViewById(R.id.replyImageView);
        assertTrue(reply.isShown() && reply.getWidth() > 0 && reply.getHeight() > 0 && ((ImageView) reply).getDrawable() != null);   // the top post's, tapped where it shows, with its art
        reply.performClick();
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The like and comment popup is opened directly for the target post's data position, so
        // the action lands on that post whichever row's icon was tapped.
        circle.showReplyPopup(circle.findViewById(R.id.workCircleListView), position(circle, "新办公室的照片"));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.zan_icon_ImageView).performClick();
        // getMapResult holds the likers' names joined by commas in like order, as the two-name
        // check near the end shows.
        await("the like", () -> "李娜".equals(post(circle, "新办公室的照片").getMapResult()));
        circle.showReplyPopup(circle.findViewById(R.id.workCircleListView), position(circle, "新办公室的照片"));
        View comment = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.coment_icon_ImageView);
        await("the comment icon", () -> comment.isShown() && comment.getHeight() > 0 && ((ImageView) comment).getDrawable() != null);
        comment.performClick();
        View commentBox = circle.findViewById(R.id.msg_content);   // the comment box shows where a person types
        // The send icon's drawable is checked as well as its size, so a missing image resource
        // fails the test.
        await("the comment box", () -> commentBox.isShown() && commentBox.getHeight() > 0 && circle.findViewById(R.id.msg_submit).getHeight() > 0
                && ((ImageView) circle.findViewById(R.id.msg_submit)).getDrawable() != null);   // its send shows its art
        // Toggles the face panel open. The second tap, after the delete key is used, closes it
        // before sending.
        circle.findViewById(R.id.msg_express).performClick();   // the faces, where they show
        assertTrue(circle.findViewById(R.id.facelayout).isShown());
        await("the face panel", () -> circle.findViewById(R.id.facelayout).getHeight() > 0);
        ((EditText) commentBox).setText("真宽敞]");   // a stray ']' typed last goes by the panel's delete key
        ((EditText) commentBox).setSelection(4);
        GridView faces = (GridView) ((ViewGroup) circle.findViewById(R.id.tabpager)).getChildAt(0);
        // Cell 20 of the first face page is the panel's delete key, and the await lets the grid
        // draw that far first.
        await("the delete key", () -> faces.getChildAt(20) != null && faces.getChildAt(20).isShown());
        faces.performItemClick(faces.getChildAt(20), 20, 20);
        circle.findViewById(R.id.msg_express).performClick();
        circle.findViewById(R.id.msg_submit).performClick();
        await("the reply", () -> server.state.find("replies", "content", "真宽敞") != null);
        synchronized (pushes) {
            // Exactly two pushes are expected: the first carries the liker's name in memberNames
            // for the like, and the second is the WorkCircleAction carrying the reply text, sent
            // to the author, member 20001.
            assertEquals(pushes.toString(), 2, pushes.size());
            assertTrue(pushes.get(1), pushes.get(1).startsWith("20001 WorkCircleAction") && pushes.get(1).contains("真宽敞"));
            assertTrue(pushes.get(0), pushes.get(0).contains("\"memberNames\":\"李娜\""));
        }
        // her own post, then a pull to refresh: the list keeps the older posts
        PostTalkActivity hers = Robolectric.buildActivity(PostTalkActivity.class).setup().get();
        ((EditText) hers.findViewById(R.id.post_talk_content_et)).setText("周五见");
        hers.findViewById(R.id.btn_publish).performClick();
        await("her post on the server", () -> server.state.find("posts", "content", "周五见") != null);
        // Called directly, in place of a pull gesture on the list.
        circle.onRefresh();
        await("her post in the refreshed circle", () -> post(circle, "周五见") != null);
        // The other post is seeded on the server, so this checks that the refresh merged in the
        // new post without dropping the older ones.
        assertTrue(post(circle, "新办公室的照片") != null && post(circle, "本周五团队聚餐，欢迎报名。") != null);
        // scrolled through, the comment stands under its post alone, none under a post without comments
        ListView list = (ListView) circle.findViewById(R.id.workCircleListView);
        // The photo post is visited twice, so its reply must still be drawn after its row has been
        // recycled by scrolling away and back.
        for (String content : new String[]{"新办公室的照片", "周五见", "新办公室的照片", "本周五团队聚餐，欢迎报名。"}) {
            list.setSelection(list.getHeaderViewsCount() + position(circle, content));
            await(content + " drawn", () -> row(circle, content) != null && row(circle, content).isShown());
            // Only the photo post may show the reply text. The post's content serves as the
            // failure message, naming the row that broke.
            assertEquals(content, "新办公室的照片".equals(content), seen(row(circle, content), "真宽敞"));
        }

        // the author, connected, sees the like and the reply as new messages of the circle
        SeededLogin.logOut();
        HomeTabHostAcitivity home = logIn("13800000001");
        // Connecting the instant-message channel lets the like and reply pushes reach the author's
        // session, which the red dot depends on.
        connectIm();
        // Tab 2 is the bench, whose activity is then read from the tab host's
        // LocalActivityManager.
        home.selectTab(2);   // the bench's 工作圈 tile shows the red dot; opening the circle by it clears the dot
        WorkBeachActivity bench = (WorkBeachActivity) home.getLocalActivityManager().getActivity(WorkBeachActivity.class.getName());
        await("the red dot on the 工作圈 tile", () -> circleTile(bench) != null && circleTile(bench).findViewById(R.id.menu_GridView_warn_icon).isShown());
        View tile = circleTile(bench);
        // Clears earlier intents so the screen read next is the one the tile tap starts.
        Shadows.shadowOf(home).clearNextStartedActivities();
        tile.performClick();
        WorkCircleActivity mine = Robolectric.buildActivity(WorkCircleActivity.class, nextScreen(bench, home)).setup().get();
        // The tile must be a new view, showing the grid was redrawn after the tap, and its warn
        // icon must not be visible.
        await("the tile drawn again without its dot", () -> circleTile(bench) != null && circleTile(bench) != tile
                && circleTile(bench).findViewById(R.id.menu_GridView_warn_icon).getVisibility() != View.VISIBLE);
        await("the post with its like and reply", () -> post(mine, "新办公室的照片") != null
                && post(mine, "新办公室的照片").getReplyInfoList() != null && !post(mine, "新办公室的照片").getReplyInfoList().isEmpty());
        assertEquals("真宽敞", post(mine, "新办公室的照片").getReplyInfoList().get(0).getContent());
        ListView posts = (ListView) mine.findViewById(R.id.workCircleListView);
        // The colleague's newer post sits above, so the list is scrolled to the photo post before
        // its row is searched.
        posts.setSelection(posts.getHeaderViewsCount() + position(mine, "新办公室的照片"));   // scrolled to, below her newer post
        await("the post drawn with its reply", () -> SeededLogin.shows(posts, "真宽敞"));
        // The limited post's own author gets a tappable icon that opens the list of members
        // allowed to see it.
        View secret = row(mine, "新办公室的照片").findViewById(R.id.iv_secret);   // on his post shared with 李娜: who may see it
        assertTrue(SeededLogin.tappable(secret, null));
        secret.performClick();
        SecretMemberListActivity seeing = Robolectric.buildActivity(SecretMemberListActivity.class, nextScreen(mine)).setup().get();
        await("who may see it", () -> SeededLogin.shows(seeing.findViewById(R.id.lv_list), "李娜"));
        assertTrue(SeededLogin.tappable(seeing.findViewById(R.id.btn_back), "返回") && SeededLogin.above(seeing, R.id.btn_back, R.id.lv_list));
        seeing.findViewById(R.id.btn_back).performClick();
        assertTrue(seeing.isFinishing());
        View bar = mine.findViewById(R.id.show_info);   // tapped where it shows "2条新消息"
        await("the new-message bar", () -> bar.isShown() && bar.getWidth() > 0 && bar.getHeight() > 0
                && "2条新消息".equals(((TextView) bar.findViewById(R.id.siv_desc)).getText().toString()));
        bar.performClick();
        WorkCircleMsgInfoActivity box = Robolectric.buildActivity(WorkCircleMsgInfoActivity.class, nextScreen(mine)).setup().get();
        ListView news = (ListView) box.findViewById(R.id.lv_list);
        View clear = box.findViewById(R.id.a_topbar_right_btn);
        assertTrue(clear.isShown() && clear.getHeight() > 0 && SeededLogin.shows(clear, "清空") && box.findViewById(R.id.a_topbar_left_btn).getHeight() > 0);
        // At least two rows, since the box may hold rows other than these two.
        await("the message box", () -> news.getAdapter() != null && news.getAdapter().getCount() >= 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < news.getAdapter().getCount(); i++) {
            // Builds each row with no convertView, so rows that are off screen are checked too.
            // Any row without a sender field, such as a wrapped header or footer, is skipped.
            View row = news.getAdapter().getView(i, null, news);
            if (row.findViewById(R.id.tv_sender) != null) {
                TextView content = (TextView) row.findViewById(R.id.tv_content);
                rows.add(((TextView) row.findViewById(R.id.tv_sender)).getText() + " "
                        + (row.findViewById(R.id.iv_zan).getVisibility() == View.VISIBLE ? "赞" : content.getText()));
            }
        }
        assertTrue(rows.toString(), rows.contains("李娜 赞") && rows.contains("李娜 真宽敞"));
        View[] message = new View[1];   // a message, tapped where it shows, opens the post it tells of
        // The one-element array lets the lambda store the last drawn row's tappable area for use
        // after the await.
        await("the box's rows drawn", () -> news.getChildCount() > 0 && (message[0] = news.getChildAt(news.getChildCount() - 1).findViewById(R.id.rl_im_info)) != null);
        assertTrue(SeededLogin.tappable(message[0], "李娜"));
        message[0].performClick();
        WorkCircleDetailActivity told = Robolectric.buildActivity(WorkCircleDetailActivity.class, nextScreen(box)).setup().get();
        await("the post in its detail", () -> post(told, "新办公室的照片") != null);
        // Read on the circle screen before the author's own like, when the colleague is still the
        // only liker.
        assertEquals("李娜", post(mine, "新办公室的照片").getMapResult());
        mine.showReplyPopup(mine.findViewById(R.id.workCircleListView), position(mine, "新办公室的照片"));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.zan_icon_ImageView).performClick();
        // The author's like is appended after the earlier one, which gives the two names in like
        // order.
        await("both likers", () -> "李娜,张伟".equals(post(mine, "新办公室的照片").getMapResult()));
        // the author deletes it by the 删除 on his post, tapped where it shows
        View deletePost = row(mine, "新办公室的照片").findViewById(R.id.deleteTextView);
        assertTrue(deletePost.isShown() && deletePost.getWidth() > 0 && "删除".equals(((TextView) deletePost).getText().toString()));
        // The delete asks for confirmation, and its positive button performs the delete.
        deletePost.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the post deleted", () -> server.state.find("posts", "content", "新办公室的照片") == null);
        // Deleting the post also removes its reply on the server.
        assertEquals(null, server.state.find("replies", "content", "真宽敞"));
        View circleBack = mine.findViewById(R.id.ll_cancel);   // 返回, above the posts, leaves the circle
        assertTrue(SeededLogin.above(mine, R.id.ll_cancel, R.id.workCircleListView) && SeededLogin.shows(circleBack, "返回"));
        // Leaving the circle finishes it. The message box built earlier is still alive for the
        // clearing below.
        circleBack.performClick();
        assertTrue(mine.isFinishing());
        clear.performClick();   // 清空 in the box, confirmed, then 返回: the cleared messages are not kept as history
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the box emptied", () -> SeededLogin.shows(news, "暂无数据"));
        box.findViewById(R.id.a_topbar_left_btn).performClick();
        // The box keeps its message history in ACache under a key ending in the member id, and
        // clearing must remove that entry.
        assertEquals(null, ACache.get(box).getAsString("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getMemberID()));
    }

    /** A bench app's page shared by 更多 → 工作圈 is a link post: the colleague's row shows its title and picture, a tap opens the page. */
    @Test
    public void aPageSharedFromTheBenchIsALinkThatOpensThePage() throws Exception {
        HomeTabHostAcitivity home = logIn("13800000001");
        // Opens the bench tab, whose second grid cell is the 考勤 app.
        home.selectTab(2);
        WorkBeachActivity bench = (WorkBeachActivity) home.getLocalActivityManager().getActivity(WorkBeachActivity.class.getName());
        GridView apps = (GridView) bench.findViewById(R.id.userGridView);
        await("考勤 on the bench", () -> apps.getChildCount() > 1 && SeededLogin.tappable(apps.getChildAt(1), "考勤"));
        Shadows.shadowOf(home).clearNextStartedActivities();
        apps.performItemClick(apps.getChildAt(1), 1, 1);
        ServiceBrowserActivity page = Robolectric.buildActivity(ServiceBrowserActivity.class, nextScreen(bench, home)).setup().get();
        // The page's WebView is the first child of the webView container, not the container
        // itself.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webView)).getChildAt(0);
        // Delivers the page title through the WebChromeClient the page installed, which the share
        // carries on as the link's title.
        Shadows.shadowOf(web).getWebChromeClient().onReceivedTitle(web, "考勤");   // the page's <title>, as the engine reports it
        View more = page.findViewById(R.id.ll_more);
        assertTrue(SeededLogin.tappable(more, null));
        more.performClick();
        View toCircle = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.work_circle_new);
        await("工作圈 in the menu", () -> SeededLogin.tappable(toCircle, "工作圈"));
        toCircle.performClick();
        // PostTalkByShareActivity is used through its PostTalkActivity type, and the link it shows
        // is the page's URL.
        PostTalkActivity share = Robolectric.buildActivity(PostTalkByShareActivity.class, nextScreen(page)).setup().get();
        assertTrue(SeededLogin.shows(share.findViewById(R.id.linkTextView), web.getUrl()));
        share.findViewById(R.id.btn_publish).performClick();
        await("the link post on the server", () -> server.state.find("posts", "urlLink", web.getUrl()) != null);
        JSONObject stored = server.state.find("posts", "urlLink", web.getUrl());
        // A link post is stored with sendtype "3", the page title in reserve1 and a non-empty
        // image.
        assertTrue(stored.toString(), "3".equals(stored.getString("sendtype")) && "考勤".equals(stored.getString("reserve1"))
                && !stored.getString("image").isEmpty());

        logIn("13800000002");
        WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
        // A link post has empty content, so the empty string finds it. This relies on no other
        // listed post having empty content.
        await("the link row", () -> post(circle, "") != null && row(circle, "") != null);
        View link = row(circle, "").findViewById(R.id.linkLayout);
        // The link row shows the title, and its picture has both a drawable and a width.
        assertTrue(SeededLogin.tappable(link, "考勤") && ((ImageView) link.findViewById(R.id.linkHeadImageView)).getDrawable() != null
                && link.findViewById(R.id.linkHeadImageView).getWidth() > 0);
        link.performClick();
        Intent opened = nextScreen(circle);
        assertEquals(ServiceBrowserActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping the link opens the in-app browser with the shared URL passed in its "url" extra.
        assertEquals(web.getUrl(), opened.getStringExtra("url"));
    }

    /** 添加附件's picker on a phone whose language writes "1,5" for 1.5 (Deutsch): a file ticked is picked. */
    @Test
    @Config(qualifiers = "de")
    public void aFileIsPickedWhereTheLanguageWritesDecimalCommas() throws Exception {
        // The file is written into the picker's root, which every test in this run shares.
        File report = new File(FileSelectActivity.rootPath, "0-Bericht.txt");
        report.getParentFile().mkdirs();
        java.nio.file.Files.write(report.toPath(), "Woche".getBytes("UTF-8"));
        try {   // the picker's root is shared by this run's tests: the file goes again
            FileSelectActivity files = Robolectric.buildActivity(FileSelectActivity.class).setup().get();
            ListView found = (ListView) files.findViewById(R.id.lv_file_list);
            await("the file in the picker", () -> SeededLogin.shows(found, "0-Bericht.txt"));
            for (int row = 0; row < found.getChildCount(); row++) {
                if (SeededLogin.shows(found.getChildAt(row), "0-Bericht.txt")) {
                    found.performItemClick(found.getChildAt(row), row + found.getFirstVisiblePosition(), row);
                }
            }
            files.findViewById(R.id.send_btn).performClick();
            // The picked entry is the path plus "#" and a number, and the expected 5 matches the
            // five bytes of "Woche" written above. Its locale formatting must not break the pick.
            assertEquals("[" + report.getPath() + "#5]", String.valueOf(Shadows.shadowOf(files).getResultIntent().getStringArrayListExtra("CHOICE_LIST")));
        } finally {
            // Deleting the file keeps it out of later tests that list the same folder.
            report.delete();
        }
    }

    /** W15 with no new messages and twelve older ones: 查看更早的消息 shows ten, and the box scrolled to its end shows all twelve. */
    @Test
    public void theMessageBoxPagesOlderMessagesWhenNoneIsNew() throws Exception {
        logIn("13800000002");
        JSONArray older = new JSONArray();
        // Builds twelve older messages, i = 10 to 21, each with its own reply text and a minute
        // from 10 to 21 in its send time.
        for (int i = 10; i < 22; i++) {
            older.add(new JSONObject().fluentPut("messageId", "1").fluentPut("type", "1").fluentPut("sendType", "1")
                    .fluentPut("replyContent", "回复" + i).fluentPut("sendPersonCell", "20001").fluentPut("sendTime", "2024-01-01 10:" + i + ":00"));
        }
        // Seeds the message history under the same ACache key the box uses, for the member just
        // logged in.
        ACache.get(RuntimeEnvironment.getApplication()).put("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getMemberID(), older.toJSONString());
        WorkCircleMsgInfoActivity box = Robolectric.buildActivity(WorkCircleMsgInfoActivity.class).setup().get();
        ListView news = (ListView) box.findViewById(R.id.lv_list);
        // The footer row is the parent of the listview_foot_more view inside it.
        View footer = (View) news.findViewById(R.id.listview_foot_more).getParent();
        await("查看更早的消息", () -> news.getAdapter() != null && SeededLogin.tappable(footer, "查看更早的消息"));
        // The footer is tapped as a list item at its own position, which loads the first page of
        // older messages.
        news.performItemClick(footer, news.getPositionForView(footer), 0);
        // A page holds ten messages, so two of the twelve are still to come.
        await("ten older messages", () -> ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter().getCount() == 10);
        // Each check scrolls to the end again until the footer reads 加载更多.
        await("加载更多 at the end", () -> { news.setSelection(news.getCount() - 1); return SeededLogin.tappable(footer, "加载更多"); });
        long at = android.os.SystemClock.uptimeMillis();   // a drag up on the list
        // A drag up, from y 300 to 100, from the down event through two moves to the up event.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            // Each event comes 50 ms after the one before, because at is advanced as the arguments
            // are read.
            news.dispatchTouchEvent(MotionEvent.obtain(at, at += 50, step[0], news.getWidth() / 2f, step[1], 0));
        }
        // The drag at the list's end loads the remaining two messages, for twelve in all.
        await("all twelve", () -> ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter().getCount() == 12);
    }

    /** A post whose picture came without its full-size part ("thumb,") is listed with its thumbnail. */
    @Test
    public void aPostWhosePictureLacksItsFullSizeIsListed() throws Exception {
        // Clones the first seeded post so the new one keeps its other fields, then gives it its
        // own id and content.
        JSONObject kept = (JSONObject) server.state.section("posts").getJSONObject(0).clone();
        kept.put("pk_message", "2");
        kept.put("content", "新工位的照片");
        // The image value has the thumbnail part only, with nothing after the comma.
        kept.put("image", "files/desk.jpg,");
        server.state.section("posts").add(kept);
        logIn("13800000002");
        WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class).setup().get();
        await("the post", () -> post(circle, "新工位的照片") != null);
        // The post is listed with exactly one thumbnail URL taken from the thumbnail part.
        assertEquals(1, post(circle, "新工位的照片").getThumbImageUrls().size());
    }
}
