/*
 * String helpers for cutting text to a length budget, measuring display width, flagging characters
 * outside a fixed set of ranges and counting regex matches. subString relies on limitString, which
 * trims by GBK byte count; the other methods stand alone.
 */
package cn.teltevex.aflibraries.utils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */

public class StringUtil {
    /**
     * Returns an empty string for null or negative n; a string of at most n characters comes
     * back with no suffix.
     */
    public static String subString(String target, int n, String suffix) {
        if (target == null || n < 0) {
            return "";
        } else {
            if (target.length() <= n) {
                return target;
            }
            // The length check counts chars but limitString counts GBK bytes, so the kept part can
            // be shorter than n: "中文字符" with n 3 becomes "中" plus the suffix.
            return new StringBuffer().append(limitString(target, n)).append(suffix).toString();
        }
    }

    /**
     * 截取字符串，使其GBK编码后的字节数不超过n
     */
    public static String limitString(String target, int n) {
        try {

            if (target == null) {
                return "";
            }
            // Starts from at most n chars, then drops one char at a time until the GBK byte length
            // fits: "中文ab" with n 3 tries "中文a" (5 bytes), then "中文" (4), then returns "中" (2).
            String tmp = target.substring(0,

                    // 截取一小段
                    target.length() < n ? target.length() : n);

            // 转换为 GBK
            int len = tmp.getBytes("GBK").length;
            // index starts at n even when target is shorter, so the clamp in the loop keeps
            // substring within range.
            int index = n;
            while (len > n) {
                index -= 1;

                // 保证不越界
                tmp = target.substring(0, index > target.length() ? target.length() : index);
                len = tmp.getBytes("GBK").length;
            }

            return tmp;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A negative n makes substring throw, which lands here and yields an empty string.
            return "";
        }

    }

    public static int getStringSize(String labelString) {
        int valueLength = 0;
        // A char whose UTF-8 form is three bytes, such as most CJK text, counts as 2 and any other
        // as 1, so "a中" measures 3; a null argument throws NullPointerException.
        for (int i = 0; i < labelString.length(); i++) {
            String temp = labelString.substring(i, i + 1);
            try {
                if (temp.getBytes("utf-8").length == 3) {
                    valueLength = valueLength + 2;
                } else {
                    valueLength++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return valueLength;
    }

    /**
     * 取指定长度的字串
     *
     * @param labelString
     * @return
     */
    public static String getLimitSubstring(String labelString, int limitlength) {
        int valueLength = 0;
        int charCount = labelString.length();
        for (int i = 0; i < charCount; i++) {
            String temp = labelString.substring(i, i + 1);
            try {
                if (temp.getBytes("utf-8").length == 3) {
                    valueLength = valueLength + 2;
                } else {
                    valueLength++;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Cuts before the char that pushes the total past limitlength: "ab中" with limit 3
            // reaches 4 at "中" and returns "ab".
            if (valueLength > limitlength) {
                String cutlabelString = labelString.substring(0, i);
                return cutlabelString;
            }
        }
        return labelString;
    }

    /**
     * 判断输入字符串是否包含表情
     *
     * @param str
     * @return true含有表情符，false不含
     */
    public static boolean containsEmoji(String str) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            // Returns true at the first char outside the ranges isEmojiCharacter accepts;
            // surrogate chars fall outside them, so any character stored as a surrogate pair makes
            // this true.
            if (!isEmojiCharacter(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断字符是否是表情符
     *
     * @param codePoint 字符
     * @return true不是表情符，false是表情符
     */
    public static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * 计算字符串中某个需求字符的个数
     *
     * @param content  目标字符串
     * @param findChar 用于查找的规则，如果是+ - ^ 等需要转义，在字符前用\\转义即可
     * @return
     */
    public static int appearNumber(String content, String findChar) {

        // findChar is compiled as a regex and find resumes after each match, so overlapping hits
        // count once: "aaa" with "aa" gives 1.
        Pattern pattern = Pattern.compile(findChar);
        Matcher matcher = pattern.matcher(content);
        int number = 0;
        while (matcher.find()) {
            number++;
        }

        return number;
    }
}
