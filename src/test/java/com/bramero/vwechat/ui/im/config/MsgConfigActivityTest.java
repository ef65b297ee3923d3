package com.bramero.vwechat.ui.im.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.ui.im.SetChatBgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * One-to-one chat settings show the member; the pin switch, in its labelled row, puts the chat on the
 * pinned list and takes it off again; 设置聊天背景 offers its choices, and backing out of them leaves the settings open.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgConfigActivityTest {

    @Test
    public void pinSwitchTogglesThePinnedChat() {
        VWeChatApplication app = VWeChatApplication.getInstance();
        app.getSqliteInstance().execSQL("INSERT OR REPLACE INTO enterprise_info (id, partName) VALUES (?,?)",
                new Object[]{"d1", "研发部"});
        app.getSqliteInstance().execSQL(
                "INSERT OR REPLACE INTO member_info (id, orgNum, memberName, telNum) VALUES (?,?,?,?)",
                new Object[]{"m8", "d1", "李四", "13800000008"});
        Intent intent = new Intent(app, MsgConfigActivity.class).putExtra("TYPE", "1").putExtra("TASK_ID", "m8");
        MsgConfigActivity screen = Robolectric.buildActivity(MsgConfigActivity.class, intent).setup().get();
        assertEquals("李四", ((TextView) screen.findViewById(R.id.senderNam)).getText().toString());
        // the switch stands in its labelled row, on the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.topChatImg).isShown() && screen.findViewById(R.id.topChatImg).getHeight() > 0
                && SeededLogin.shows(screen.findViewById(R.id.topChatRelative), "置顶聊天"));
        MsgConfigModelImpl pins = new MsgConfigModelImpl(app.getSharedPreferences("topChatId", Context.MODE_PRIVATE));

        screen.findViewById(R.id.topChatImg).performClick();
        assertTrue(pins.isTopChat("m8"));

        screen.findViewById(R.id.topChatImg).performClick();
        assertFalse(pins.isTopChat("m8"));

        // 设置聊天背景 opens its choices, each drawn with its word
        screen.findViewById(R.id.setChatBg).performClick();
        Intent toBackground = shadowOf(screen).getNextStartedActivity();
        Activity background = Robolectric.buildActivity(SetChatBgActivity.class, toBackground).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int[] ids = {R.id.selectChatBackground, R.id.selectFromGallery, R.id.selectFromPhoto};
        String[] words = {"选择背景图", "从手机相册选择", "拍一张"};
        for (int i = 0; i < ids.length; i++) {
            View choice = background.findViewById(ids[i]);
            assertTrue(words[i], choice.isShown() && choice.getHeight() > 0 && SeededLogin.shows(choice, words[i]));
        }
        // backing out of the choices leaves the settings open
        background.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(screen).receiveResult(toBackground, shadowOf(background).getResultCode(), shadowOf(background).getResultIntent());
        assertFalse(screen.isFinishing());
    }
}
