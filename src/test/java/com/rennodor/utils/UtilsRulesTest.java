/*
 * Checks the string, phone number, file name, file I/O, size display and image sample-size helpers
 * with fixed inputs and expected outputs. Each test is independent, and the file I/O test works
 * inside a temporary folder.
 */
package com.rennodor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.UIHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;

/** The string, file and number rules the app's screens rely on. */
public class UtilsRulesTest {

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void emptyAndBlankText() {
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(""));
		// isEmpty only checks for null or zero length, while isNotBlank also treats whitespace as
		// empty.
		assertFalse(StringUtils.isEmpty(" "));
		assertFalse(StringUtils.isNotBlank(" \t"));
		assertTrue(StringUtils.isNotBlank(" a "));
		assertEquals("", StringUtils.defaultIfEmpty(null));
		assertEquals(" ", StringUtils.defaultIfEmpty(" "));
		// Text that is only whitespace is replaced by the default given.
		assertEquals("false", StringUtils.defaultIfBlank("  ", "false"));
		assertTrue(Nulls.isEmpty((CharSequence) null));
		assertTrue(Nulls.isEmptyList(Collections.emptyList()));
		assertFalse(Nulls.isEmptyOrNull(Collections.singletonList("x")));
	}

	@Test
	public void mobileNumbers() {
		assertTrue(UIHelper.isMobileNumber("13800000000"));
		// Surrounding spaces are accepted by isPhoneNumber.
		assertTrue(UIHelper.isPhoneNumber(" 19912345678 "));
		// Ten digits are too few, and a number whose first digit is 2 is rejected as well.
		assertFalse(UIHelper.isMobileNumber("1380000000"));
		assertFalse(UIHelper.isMobileNumber("23800000000"));
		assertFalse(UIHelper.isMobileNumber(null));
	}

	@Test
	public void fileNamesAndSizes() {
		assertEquals("pdf", FileUtils.getSuffix("report.v2.pdf"));
		// Only a dot in the last path segment counts, so the dot in the directory name gives no
		// suffix.
		assertEquals("", FileUtils.getSuffix("dir.d/README"));
		// Unlike getSuffix, getFileFormat keeps the leading dot.
		assertEquals(".jpg", FileUtils.getFileFormat("/sdcard/a.jpg"));
		assertEquals("report.v2", FileUtils.getFileNosSuffix("report.v2.pdf"));
		assertTrue(FileUtils.isImage("A.JPG"));
		assertFalse(FileUtils.isImage("a.mp4"));
		assertTrue(FileUtils.isVideo("a.mp4"));
		// Below 1024 the size is shown in bytes. 1536 is 1.5 × 1024, so it shows "1.5 KB", and 2 ×
		// 1024 × 1024 shows "2.0 MB" with one decimal.
		assertEquals("1023 B", FileUtils.byteCountToDisplaySize(1023));
		assertEquals("1.5 KB", FileUtils.byteCountToDisplaySize(1536));
		assertEquals("2.0 MB", FileUtils.byteCountToDisplaySize(2 * 1024 * 1024));
	}

	@Test
	public void filesAreWrittenCopiedHashedAndDeleted() throws Exception {
		File dir = folder.newFolder("a");
		// The "sub" directory doesn't exist yet, so writing must create the parent directories.
		File file = new File(dir, "sub/x.bin");
		FileUtils.writeByteArrayToFile(file, "abc".getBytes("UTF-8"));
		File copy = new File(dir, "y.bin");
		FileUtils.copyFile(file, copy);
		assertArrayEquals("abc".getBytes("UTF-8"), FileUtils.readFileToBytes(copy));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.encodeFileMD5(copy.getPath()));
		// A missing file returns null instead of throwing.
		assertNull(FileUtils.readFileToBytes(new File(dir, "missing")));
		FileUtils.deleteDirectory(dir);
		assertFalse(dir.exists());
	}

	@Test
	public void sampleSizeKeepsTheShortSideAndThePixelLimit() {
		assertEquals(1, ImageUtils.computeSampleSize(800, 600, -1, -1));
		// 3000 / 4 = 750 keeps the short side at 700 or more, while 3000 / 8 = 375 would not.
		assertEquals(4, ImageUtils.computeSampleSize(4000, 3000, 700, -1));
		assertEquals(2, ImageUtils.computeSampleSize(2000, 1000, -1, 1000 * 1000));
		// At 4 the image would have 1000 × 750 = 750000 pixels, over the 200000 limit. At 8 it has
		// 500 × 375 = 187500, so the pixel limit decides.
		assertEquals(8, ImageUtils.computeSampleSize(4000, 3000, 1000, 100 * 100 * 20));
	}
}
