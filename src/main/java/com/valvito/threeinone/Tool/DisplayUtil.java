/*
 * Converts sizes from density-independent units to pixels, and converts between weekday text and
 * an eight-character bit string. binaryNumber scans a text for eight resource strings and writes
 * one character for each. binaryDate reads such a string back and joins the matching resource
 * strings with "、", using the same bit layout in reverse. BinaryToDecimal takes an int whose
 * decimal digits are bits and returns its value. The text methods need a Context only to resolve
 * the R.string entries, which must match between writing and reading.
 */
package com.valvito.threeinone.Tool;

import android.content.Context;
import android.util.TypedValue;

import com.valvito.threeinone.R;

/**
 * 类: DisplayUtil <br>
 * 描述: 屏幕显示相关 <br>
 */

public class DisplayUtil {
    /**
     * The dip value is scaled by the screen density from the context's DisplayMetrics; at a
     * density of 2.0, 10 dip gives 20.
     */
    public static int dipToPix(Context context, int dip) {
        // The cast truncates toward zero, so 3 dip at density 1.5 is 4.5 and becomes 4.
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Each decimal digit of the argument counts as one bit, least significant digit first: 101
     * gives 1·1 + 0·2 + 1·4 = 5, and 0 gives 0. An int has at most ten decimal digits, so at most
     * ten bits are read.
     */
    public static int BinaryToDecimal(int array) {
        int sum = 0, i = 0;
        int m = 0;
        while (array != 0) {
            m = array % 10;
            // Math.pow returns a double; the compound += narrows the sum back to int after each
            // addition.
            sum += m * Math.pow(2, i++);
            // Integer division drops the digit just read, and the loop ends when no digits remain.
            array = array / 10;
        }
        return sum;
    }

    /**
     * 根据日期文字生成8位二进制字符串（tv_onday 为最低位，tv_only 为最高位）
     * @param dayType
     * @return
     */
    public static String binaryNumber(Context context, String dayType) {
        // Each check prepends one character, so the first check ends up rightmost; a text naming
        // only tv_onday and tv_wednesday gives "00000101". Matching uses contains, so the order of
        // days in the text and any separators between them do not matter.
        String date = dayType;
        String dateNumber = "";
        if (date.contains(context.getString(R.string.tv_onday))) {
            dateNumber = "1" + dateNumber;
        } else {
            dateNumber = "0" + dateNumber;
        }
        if (date.contains(context.getString(R.string.tv_tuesday))) {
            dateNumber = "1" + dateNumber;
        } else {
            dateNumber = "0" + dateNumber;
        }
        if (date.contains(context.getString(R.string.tv_wednesday))) {
            dateNumber = "1" + dateNumber;
        } else {
            dateNumber = "0" + dateNumber;
        }

        if (date.contains(context.getString(R.string.tv_thursday))) {
            dateNumber = "1" + dateNumber;
        } else {
            dateNumber = "0" + dateNumber;
        }

        if (date.contains(context.getString(R.string.tv_friday))) {
            dateNumber = "1" + dateNumber;
        } else {
            dateNumber = "0" + dateNumber;
        }

        if (date.contains(context.getString(R.string.tv_saturday))) {
            dateNumber = "1" + dateNumber;
        } else {
            dateNumber = "0" + dateNumber;
        }

        if (date.contains(context.getString(R.string.tv_sunday))) {
            dateNumber = "1" + dateNumber;
        } else {
            dateNumber = "0" + dateNumber;
        }

        if (date.contains(context.getString(R.string.tv_only))) {
            dateNumber = "1" + dateNumber;
        } else {
            dateNumber = "0" + dateNumber;
        }
        // The result is always exactly eight characters, each 0 or 1.
        return dateNumber;
    }

    /**
     * 将二进制字符串转换为日期文字（如：0101010）
     * @param context
     * @param binaryNumber
     * @return
     */
    public static String binaryDate(Context context, String binaryNumber) {
        String date = "";
        // Strings of seven or fewer characters are left-padded with zeros to eight, so "101"
        // becomes "00000101" and reads as tv_onday plus tv_wednesday.
        while (binaryNumber.length() <= 7) {
            binaryNumber = "0" +binaryNumber;
        }
        // Walking from the last character backwards lists names in the order tv_onday, tv_tuesday
        // … tv_sunday, tv_only; for "00000101" the result is the tv_onday string, then "、", then
        // the tv_wednesday string.
        for (int i = binaryNumber.length() - 1; i >= 0; i--) {
            LogUtil.i("BinaryToDecimal", "==i=>"+ binaryNumber.charAt(i));
            // Any character other than '0' counts as set, not only '1'.
            if (!"0".equals("" + binaryNumber.charAt(i))) {

                // Index 0 is the leftmost character, the one binaryNumber fills from tv_only; only
                // indexes 0 to 7 have a branch.
                if (i == 0) {
                    // The "、" separator goes only between names, never before the first one.
                    if (!date.equals("")) {
                        date = date + "、" +
                                context.getString(R.string.tv_only);
                    } else {
                        date = date + context.getString(R.string.tv_only);
                    }
                } else if (i == 1) {
                    if (!date.equals("")) {
                        date = date + "、" +
                                context.getString(R.string.tv_sunday);
                    } else {
                        date = date + context.getString(R.string.tv_sunday);
                    }
                } else if (i == 2) {
                    if (!date.equals("")) {
                        date = date + "、" +
                                context.getString(R.string.tv_saturday);
                    } else {
                        date = date + context.getString(R.string.tv_saturday);
                    }
                } else if (i == 3) {
                    if (!date.equals("")) {
                        date = date + "、" +
                                context.getString(R.string.tv_friday);
                    } else {
                        date = date + context.getString(R.string.tv_friday);
                    }
                } else if (i == 4) {
                    if (!date.equals("")) {
                        date = date + "、" +
                                context.getString(R.string.tv_thursday);
                    } else {
                        date = date + context.getString(R.string.tv_thursday);
                    }
                } else if (i == 5) {
                    if (!date.equals("")) {
                        date = date + "、" +
                                context.getString(R.string.tv_wednesday);
                    } else {
                        date = date + context.getString(R.string.tv_wednesday);
                    }
                } else if (i == 6) {
                    if (!date.equals("")) {
                        date = date + "、" +
                                context.getString(R.string.tv_tuesday);
                    } else {
                        date = date + context.getString(R.string.tv_tuesday);
                    }
                } else if (i == 7) {
                    if (!date.equals("")) {
                        date = date + "、" +
                                context.getString(R.string.tv_onday);
                    } else {
                        date = date + context.getString(R.string.tv_onday);
                    }

                }
            }
        }
        // An all-zero string, or an empty one padded to eight zeros, returns "".
        return date;
    }
}
