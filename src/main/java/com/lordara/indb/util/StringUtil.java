/*
 * Static string helpers: null or blank checks with optional fallbacks, hyphen removal and
 * insertion for eight-digit yyyyMMdd dates, byte-length measurement in the default charset or
 * EUC-KR, space padding to a byte width, and a substring cut by EUC-KR byte offsets. isNullEmpty
 * underlies most of them.
 */
package com.lordara.indb.util;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtil {

	public static final SimpleDateFormat sdfDt = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.S", Locale.KOREA);

	public static boolean isNull(String str) {
		boolean rst = false;

		if (str == null) {
			rst = true;
		}

		return rst;
	}

	public static boolean isNullEmpty(String str) {
		boolean rst = false;

		// True for null, whitespace-only text, and the literal word null in any case, so "NULL"
		// counts as empty.
		if ((str == null) || (str.trim().length() < 1)) {
			rst = true;
		} else {
			if ("null".equalsIgnoreCase(str)) {
				rst = true;
			}
		}

		return rst;
	}

	public static String isNull(String str, String replace) {
		if (StringUtil.isNull(str)) {
			return replace;
		} else {
			return str;
		}
	}

	public static String isNullEmpty(String str, String replace) {
		if (StringUtil.isNullEmpty(str)) {
			return replace;
		} else {
			return str;
		}
	}

	public static String removeHyphenDate(String val) {
		if (!isNullEmpty(val)) {
			val = val.replaceAll("-", "");
		} else {
			val = "";
		}
		return val;
	}

	public static String addHyphenDate(String val) {
		if (!isNullEmpty(val)) {
			// Needs at least eight characters, else StringIndexOutOfBoundsException; anything past
			// the eighth is dropped.
			val = val.substring(0, 4) + "-" + val.substring(4, 6) + "-"
					+ val.substring(6, 8);
		} else {
			val = "";
		}
		return val;
	}

	/**
	 * 문자열의 byte 길이를 리턴한다.
	 * 
	 * @param str
	 *            byte 길이를 구할 문자열
	 * @return byte 길이, 문자열이 비어 있으면 -1
	 */
	public static int toByteLength(String str) {
		if (!isNullEmpty(str)) {
			// Uses the platform default charset, so the count for non-ASCII text varies by
			// environment.
			return str.getBytes().length;
		} else {
			return -1;
		}
	}

	/**
	 * EUC-KR byte number
	 */
	public static int toByteEucKrLength(String str) {
		if (!isNullEmpty(str)) {
			try {
				return str.getBytes("EUC-KR").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * 
	 * @param data
	 *            파싱할 문자열
	 * @param position
	 *            파싱 시작 위치
	 * @param byteLength
	 *            파싱할 길이
	 */
	public static String subStringUTF8(String data, int position,
			int byteLength) {
		byte[] bytEucKr = null;

		int readStart = 0;
		int readEnd = 0;
		int lenEucKr = 0;
		int iChar = 0;
		int i = 0;

		try {
			// Offsets are measured in EUC-KR bytes; a negative byte marks the first half of a
			// two-byte character, and the extra ++ skips its second half while readStart counts
			// characters.
			bytEucKr = data.getBytes("EUC-KR");
			lenEucKr = bytEucKr.length;

			// 읽기 시작할 위치를 찾는다.
			for (i = 0; (i < lenEucKr) && (position > i); ++i) {
				iChar = bytEucKr[i];
				if ((iChar > 127) || (iChar < 0)) {
					++i;
				}
				++readStart;
			}

			readEnd = readStart;

			// 지정한 길이만큼 데이터를 읽어 들인다.
			// Bytes are read from the byte offset i where the start was found.
			int lenEnd = i + byteLength;
			// Counts the characters covered by byteLength bytes from offset i; reading past the
			// array end is caught below, leaving readEnd at the characters counted so far.
			for (int j = i; j < lenEnd; ++j) {
				iChar = bytEucKr[j];
				if ((iChar > 127) || (iChar < 0)) {
					++j;
				}
				++readEnd;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String tmpStr = data.substring(readStart, readEnd);
		try {
			int tmpLen = tmpStr.getBytes("EUC-KR").length;

			// A two-byte character straddling the limit overshoots by one byte; it is dropped and
			// a space added, so three two-byte characters cut at 3 bytes give the first plus a
			// space, still 3 bytes wide.
			if (tmpLen > byteLength) {
				return new StringBuffer(data.substring(readStart, readEnd - 1))
						.append(" ").toString();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return data.substring(readStart, readEnd);
	}

	public static String toLeftPad(String str, int maxLen) {
		// Blank input measures -1, so it gets maxLen+1 spaces; text already at or over maxLen
		// bytes is returned unpadded and untruncated.
		int space = maxLen - toByteLength(str);
		String tmp = "";

		for (int i = 0; i < space; i++) {
			tmp = new StringBuffer(tmp).append(" ").toString();
		}

		return new StringBuffer(tmp).append(str).toString();
	}

	public static String toRightPad(String str, int maxLen) {
		int space = maxLen - toByteLength(str);
		String tmp = "";

		for (int i = 0; i < space; i++) {
			tmp = new StringBuffer(tmp).append(" ").toString();
		}

		return new StringBuffer(String.valueOf(str)).append(tmp).toString();
	}

	/**
	 * EUC-kr right pad
	 */
	public static String toEucKrRightPad(String str, int maxLen) {
		int space = maxLen - toByteEucKrLength(str);
		String tmp = "";

		for (int i = 0; i < space; i++) {
			tmp = new StringBuffer(tmp).append(" ").toString();
		}

		return new StringBuffer(String.valueOf(str)).append(tmp).toString();
	}
}
