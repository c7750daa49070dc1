/*
 * Parses and validates resident identity numbers in their 15- and 18-character forms, and adds
 * format checks for names, mobile numbers and password characters. Validating an 18-character
 * number checks the first 17 digits, a strict birth date that is not in the future, and a check
 * character. Three helpers derive that character in order: toIntArray turns characters into
 * digits, weightedSum multiplies them by WEIGHTS, and checkCodeForRemainder maps the sum modulo 11
 * to 0–9 or x. upgradeTo18Digits reuses the same chain to turn a 15-character number into 18, and
 * getAge relies on that upgrade for older numbers. The gender and birth-date extractors read fixed
 * positions and do not validate.
 */
package com.drarodor.cloud2.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 身份证号工具类
 */
public class IdCardUtils {
    /** 加权因子数组 */
    public static final int[] WEIGHTS = new int[] {
            7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2
    };

    /**
     * 获取性别，返回结果为1代表男，2代表女
     */
    public static String getGender(String cardNo) {
        // Returns "" for lengths other than 15 or 18. A null cardNo throws NullPointerException.
        String gender = "";
        // 15位身份证号
        if (cardNo.length() == 15) {
            // In the 15-character form the last digit carries the sex: odd gives "1", even gives
            // "2".
            int sexCode = Integer.parseInt(cardNo.substring(cardNo.length() - 1, cardNo.length()));
            gender = sexCode % 2 == 0 ? "2" : "1";
        }

        // 18位身份证号
        if (cardNo.length() == 18) {
            // In the 18-character form the digit before the check character decides, so a
            // seventeenth digit of 3 gives "1". A non-digit there throws NumberFormatException.
            int sexCode = Integer.parseInt(cardNo.substring(cardNo.length() - 2, cardNo.length() - 1));
            gender = sexCode % 2 == 0 ? "2" : "1";
        }

        return gender;
    }

    public static String getSex(String cardNo) {
        return getGender(cardNo);
    }

    public static String getBirthday(String cardNo) {
        return getBirthDate(cardNo);
    }

    /**
     * 校验身份证号：18位须出生日期有效且校验位正确（x不区分大小写），15位须为数字且出生日期有效
     */
    public static boolean isValidIdCard(String cardNo) {
        if (cardNo == null) {
            return false;
        }
        if (cardNo.length() == 15) {
            // The 15-character form has no check character, so only the digits and the yyMMdd
            // birth date are tested. SimpleDateFormat maps two-digit years into the window from 80
            // years before now to 20 years after, and isPastDate then rejects future dates.
            return isDigitsOnly(cardNo) && isPastDate(cardNo.substring(6, 12), "yyMMdd");
        }
        // Only the first 17 characters must be digits. The last may be a digit or x/X and is
        // compared with the computed code.
        if (cardNo.length() != 18 || !isDigitsOnly(cardNo.substring(0, 17))
                || !isPastDate(cardNo.substring(6, 14), "yyyyMMdd")) {
            return false;
        }
        // Example: digits whose weighted sum is 167 give 167 % 11 = 2, so the expected check
        // character is "x", which also matches a trailing "X".
        int sum = weightedSum(toIntArray(cardNo.substring(0, 17).toCharArray()));
        return checkCodeForRemainder(sum).equalsIgnoreCase(cardNo.substring(17));
    }

