package com.gu.appapplication.pinyin;

import java.io.UnsupportedEncodingException;

/**
 * Turns Chinese text into pinyin letters for sorting contacts. Each common Chinese character
 * (GB2312 level 1, whose codes are laid out in pinyin order) becomes the lower-case first letter
 * of its pinyin; every other character is kept as it is. The callers group by the first letter.
 */
public class CharacterParser {
	/** The first character of each initial's block in GB2312, and the initials in that order. */
	private static final String FIRSTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	/** Code of the last GB2312 level 1 character. */
	private static final int LAST = 0xD7F9;
	private static CharacterParser instance;
	private int[] starts;

	public static CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	private CharacterParser() {
		starts = new int[FIRSTS.length()];
		for (int i = 0; i < starts.length; i++) {
			starts[i] = code(FIRSTS.charAt(i));
		}
	}

	/** The GB2312 code of c, or -1 when it has none. */
	private int code(char c) {
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			return b.length == 2 ? ((b[0] & 0xff) << 8) | (b[1] & 0xff) : -1;
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
	}

	public String getSelling(String chinese) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			int code = c < 0x80 ? -1 : code(c);
			if (code >= starts[0] && code <= LAST) {
				int k = starts.length - 1;
				while (code < starts[k]) {
					k--;
				}
				sb.append(LETTERS.charAt(k));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
