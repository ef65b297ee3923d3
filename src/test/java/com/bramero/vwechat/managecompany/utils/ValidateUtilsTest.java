/*
 * Covers two sets of input checks. The ValidateUtils checks either return normally or throw
 * ValidateEmptyException, and the exception's message is exactly the text passed to the check. The
 * PatternUtil checks return a boolean for mobile numbers and for company names.
 */
package com.bramero.vwechat.managecompany.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The input rules of the staff and enterprise forms (C15, C16): a failed check carries the text
 * the form shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidateUtilsTest {


    @Test
    public void emptyOrBlankInputFailsWithItsMessage() throws Exception {
        // A non-blank name passes without throwing.
        ValidateUtils.checkNotEmpty("张三", "请输入员工姓名!");
        // Null, empty and whitespace-only text all fail, so text made only of blanks counts as
        // empty.
        for (String bad : new String[] {null, "", "   "}) {
            try {
                ValidateUtils.checkNotEmpty(bad, "请输入员工姓名!");
                fail("accepted " + bad);
            } catch (ValidateEmptyException e) {
                assertEquals("请输入员工姓名!", e.getMessage());
            }
        }
        try {
            // The cast to Object makes the compiler choose the validate overload that takes an
            // Object. A null object fails with the given text.
            ValidateUtils.validate((Object) null, "请选择企业人数！");
            fail();
        } catch (ValidateEmptyException e) {
            assertEquals("请选择企业人数！", e.getMessage());
        }
        try {
            // checkTrue throws when the condition is false and carries the message the form shows.
            ValidateUtils.checkTrue(false, "请输入正确的手机号码!");
            fail();
        } catch (ValidateEmptyException e) {
            assertEquals("请输入正确的手机号码!", e.getMessage());
        }
    }

    @Test
    public void emptyListFails() throws Exception {
        // A one-element list passes, while an empty list throws with its message.
        ValidateUtils.validateNotEmpty(Collections.singletonList("m1"), "群组成员空");
        try {
            ValidateUtils.validateNotEmpty(new ArrayList<String>(), "群组成员空");
            fail();
        } catch (ValidateEmptyException e) {
            assertEquals("群组成员空", e.getMessage());
        }
    }

    @Test
    public void mobileAndCompanyNameFormats() {
        // 13800138000 passes. A ten-digit number, an eleven-digit number starting with 2, and null
        // all fail.
        assertTrue(PatternUtil.isValidMobile("13800138000"));
        assertFalse(PatternUtil.isValidMobile("1380013800"));
        assertFalse(PatternUtil.isValidMobile("23800138000"));
        assertFalse(PatternUtil.isValidMobile(null));
        assertTrue(PatternUtil.isValidCorpName("北京某某科技有限公司"));
        // A single letter is rejected, and so is a name containing angle brackets.
        assertFalse(PatternUtil.isValidCorpName("A"));
        assertFalse(PatternUtil.isValidCorpName("公司<script>"));
    }
}
