/*
 * Checks user-entered text. isSpace treats null or whitespace-only text as blank, and isEmpty also
 * counts the literal "null" in any case. judgeNaRational and judgePsdRational reject null, empty
 * and "null", trim the input, then check its byte length and an allowed-character pattern.
 */
package com.valvito.threeinone.Tool;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 字符串的工具类  */
public class StringUtil {
	
	/**判断是否是空的或者只有空格 */
	public static boolean isSpace(String s) {  
	    // trim drops characters up to U+0020 at both ends, so "  " counts as blank.
	    return (s == null || s.trim().length() == 0);  
	 } 
	
	/*
	 * 判断 家庭名字的合理性
	 */
	public static boolean judgeNaRational(String name) {
		if (!TextUtils.isEmpty(name)&&!"null".equalsIgnoreCase(name)) {
			name=name.trim();
			//判断是否超过30字节
            byte[] utf8 = name.getBytes();
            // getBytes uses the platform default charset, which on Android is UTF-8. Each Chinese
            // character is then 3 bytes, so 10 characters (30 bytes) pass and 11 characters (33
            // bytes) fail.
            if (utf8.length> 30) {
                return false;
            } else {
				Pattern pattern = Pattern.compile("^[a-zA-Z0-9_\\s\u4E00-\u9FA5]+$");//只包含中文、字母、数字、下划线、空白
				Matcher matcher = pattern.matcher(name);

				return matcher.matches();

			}

		} else {
			return false;
		}

	}

	/*
	 * 判断 密码的合理性
	 */
	public static boolean judgePsdRational(String name) {
		if (!TextUtils.isEmpty(name)&&!"null".equalsIgnoreCase(name)) {
			name=name.trim();
			//判断是不是6到16位
            byte[] utf8 = name.getBytes();
            // Together these limits allow 6 to 16 bytes, and the pattern admits only ASCII, so
            // bytes equal characters. "abc12" fails, while "  abc123 " passes because it is
            // trimmed first.
            if (utf8.length> 16) {
                return false;
			} else if (utf8.length < 6) {
                return false;
            } else {
				Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");//只包含字母、数字
				Matcher matcher = pattern.matcher(name);

				return matcher.matches();

			}

		} else {
			return false;
		}

	}

    /*
	 * 判断字符串是否为空或者为Null
	 */
    public static boolean isEmpty(String s) {
        // TextUtils.isEmpty already returns true for null, so the null check at the end never
        // decides the result.
        if (TextUtils.isEmpty(s)||"null".equalsIgnoreCase(s)||s == null) {
            return true;
        } else {
            return false;
        }
    }
	 
}
