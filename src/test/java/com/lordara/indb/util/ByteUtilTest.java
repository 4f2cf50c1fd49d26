/*
 * Checks ByteUtil's XOR of arrays of unequal length, the digit and version number extractors, and
 * what main prints.
 */
package com.lordara.indb.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ByteUtilTest {

	@Test
	public void xorCopiesTheLongerTail() {
		// 1 ^ 3 = 2, then the longer array's remaining 2, 1, 0 are copied unchanged.
		assertArrayEquals(new byte[] { 2, 2, 1, 0 }, ByteUtil.XOR(new byte[] { 1 }, new byte[] { 3, 2, 1, 0 }));
		// 3 ^ 1 = 2, then the 2 left over in the first array is copied, so the order of the
		// arguments does not matter.
		assertArrayEquals(new byte[] { 2, 2 }, ByteUtil.XOR(new byte[] { 3, 2 }, new byte[] { 1 }));
	}

	@Test
	public void extractNumberKeepsTheDigits() {
		// Digits 1, 2 and 3 are joined to 123; text with no digits and null both give -1.
		assertEquals(123, ByteUtil.extractNumber("v1.2a3"));
		assertEquals(-1, ByteUtil.extractNumber("abc"));
		assertEquals(-1, ByteUtil.extractNumber(null));
	}

	@Test
	public void versionPartsArePaddedToFourDigits() {
		// "1.2.10" becomes 1, 0002 and 0010 joined, i.e. 100020010.
		assertEquals(100020010L, ByteUtil.extractVersionNumber("1.2.10"));
		assertEquals(-1, ByteUtil.extractVersionNumber(""));
	}

	@Test
	public void mainPrintsTheLongerLength() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer and restored in finally, so a failure in main
		// cannot leave it redirected.
		System.setOut(new PrintStream(buf));
		try {
			ByteUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("4", buf.toString().trim());
	}
}
