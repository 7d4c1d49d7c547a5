package com.valvito.threeinone.widget.contactListView;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Letters of Chinese characters, taken from their Hanyu Pinyin (pinyin4j).
 */
public class ChineseToEnglish {

    /**
     * Returns the character code of c's index letter: c itself for an ASCII character, the upper
     * case first letter of the pinyin for a Chinese character, and c itself when it has no pinyin.
     */
    public static int getCnAscii(char c) {
        if (c < 128) {
            return c;
        }
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin == null || pinyin.length == 0 || pinyin[0].length() == 0) {
            return c;
        }
        return Character.toUpperCase(pinyin[0].charAt(0));
    }
}
