/*
 * Static text helpers for digit checks, IPv4 checks and substring extraction, plus mapping short
 * code strings to Chinese display labels. isIpAddress builds on isDigits and parseDigits,
 * formatBookableDates builds on digitToChinese, and timeSignText builds on periodName. The code
 * lookups return an empty string for unknown or null codes instead of throwing.
 */
package com.drarodor.cloud2.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringHelper {

    /**
     * Returns true only for a non-empty string made entirely of ASCII 0-9. null and "" give false,
     * and signs, spaces or full-width digits fail.
     */
    public static boolean isDigits(String text) {
        boolean ret = false;
        if (text != null && text.length() > 0) {
            ret = true;
            char[] chars = text.toCharArray();
            for (int i = 0; i < text.length(); i++) {
                if (chars[i] < '0' || chars[i] > '9') {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Non-digit characters are skipped rather than rejected, so "1a2" gives 12 and null or ""
     * gives 0. Very long digit runs exceed the int range and wrap.
     */
    public static int parseDigits(String text) {
        int ret = 0;
        if (text != null && text.length() > 0) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < text.length(); i++) {
                if (chars[i] >= '0' && chars[i] <= '9') {
                    ret = ret * 10 + (chars[i] - '0');
                }
            }
        }
        return ret;
    }
    public static boolean isIpAddress(String text) {
        boolean ret = false;
        if (text != null) {
            String[] s = text.trim().split("\\.");
            if (s != null && s.length == 4) {
                ret = true;
                for (String part : s) {
                    if (!StringHelper.isDigits(part)) {
                        ret = false;
                        break;
                    }
                    int partInt = StringHelper.parseDigits(part);
                    if( partInt > 255){
                        ret = false;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns the text after the first start up to the next end; for example, ("a[x]b", "[", "]")
     * gives "x". It returns null when start or end is missing or nothing lies between them, so
     * "a[]b" also gives null.
     */
    public static String extractBetween(String text, String start, String end) {
        String ret = null;
        int posStart = text.indexOf(start);
        if (posStart >= 0) {
            posStart += start.length();
            int posEnd = text.indexOf(end, posStart);
            if (posEnd > posStart) {
                ret = text.substring(posStart, posEnd);
            }
        }
        return ret;
    }

    public static String trimOrNull(String text) {
        return text != null ? text.trim() : null;
    }

    /**
     * Each character becomes 周 plus its day label and a space; for example, "024" gives "可预约:周一 周三
     * 周五 ". An empty builder gives "" and null gives null.
     */
    public static String formatBookableDates(StringBuilder finishStationFlag) {
        char[] items;
        if (finishStationFlag != null) {
            items = finishStationFlag.toString().toCharArray();
        } else {
            items = null;
        }
        String s = null;
        if (items != null) {
            StringBuilder sb = new StringBuilder();
            if (items.length > 0) {
                sb.append("可预约:");
                for (int i = 0; i < items.length; i++) {
                    sb.append("周");
                    sb.append(digitToChinese(items[i]) + " ");
                  
                }
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Maps '0' through '6' to the seven day labels in order. Any other character yields "", which
     * leaves a bare 周 in formatBookableDates.
     */
    static String digitToChinese(char c) {
        String hz = "";
        switch (c) {
            case '0':
                hz = "一";
                break;
            case '1':
                hz = "二";
                break;
            case '2':
                hz = "三";
                break;
            case '3':
                hz = "四";
                break;
            case '4':
                hz = "五";
                break;
            case '5':
                hz = "六";
                break;
            case '6':
                hz = "日";
                break;
        }
        return hz;
    }

    /**
     * Checks in priority order: any "0" gives "0"; otherwise a "1" gives "2" if a "2" is also
     * present and "1" if not; text with neither gives "2"; null gives "". For example, "12" yields
     * "2" and "31" yields "1".
     */
    public static String periodCode(String periodInfo) {
        String ret;
        if (periodInfo != null) {
            if (periodInfo.contains("0")) {
                ret = "0";
            } else if (periodInfo.contains("1")) {
                ret = periodInfo.contains("2") ? "2" : "1";
            } else {
                ret = "2";
            }
        } else {
            ret = "";
        }
        return ret;
    }

    /**
     * Removes all whitespace first and then all dots, so " 1. 2 ." becomes "12". The patterns may
     * match empty text, but that leaves other characters untouched. str must not be null.
     */
    public static String removeWhitespaceAndDots(String str) {
        String dest;
        Pattern p = Pattern.compile("\\s*", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        dest = m.replaceAll("");
        p = Pattern.compile("[.]*", Pattern.CASE_INSENSITIVE);
        m = p.matcher(dest);
        dest = m.replaceAll("").trim();
        return dest;
    }

    /**
     * jzzt "1" wins regardless of qkStatus. qkStatus is consulted only when jzzt is "0", and
     * unlisted codes in either give "".
     */
    public static String describeStatus(String qkStatus, String jzzt) {
        String ret = "";
        if ("1".equals(jzzt)) {
            ret = "已过号";
        } else if ("0".equals(jzzt)) {
            if ("0".equals(qkStatus) || "5".equals(qkStatus)) {
                ret = "已挂号";
            } else if ("1".equals(qkStatus)) {
                ret = "未付费";
            } else if ("2".equals(qkStatus)) {
                ret = "支付失败";
            } else if ("3".equals(qkStatus) || "4".equals(qkStatus) || "6".equals(qkStatus)) {
                ret = "已退号";
            }
        }
        return ret;
    }
    public static String cardTypeName(String kzt) {
        String ret = "";
        if ("1".equals(kzt)) {
            ret = "就诊卡";
        } else if ("2".equals(kzt)) {
            ret = "健康卡";
        } else if ("3".equals(kzt)) {
            ret = "病历ID";
        }
        return ret;
    }

    public static String periodName(String zblb) {
        String ret = "";
        if ("1".equals(zblb)) {
            ret = "上午";
        } else if ("2".equals(zblb)) {
            ret = "下午";
        } else if ("3".equals(zblb)) {
            ret = "白天";
        } else if ("4".equals(zblb)) {
            ret = "夜间";
        } else if ("5".equals(zblb)) {
            ret = "昼夜";
        }
        return ret;
    }

    public static String timeSignText(String zblb) { return periodName(zblb); }

    public static String weekdayName(String xqdm) {
        String ret = "";
        if ("1".equals(xqdm)) {
            ret = "周一";
        } else if ("2".equals(xqdm)) {
            ret = "周二";
        } else if ("3".equals(xqdm)) {
            ret = "周三";
        } else if ("4".equals(xqdm)) {
            ret = "周四";
        } else if ("5".equals(xqdm)) {
            ret = "周五";
        } else if ("6".equals(xqdm)) {
            ret = "周六";
        } else if ("7".equals(xqdm)) {
            ret = "周日";
        }
        return ret;
    }
}
