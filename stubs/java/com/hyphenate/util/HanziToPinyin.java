// Stand-in for the Hyphenate chat SDK's HanziToPinyin, handing on to pinyin4j: each Chinese character
// becomes a token whose target is its first pinyin reading in upper case without tone ("张" -> "ZHANG");
// each run of other characters becomes one token whose target is the run itself.
package com.hyphenate.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

public class HanziToPinyin {
	private static final HanziToPinyin sInstance = new HanziToPinyin();
	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	public static class Token {
		public String source;
		public String target;

		Token(String source, String target) {
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder other = new StringBuilder();
		for (char ch : input.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(ch, mFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (pinyin == null || pinyin.length == 0) {
				other.append(ch);
				continue;
			}
			flush(tokens, other);
			tokens.add(new Token(String.valueOf(ch), pinyin[0]));
		}
		flush(tokens, other);
		return tokens;
	}

	private static void flush(ArrayList<Token> tokens, StringBuilder other) {
		if (other.length() > 0) {
			tokens.add(new Token(other.toString(), other.toString()));
			other.setLength(0);
		}
	}
}