    private static boolean isPastDate(String date, String pattern) {
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe and
        // must not be shared across callers.
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        // Strict parsing rejects impossible dates such as month 13 or February 30 instead of
        // rolling them over.
        df.setLenient(false);
        try {
            // A birth date of today is accepted; only dates after the current instant fail.
            // Unparseable text returns false.
            return !df.parse(date).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 姓名：2个以上汉字，少数民族姓名可含间隔号“·”
     */
    public static boolean isValidName(String name) {
        // Characters must lie in the basic CJK range, and "·" may only sit between runs of them,
        // never at either end. The length check counts the dot, so one character fails and two
        // characters pass.
        return name != null && name.matches("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$") && name.length() >= 2;
    }

    /**
     * 11位手机号码
     */
    public static boolean isValidPhone(String phone) {
        // Requires eleven digits that start with 1, with a second digit from 3 to 9. Null returns
        // false.
        return phone != null && phone.matches("^1[3-9][0-9]{9}$");
    }

    /**
     * 是否含空白、汉字等非法字符（密码只允许可见的ASCII字符）
     */
    public static boolean hasIllegalChars(String s) {
        // Returns true when any character lies outside printable ASCII 0x21–0x7E, so a space
        // (0x20) counts as illegal. Null and the empty string both return false.
        return s != null && !s.matches("^[\\x21-\\x7E]*$");
    }

    /**
     * 获取出生日期，日期格式：“yyyy-MM-dd”
     */
    public static String getBirthDate(String cardNo) {
        String birthDate = "";

        // Only 18-character input yields a date. Characters 6–13 are copied without checking that
        // they form a real date, so 20010203 becomes "2001-02-03".
        if (cardNo.length() == 18) {
            String year = cardNo.substring(6, 10);
            String month = cardNo.substring(10, 12);
            String day = cardNo.substring(12, 14);
            birthDate = year + "-" + month + "-" + day;
        }

        return birthDate;
    }

    /**
     * 获取出生日期，日期格式：“yyyyMMdd”
     */
    public static String getBirthDateCompact(String cardNo) {
        String birthDate = "";

        // Reads the same positions as getBirthDate but adds no separators. Other lengths return
        // "".
        if (cardNo.length() == 18) {
            String year = cardNo.substring(6, 10);
            String month = cardNo.substring(10, 12);
            String day = cardNo.substring(12, 14);
            birthDate = year + month + day;
        }

        return birthDate;
    }

    /**
     * 计算身份证号所属人的年龄
     * 
     * @param cardNo 身份证号
     * @return 年龄
     */
    public static int getAge(String cardNo) {
        // 将15位身份证号转换成18位
        if (cardNo.length() == 15) {
            // If the 15-character number contains a non-digit, the upgrade returns null and the
            // substring call below throws NullPointerException.
            cardNo = upgradeTo18Digits(cardNo);
        }

        // Characters 6–9 hold the four-digit birth year in the 18-character form.
        String rawYear = cardNo.substring(6, 10);
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.YEAR);

        // 出生年份
        int year = Integer.valueOf(rawYear);

        // Only the years are subtracted and month and day are ignored, so someone born last
        // December counts as 1 in January.
        int age = current - year;

        return age;
    }

    /**
     * 将15位身份证号升位为18位，通过系数校验规则，生成校验位
     * 
     * @param cardNo 身份证号
     * @return 升位之后的卡号
     */
    public static String upgradeTo18Digits(String cardNo) {
        String newCardNo = null;

        if (cardNo.length() == 15 && isDigitsOnly(cardNo)) {

            // Characters 6–11 are the yyMMdd birth date of the 15-character form.
            String rawBirthDay = cardNo.substring(6, 12);

            // 根据15位身份证号的出生日期获取日期对象
            // yyMMdd
            SimpleDateFormat df = new SimpleDateFormat("yyMMdd");

            Date birth = null;

            try {
                // This formatter stays lenient and uses the default two-digit year window. If
                // parsing fails, the Calendar below keeps the current time, and the current year
                // is used.
                birth = df.parse(rawBirthDay);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // 根据日期，获取日历
            Calendar cd = Calendar.getInstance();

            // 通过日期获取四位年份
            if (birth != null) {
                cd.setTime(birth);
            }

            // The four-digit year is followed by characters 8 onward (month, day and three
            // sequence digits), giving 6 + 4 + 7 = 17 characters.
            String year = String.valueOf(cd.get(Calendar.YEAR));

            // 升级为18位卡号（不含校验位）
            String card18 = cardNo.substring(0, 6) + year + cardNo.substring(8);

            // 根据加权因子，相加得出加权后的和
            char[] chars = card18.toCharArray();
            if (chars != null) {
                // The sum comes from the same toIntArray and weightedSum chain that isValidIdCard
                // uses, so the appended code passes that check.
                int[] digits = toIntArray(chars);
                int weightedSum = weightedSum(digits);
                // checkCodeForRemainder yields a lowercase "x", so upgraded numbers end in
                // lowercase x.
                String checkCode = checkCodeForRemainder(weightedSum);

                if (checkCode.length() > 0) {
                    // 追加校验位
                    newCardNo = card18 + checkCode;
                }

            }
        }

        // Returns null unless the input is exactly 15 digits.
        return newCardNo;
    }

    /**
     * 判断字符串是否全都为数字
     * 
     * @param s 字符串
     * @return 只要有一位不是数字，就返回false，否则为true
     */
    public static boolean isDigitsOnly(String s) {
        // Null and "" are rejected up front, because the regex's * would accept an empty string.
        if (s == null || "".equals(s)) {
            return false;
        }

        // 利用正则表达式判断
        return s.matches("^[0-9]*$");
    }

    /**
     * 字符转整型
     * 
     * @param chars 字符数组
     * @return 整型数组
     */
    public static int[] toIntArray(char[] chars) {
        int length = chars.length;
        int[] digits = new int[length];

        for (int i = 0; i < length; i++) {
            try {
                char c = chars[i];

                int digit = Integer.parseInt(String.valueOf(c));

                digits[i] = digit;

            } catch (NumberFormatException e) {
                e.printStackTrace();
                // The loop stops at the first non-digit and the remaining slots stay 0, so "12a4"
                // gives [1, 2, 0, 0].
                break;

            }
        }

        return digits;
    }

    /**
     * 计算加权和
     * 
     * @param digits 一组数字
     * @return 加权和
     */
    public static int weightedSum(int[] digits) {
        int sum = 0;

        int digitLength = digits.length;

        // 仅当【数字个数】与【加权个数】相等时才进行计算
        if (WEIGHTS.length == digitLength) {
            for (int i = 0; i < digitLength; i++) {
                // The inner loop only acts when j equals i, so the result is the plain dot product
                // of digits and WEIGHTS.
                for (int j = 0; j < WEIGHTS.length; j++) {
                    if (i == j) {
                        // 本位数 * 本位数的加权因子
                        sum += digits[i] * WEIGHTS[j];
                    }
                }
            }
        }

        return sum;
    }

    /**
     * 加权和对11取余后，得到校验码
     * 
     * @param remainder 加权和
     * @return 0~9的数字或者x
     */
    public static String checkCodeForRemainder(int remainder) {
        String checkCode = "";

        // The argument is the full weighted sum and is reduced here. The mapping equals (12 − r) %
        // 11, with 10 written as x, so r = 3 gives 9.
        switch (remainder % 11) {
            case 0:
                checkCode = "1";
                break;
            case 1:
                checkCode = "0";
                break;
            case 2:
                checkCode = "x";
                break;
            case 3:
                checkCode = "9";
                break;
            case 4:
                checkCode = "8";
                break;
            case 5:
                checkCode = "7";
                break;
            case 6:
                checkCode = "6";
                break;
            case 7:
                checkCode = "5";
                break;
            case 8:
                checkCode = "4";
                break;
            case 9:
                checkCode = "3";
                break;
            case 10:
                checkCode = "2";
                break;
            // Only a negative sum gives a negative remainder and reaches this branch, which
            // returns "".
            default:
                break;
        }

        return checkCode;
    }

}
