/*
 * Checks StringUtil's null and blank rules, hyphenated date conversion, byte lengths, and
 * substrings and padding counted in EUC-KR bytes.
 */
package com.lordara.indb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void nullAndEmptyRules() {
		assertTrue(StringUtil.isNull(null));
		// isNull is true only for null; isNullEmpty also treats blank text and the text "NULL" as
		// empty.
		assertFalse(StringUtil.isNull(""));
		assertTrue(StringUtil.isNullEmpty(" "));
		assertTrue(StringUtil.isNullEmpty("NULL"));
		assertFalse(StringUtil.isNullEmpty("a"));
		// The two-argument forms return the replacement only where the one-argument form is true,
		// so "" is kept by isNull.
		assertEquals("r", StringUtil.isNull(null, "r"));
		assertEquals("", StringUtil.isNull("", "r"));
		assertEquals("r", StringUtil.isNullEmpty("null", "r"));
		assertEquals("a", StringUtil.isNullEmpty("a", "r"));
	}

	@Test
	public void hyphenDates() {
		assertEquals("20261212", StringUtil.removeHyphenDate("2026-12-12"));
		assertEquals("2026-12-12", StringUtil.addHyphenDate("20261212"));
		// Blank or null input gives "" from both date helpers.
		assertEquals("", StringUtil.removeHyphenDate(" "));
		assertEquals("", StringUtil.addHyphenDate(null));
	}

	@Test
	public void byteLengths() {
		assertEquals(3, StringUtil.toByteLength("abc"));
		// Empty text gives -1, not 0.
		assertEquals(-1, StringUtil.toByteLength(""));
		// Each Hangul syllable is 2 bytes in EUC-KR, so 2 + 2 + 1 = 5.
		assertEquals(5, StringUtil.toByteEucKrLength("한글a"));
		assertEquals(-1, StringUtil.toByteEucKrLength(null));
	}

	@Test
	public void eucKrSubstringAndPads() {
		// Offsets count EUC-KR bytes: a, b and 가 fill bytes 0 to 3.
		assertEquals("ab가", StringUtil.subStringUTF8("ab가나", 0, 4));
		// From byte 2, 가 takes bytes 2 and 3; 나 would need bytes 4 and 5 but only 4 is in range,
		// so a space stands in for it.
		assertEquals("가 ", StringUtil.subStringUTF8("ab가나", 2, 3));
		// Start 2 skips the two bytes of 가.
		assertEquals("ab", StringUtil.subStringUTF8("가ab", 2, 2));
		assertEquals("  ab", StringUtil.toLeftPad("ab", 4));
		assertEquals("ab  ", StringUtil.toRightPad("ab", 4));
		// 가 is 2 bytes, so two spaces bring it to 4.
		assertEquals("가  ", StringUtil.toEucKrRightPad("가", 4));
	}
}
