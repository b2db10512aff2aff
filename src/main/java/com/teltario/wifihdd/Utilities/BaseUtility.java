/*
 * String helpers for the UI and network code: an input filter, percent-encoding and decoding of
 * paths, time and size formatting, and Wi-Fi WEP and WPA key checks that return an error text or
 * "". All methods are static and keep no state beyond constant tables. The encoder and decoder
 * share the same %XX test, so a valid escape passes through encodePath unchanged and is turned
 * back into bytes by decodeString.
 */
package com.teltario.wifihdd.Utilities;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseUtility {

	private static final String HEX = "0123456789ABCDEF";
	/**
	 * Characters that encodePath copies unchanged. Everything else, including a lone '%', a space
	 * and non-ASCII text, becomes %XX bytes.
	 */
	private static final String PATH_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~/";
	private static final Pattern URL_PREFIX = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://[^/]*");

	/* Keeps ASCII letters and digits only */
	public static InputFilter alphabetFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder sb = new StringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
					sb.append(c);
			}
			// Null tells the framework to accept the typed text as it is. A shorter builder
			// replaces the text, so pasting "a-b 1" leaves "ab1".
			return sb.length() == end - start ? null : sb;
		}
	};

	private static boolean isHex(char c) {
		return "0123456789ABCDEFabcdef".indexOf(c) >= 0;
	}

	private static boolean isEscape(String s, int i) {
		// True only for a '%' followed by two hex digits inside the string, so a "%2" at the end
		// or a "%zz" is not an escape.
		return s.charAt(i) == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2));
	}

	/**
	 * Percent-encodes (UTF-8) a URL's path, or a bare path or name. Scheme, host, port, every '/'
	 * and existing %XX escapes are kept, so encoding twice changes nothing.
	 */
	public static String encodePath(String s) {
		Matcher m = URL_PREFIX.matcher(s);
		int start = m.find() ? m.end() : 0;
		StringBuilder sb = new StringBuilder(s.substring(0, start));
		for (int i = start; i < s.length(); i++) {
			char c = s.charAt(i);
			if (PATH_SAFE.indexOf(c) >= 0 || isEscape(s, i)) {
				sb.append(c);
			} else {
				// Reads a whole code point, so a surrogate pair is encoded as one four-byte UTF-8
				// sequence and the loop index then skips its second char. For example, "é" gives
				// %C3%A9 and a space gives %20.
				int cp = s.codePointAt(i);
				for (byte b : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8))
					sb.append('%').append(HEX.charAt((b >> 4) & 15)).append(HEX.charAt(b & 15));
				i += Character.charCount(cp) - 1;
			}
		}
		return sb.toString();
	}

	/** Decodes %XX escapes (UTF-8); '+' stays '+'. */
	public static String decodeString(String s) {
		StringBuilder sb = new StringBuilder();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			if (isEscape(s, i)) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				// Pending escape bytes are decoded together before each literal char, so a
				// multibyte run such as "%C3%A9x" becomes "éx". Bytes that are not valid UTF-8
				// become replacement characters.
				sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				bytes.reset();
				sb.append(s.charAt(i));
			}
		}
		sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		return sb.toString();
	}

	public static String replaceCharAt(String s, int pos, String replacement) {
		return s.substring(0, pos) + replacement + s.substring(pos + 1);
	}

	public static String GetUTCdatetimeAsString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/* Minutes and seconds of a time in milliseconds in any time zone: "02:05" for 125000; an hour or more wraps */
	public static String minutesSeconds(long ms) {
		return String.format("%02d:%02d", ms / 60000 % 60, ms / 1000 % 60);
	}

	/* "" for a negative size (the "Back" row) */
	public static String readableFileSize(long size) {
		if (size < 0)
			return "";
		if (size == 0)
			return "0 B";
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		// Index of the power of 1024. For 1536 the log ratio is about 1.06, so group is 1 and the
		// result is "1.5 KB" in an English locale. Sizes beyond TB stay in TB.
		int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
	}

	private static boolean isAscii(String key) {
		for (int i = 0; i < key.length(); i++) {
			if (key.charAt(i) < 0x20 || key.charAt(i) > 0x7e)
				return false;
		}
		return true;
	}

	private static boolean isHexString(String key) {
		for (int i = 0; i < key.length(); i++) {
			if (!isHex(key.charAt(i)))
				return false;
		}
		return true;
	}

	/* "" when valid: 5 or 13 ASCII characters, or 10 or 26 hex digits */
	public static String valid_wl_sec_wep_key(String key) {
		int len = key.length();
		if (((len == 5 || len == 13) && isAscii(key)) || ((len == 10 || len == 26) && isHexString(key)))
			return "";
		return "WEP key must be 5 or 13 ASCII characters, or 10 or 26 hex digits";
	}

	/* "" when valid: 8 to 63 ASCII characters, or 64 hex digits */
	public static String valid_wl_sec_wpa_psk_key(String key) {
		int len = key.length();
		if ((len >= 8 && len <= 63 && isAscii(key)) || (len == 64 && isHexString(key)))
			return "";
		return "WPA key must be 8 to 63 ASCII characters, or 64 hex digits";
	}
}
