/*
 * Null-tolerant string utilities: blank checks, trimming, truncation, substrings around
 * delimiters, conversion between camel, Pascal and delimited case, money formatting, and a
 * two-style Spannable for Android text. Many helpers detect null, empty and whitespace-only input
 * through isBlank and return it unchanged instead of throwing. The case converters share one
 * scheme: toDelimited inserts a delimiter before each uppercase letter, while camelCaseByChar and
 * removeDelimitersCamel drop each delimiter and uppercase the character after it.
 */
package com.drarodor.cloud2.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils2 {

    public static final String EMPTY = "";
    public static final String ELLIPSIS = "...";

    /**
     * Blank input, including whitespace-only text, comes back as "". Otherwise the string is cut
     * to its first maxLen characters, and a negative maxLen makes substring throw.
     */
    public static String truncate(String str, int maxLen) {
        if (StringUtils2.isBlank(str)) {
            str = EMPTY;
        } else {
            if (maxLen < str.length()){
                str = str.substring(0,maxLen);
            }
        }
        return str;
    }

    /**
     * delim is a regular expression, as String.split takes it, so "." must be escaped. Parts are
     * trimmed and blank ones dropped; for example, "a, ,b" split on "," gives [a, b]. A null
     * source throws.
     */
    public static List<String> splitToList(String source, String delim) {
        List<String> result = new ArrayList<>();
        String[] parts = source.split(delim);
        String value;
        for (String part : parts) {
            value = trimNullSafe(part);
            if (!isBlank(value)){
                result.add(value);
            }
        }
        return result;
    }

    public static String toStringOrNull(Object value){
        return value!=null ? value.toString() : null;
    }

    public static boolean equalsNullSafe(String s1, String s2){
        if (s1==null){
            return (s2==null);
        }
        if (s2==null){
            return false;
        }
        return s1.equals(s2);
    }

    public static int length2(String str){
        if (str==null){
            return 0;
        } else{
            return str.length();
        }
    }

    /**
     * Keeps the text before the last delim, so "a.b.c" on "." gives "a.b". Text without delim, or
     * blank text, comes back unchanged.
     */
    public static String substringBeforeLast(String target, String delim){
        if (!isBlank(target)){
            int pos = target.lastIndexOf(delim);
            if (pos>=0){
                target = target.substring(0,pos);
            }
        }
        return target;
    }

    /**
     * Keeps the text after the last delim, skipping a multi-character delimiter whole; "a.b.c" on
     * "." gives "c".
     */
    public static String substringAfterLast(String target,String delim){
        if (!isBlank(target)){
            int pos = target.lastIndexOf(delim);
            if (pos>=0){
                target = target.substring(pos+delim.length());
            }
        }
        return target;
    }

    /**
     * Works like substringBeforeLast but cuts at the first match, so "a.b.c" gives "a".
     */
    public static String substringBeforeFirst(String target,String delim){
        if (!isBlank(target)){
            int pos = target.indexOf(delim);
            if (pos>=0){
                target = target.substring(0,pos);
            }
        }
        return target;
    }

    /**
     * Gives the same result as substringBeforeLast.
     */
    public static String removeFromLast(String target,String delim){
        if (!isBlank(target)){
            int pos = target.lastIndexOf(delim);
            if (pos>=0){
                target = target.substring(0,pos);
            }
        }
        return target;
    }

    public static boolean isEmpty(String s){
        return (s == null || s.length()==0);
    }

    public static boolean isNotEmpty(String s){
        return !isEmpty(s);
    }

    /**
     * True for null, empty or whitespace-only text; isWhitespace below gives the same answers.
     */
    public static boolean isBlank(String s){
        return (s == null || s.length()==0 || s.trim().equals(""));
    }

    public static boolean isNotBlank(String s){
        return !isBlank(s);
    }

    public static boolean isWhitespace(String s){
        return (s==null || s.trim().length()==0);
    }

    public static boolean isNotWhitespace(String s){
        return !isWhitespace(s);
    }

    public static String trimNullSafe(String s){
        return (s==null) ? EMPTY : s.trim();
    }

    /**
     * Two blank values count as a match, and a blank target with a non-blank suffix does not.
     * Otherwise String.endsWith decides, so an empty suffix matches any target.
     */
    public static boolean endsWithSafe(String target,String suffix){
        boolean b1 = isBlank(target);
        boolean b2 = isBlank(suffix);
        if (b1 && b2){
            return true;
        }
        if (b1){
            return false;
        }
        return target.endsWith(suffix);
    }

    public static boolean startsWithSafe(String target,String prefix){
        boolean b1 = isBlank(target);
        boolean b2 = isBlank(prefix);
        if (b1 && b2){
            return true;
        }
        if (b1){
            return false;
        }
        return target.startsWith(prefix);
    }

    public static String toSnakeCase(String s){
        return toDelimited(s,"_");
    }

    public static String toCamelCase(String s) {
        return camelCaseByChar(s, '_');
    }

    public static String capitalize(String s){
        if (isBlank(s))
            return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    public static String uncapitalize(String s){
        if (isBlank(s))
            return s;
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * "user_name" becomes "UserName" via toCamelCase and then capitalize.
     */
    public static String toPascalCase(String s){
        return capitalize(toCamelCase(s));
    }

    /**
     * Set-based twin of camelCaseByChar, in which any character in delims acts as a separator.
     */
    private static String removeDelimitersCamel(String value, Set<Character> delims) {
        value = trimNullSafe(value);
        if (isBlank(value))
            return value;
        StringBuilder sb = new StringBuilder();
        int len = value.length();
        char c;
        for (int i=0; i<len; i++){
            c = value.charAt(i);
            if (delims.contains(c)){
                i++;
                if (i==len)
                    break;
                sb.append(Character.toUpperCase(value.charAt(i)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String camelCaseByChars(String value,char[] delims){
        Set<Character> delimSet = toCharSet(delims);
        return removeDelimitersCamel(value,delimSet);
    }

    /**
     * Drops each delim and uppercases the next character, so "user_name" gives "userName". A
     * trailing delim is dropped, and in "a__b" the second '_' is uppercased and kept, giving
     * "a_b". Input is trimmed first, so null gives "".
     */
    public static String camelCaseByChar(String value,char delim){
        value = trimNullSafe(value);
        if (isBlank(value))
            return value;
        StringBuilder sb = new StringBuilder();
        int len = value.length();
        char c;
        for (int i=0; i<len; i++){
            c = value.charAt(i);
            if (delim==c){
                i++;
                if (i==len)
                    break;
                sb.append(Character.toUpperCase(value.charAt(i)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Inserts delim before each uppercase letter except at the first position and lowercases that
     * letter, so "userName" gives "user_name" and "URL" gives "u_r_l". Input is trimmed first.
     */
    public static String toDelimited(String value,String delim){
        value = trimNullSafe(value);
        if (isBlank(value))
            return value;
        StringBuilder sb = new StringBuilder();
        char c;
        for (int i=0; i<value.length(); i++){
            c = value.charAt(i);
            if (Character.isUpperCase(c)){
                if (i!=0){
                    sb.append(delim);
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String toUpperSafe(String value){
        return isBlank(value) ? value : value.toUpperCase();
    }

    public static String toLowerSafe(String value){
        return isBlank(value) ? value : value.toLowerCase();
    }

    /**
     * Replaces every occurrence of srcChar with destStr, which may be longer or empty. A blank s
     * is returned as is.
     */
    public static String replaceChar(String s,char srcChar,String destStr){
        if (isBlank(s))
            return s;
        StringBuilder sb = new StringBuilder();
        char c;
        for (int i=0; i<s.length(); i++){
            c = s.charAt(i);
            if (c==srcChar){
                sb.append(destStr);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A null array yields an empty set, so no character acts as a delimiter.
     */
    static Set<Character> toCharSet(char[] a){
        Set<Character> result = new HashSet<>();
        if (a!=null){
            for (char c : a){
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Values shorter than ellipsizeSize pass through. At or above that length, the first
     * ellipsizeSize characters get "..." appended; for example, ("abcdef", 3) gives "abc..." and
     * ("abc", 3) gives "abc...".
     */
    public static String ellipsize(String value,int ellipsizeSize){
        if (StringUtils2.isBlank(value)||value.length() < ellipsizeSize){
            return value;
        } else {
            return value.substring(0,ellipsizeSize)+ELLIPSIS;
        }
    }

    /**
     * Strips everything except ASCII digits and keeps at most the first three, so "A12B345" gives
     * "123" and "x7" gives "7".
     */
    public static String extractDigits(String s){
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        if (m.replaceAll("").length()>2){
            return m.replaceAll("").substring(0,3);
        }else {
            return m.replaceAll("");
        }
    }

    /**
     * Always gives two decimals and at least one integer digit, so 3.456 gives "3.46" and 0.5
     * gives "0.50". The symbols follow the default locale.
     */
    public static String formatMoney(double idata){
        DecimalFormat df2 = new DecimalFormat("#0.00");
        return df2.format(idata);

    }

    /**
     * s1 is styled over [0, s1.length()) and s2 over the rest. Sizes pass through
     * DensityUtils.dpToPx, color resource ids are resolved via ContextCompat, and no typeface or
     * link color is set.
     */
    public static Spannable buildTwoColorSpannable(@NonNull Context context, @NonNull String s1, @NonNull String s2,
                                                   float s1Size, float s2Size, @ColorRes int s1Color, @ColorRes int s2Color){
        int start = s1.length();
        String str = s1 + s2;
        int s1Size1 = DensityUtils.dpToPx(context, s1Size);
        int s1Color1 = ContextCompat.getColor(context, s1Color);
        int s2Size1 = DensityUtils.dpToPx(context, s2Size);
        int s2Color1 = ContextCompat.getColor(context, s2Color);
        Spannable spannable = new SpannableString(str);
        spannable.setSpan(new TextAppearanceSpan(null, 0, s1Size1, ColorStateList.valueOf(s1Color1), null), 0,
                start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TextAppearanceSpan(null, 0, s2Size1, ColorStateList.valueOf(s2Color1), null), start,
                str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

}
