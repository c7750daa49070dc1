/*
 * Shared code tables: plain constant holders in nested classes, and nested enums that pair a short
 * code with a display label. Each enum keeps its code and label in final fields set once by its
 * constructor. Two static lookups turn a raw value back into a constant: fromCode matches the code
 * and fromLabel matches the label, by exact, case-sensitive string comparison, returning null when
 * nothing matches. Because the lookups call equals or switch on the argument itself, a null
 * argument throws NullPointerException instead of returning null. Nothing here is mutable, so the
 * lookups can be called in any order from any thread; ServiceType is the one enum with an int code
 * and a different pair of lookups.
 */
package com.drarodor.cloud2.common;

/**
 * 公共代码
 */
public class CommonCodes
{
    /**
     * Both values are static final primitives set from literals, so they are compile-time
     * constants: javac copies them into every class that reads them, and a changed value only
     * reaches those classes once they are recompiled. Though this is a non-static inner class, its
     * constants are read through the class name, as CommonCodes.BinaryFlag.VALUE_ONE, with no
     * CommonCodes instance needed.
     */
    public class BinaryFlag
    {
        public static final int VALUE_ZERO = 0;
        public static final int VALUE_ONE = 1;
    }

    /**
     * The codes are Strings, not ints, so callers must compare with equals against string data;
     * CODE_1.equals(1) is false because the boxed Integer 1 is never equal to the String "1".
     */
    public class StatusCode
    {
        public static final String CODE_1 = "1";
        public static final String CODE_2 = "2";
        public static final String CODE_3 = "3";
        public static final String CODE_4 = "4";
    }

    /**
     * Holds the same two values as BinaryFlag but is a separate class with no link to it, so
     * editing one leaves the other unchanged.
     */
    public class BinarySwitch
    {
        public static final int VALUE_ZERO = 0;
        public static final int VALUE_ONE = 1;
    }

    /**
     * Two string codes, "1" and "2"; as with the other holders, they are inlined into the classes
     * that read them.
     */
    public class PairCode
    {
        public static final String CODE_1 = "1";
        public static final String CODE_2 = "2";
    }

    /**
     * Five-digit codes kept as Strings, so "10001" matches CODE_10001 only as text; a numeric
     * 10001 must be converted with String.valueOf before comparing.
     */
    public class ClientTypeCode
    {
        public static final String CODE_10002 = "10002";
        public static final String CODE_10001 = "10001";
    }

    /**
     * The state-code holders overlap: CODE_1 here, in FiveStateCode and in ThreeStateCode are all
     * "1", so a stored "1" alone does not tell which set it belongs to.
     */
    public class SixStateCode
    {
        public static final String CODE_1 = "1";
        public static final String CODE_2 = "2";
        public static final String CODE_3 = "3";
        public static final String CODE_4 = "4";
        public static final String CODE_5 = "5";
        public static final String CODE_6 = "6";
    }

    public class FiveStateCode
    {
        public static final String CODE_1 = "1";
        public static final String CODE_2 = "2";
        public static final String CODE_3 = "3";
        public static final String CODE_4 = "4";
        public static final String CODE_5 = "5";
    }

    /**
     * The values are case-sensitive literal strings, so any equals or map lookup with them treats
     * "locationlng" as a different key from LOCATION_LNG.
     */
    public class LocationKeys
    {
        public static final String LOCATION = "location";
        public static final String LOCATION_LNG = "locationLng";
        public static final String LOCATION_LAT = "locationLat";
        public static final String LOCATION_ACTION = "locationAction";
    }

    public class ThreeStateCode
    {
        public static final String CODE_1 = "1";
        public static final String CODE_2 = "2";
        public static final String CODE_3 = "3";
    }

    /**
     * SHOW carries code "0" and HIDE code "1"; the labels are the Chinese words for show and hide.
     */
    public enum ShowHideOption
    {
        SHOW("0","显示"),HIDE("1","隐藏");
        /**
         * code is the value that fromCode matches and getCode returns; label is the text that
         * fromLabel matches and getLabel returns; both are fixed when the constant is built.
         */
        private final String code;
        private final String label;

        /**
         * An enum constructor is implicitly private and runs once per constant while the enum
         * class initialises.
         */
        ShowHideOption(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * The ternaries are tested left to right: "1" fails the first test and matches the second,
         * giving HIDE; "2" fails both and gives null; a null code throws NullPointerException at
         * the first equals.
         */
        public static ShowHideOption fromCode(String code)
        {
            return code.equals("0") ? SHOW:
                    code.equals("1") ? HIDE : null;
        }

        /**
         * Matches only the Chinese label text; passing the constant name "SHOW" returns null, and
         * name lookup needs valueOf instead.
         */
        public static ShowHideOption fromLabel(String label)
        {
            return label.equals("显示") ? SHOW:
                    label.equals("隐藏") ? HIDE : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }
    /**
     * The codes are not adjacent: NO is "0" and YES is "6", so any of "1" to "5" falls through to
     * null.
     */
    public enum PayTypeOption
    {
        NO("0","其他"),YES("6","医保卡");
        private final String code;
        private final String label;

        PayTypeOption(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * Example: "6" fails the "0" test and matches the second, giving YES; "06" matches neither
         * and gives null.
         */
        public static PayTypeOption fromCode(String code)
        {
            return code.equals("0") ? NO:
                    code.equals("6") ? YES : null;
        }

        public static PayTypeOption fromLabel(String label)
        {
            return label.equals("其他") ? NO:
                    label.equals("医保卡") ? YES : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * NOW is "1" (outpatient payment) and HISTORY is "2" (past payments); codes start at 1, so "0"
     * returns null.
     */
    public enum PaymentPeriod
    {
        NOW("1","门诊缴费"),HISTORY("2","历史缴费");
        private final String code;
        private final String label;

        PaymentPeriod(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static PaymentPeriod fromCode(String code)
        {
            return code.equals("1") ? NOW:
                    code.equals("2") ? HISTORY : null;
        }

        public static PaymentPeriod fromLabel(String label)
        {
            return label.equals("门诊缴费") ? NOW:
                    label.equals("历史缴费") ? HISTORY : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Same codes and labels as ShowHideOption, but a distinct type; moving a value between the two
     * goes through its code, as ShowHideMode.fromCode(option.getCode()).
     */
    public enum ShowHideMode
    {
        SHOW("0","显示"),HIDE("1","隐藏");
        private final String code;
        private final String label;

        ShowHideMode(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static ShowHideMode fromCode(String code)
        {
            return code.equals("0") ? SHOW:
                    code.equals("1") ? HIDE : null;
        }

        public static ShowHideMode fromLabel(String label)
        {
            return label.equals("显示") ? SHOW:
                    label.equals("隐藏") ? HIDE : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Here "0" means yes and "1" means no, so the code cannot be read as a 0 = false flag;
     * fromCode("0") returns YES.
     */
    public enum YesNoOption
    {
        YES("0","是"),NO("1","否");
        private final String code;
        private final String label;

        YesNoOption(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static YesNoOption fromCode(String code)
        {
            return code.equals("0") ? YES:
                    code.equals("1") ? NO : null;
        }

        public static YesNoOption fromLabel(String label)
        {
            return label.equals("是") ? YES:
                    label.equals("否") ? NO : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * VERIFIED is "0" and UN_VERIFIED is "1"; the labels read verified and not verified.
     */
    public enum VerificationStatus
    {
        VERIFIED("0", "已认证"),
        UN_VERIFIED("1", "未认证");

        private final String code;
        private final String label;

        VerificationStatus(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * An unknown code such as "2" yields null, so a caller that goes on to call getLabel() on
         * the result must check for null first.
         */
        public static VerificationStatus fromCode(String code)
        {
            return code.equals("0") ? VERIFIED :
                    code.equals("1") ? UN_VERIFIED : null;
        }

        public static VerificationStatus fromLabel(String label)
        {
            return label.equals("已认证") ? VERIFIED :
                    label.equals("未认证") ? UN_VERIFIED : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Another show/hide pair with SHOW "0" and HIDE "1", kept as its own type.
     */
    public enum ShowHideStatus
    {
        SHOW("0", "显示"),
        HIDE("1", "隐藏");

        private final String code;
        private final String label;

        ShowHideStatus(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * Same lookup as the other show/hide enums: "0" gives SHOW, "1" gives HIDE, anything else
         * null.
         */
        public static ShowHideStatus fromCode(String code)
        {
            return code.equals("0") ? SHOW :
                    code.equals("1") ? HIDE : null;
        }

        public static ShowHideStatus fromLabel(String label)
        {
            return label.equals("显示") ? SHOW :
                    label.equals("隐藏") ? HIDE : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Yes/no pair using the 0 = yes, 1 = no scheme, like YesNoOption.
     */
    public enum YesNoChoice
    {
        YES("0", "是"),
        NO("1", "否");

        private final String code;
        private final String label;

        YesNoChoice(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static YesNoChoice fromCode(String code)
        {
            return code.equals("0") ? YES :
                    code.equals("1") ? NO : null;
        }

        public static YesNoChoice fromLabel(String label)
        {
            return label.equals("是") ? YES :
                    label.equals("否") ? NO : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Show/hide pair, SHOW "0" and HIDE "1"; its constants are not interchangeable with those of
     * the other show/hide enums despite equal codes.
     */
    public enum ShowHideSwitch
    {
        SHOW("0", "显示"),
        HIDE("1", "隐藏");

        private final String code;
        private final String label;

        ShowHideSwitch(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static ShowHideSwitch fromCode(String code)
        {
            return code.equals("0") ? SHOW :
                    code.equals("1") ? HIDE : null;
        }

        public static ShowHideSwitch fromLabel(String label)
        {
            return label.equals("显示") ? SHOW :
                    label.equals("隐藏") ? HIDE : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * YES is "0" with the label for needed, NO is "1" with the label for not needed.
     */
    public enum RequirementFlag
    {
        YES("0", "需要"),
        NO("1", "不需要");

        private final String code;
        private final String label;

        RequirementFlag(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static RequirementFlag fromCode(String code)
        {
            return code.equals("0") ? YES :
                    code.equals("1") ? NO : null;
        }

        /**
         * The NO label contains the YES label as a suffix, but equals compares whole strings, so
         * "不需要" never matches YES; it fails the first test and returns NO.
         */
        public static RequirementFlag fromLabel(String label)
        {
            return label.equals("需要") ? YES :
                    label.equals("不需要") ? NO : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Five codes "1" to "5", declared in code order, so ordinal() plus one equals the code number
     * here: ELASTIC_CLINIC has ordinal 4 and code "5".
     */
    public enum RegistrationType
    {
        APPOINMENT_REGISTRATION("1", "预约挂号"),
        DAY_REGISTRATION("2", "当日挂号"),
        REALTIME_REGISTRATION("3", "实时挂号"),
        APPOINMENT("4", "预约"),
        ELASTIC_CLINIC("5", "弹性门诊");

        private final String code;
        private final String label;

        RegistrationType(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * Up to five equals calls run before a miss; "6" fails every test and returns null.
         */
        public static RegistrationType fromCode(String code)
        {
            return code.equals("1") ? APPOINMENT_REGISTRATION :
                    code.equals("2") ? DAY_REGISTRATION :
                            code.equals("3") ? REALTIME_REGISTRATION :
                                    code.equals("4") ? APPOINMENT :
                                            code.equals("5") ? ELASTIC_CLINIC : null;
        }

        /**
         * "预约" is a prefix of "预约挂号" but whole-string matching keeps them apart: "预约" fails the
         * first test and returns APPOINMENT at the fourth.
         */
        public static RegistrationType fromLabel(String label)
        {
            return label.equals("预约挂号") ? APPOINMENT_REGISTRATION :
                    label.equals("当日挂号") ? DAY_REGISTRATION :
                            label.equals("实时挂号") ? REALTIME_REGISTRATION :
                                    label.equals("预约") ? APPOINMENT :
                                            label.equals("弹性门诊") ? ELASTIC_CLINIC : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Show/hide pair with the same codes and labels as the other show/hide enums.
     */
    public enum ShowHideDisplay
    {
        SHOW("0", "显示"),
        HIDE("1", "隐藏");

        private final String code;
        private final String label;

        ShowHideDisplay(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static ShowHideDisplay fromCode(String code)
        {
            return code.equals("0") ? SHOW :
                    code.equals("1") ? HIDE : null;
        }

        public static ShowHideDisplay fromLabel(String label)
        {
            return label.equals("显示") ? SHOW :
                    label.equals("隐藏") ? HIDE : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Yes/no pair: YES "0", NO "1".
     */
    public enum YesNoAnswer
    {
        YES("0", "是"),
        NO("1", "否");

        private final String code;
        private final String label;

        YesNoAnswer(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static YesNoAnswer fromCode(String code)
        {
            return code.equals("0") ? YES :
                    code.equals("1") ? NO : null;
        }

        public static YesNoAnswer fromLabel(String label)
        {
            return label.equals("是") ? YES :
                    label.equals("否") ? NO : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Codes "1" to "3"; XY, TY and ED each carry one branch label.
     */
    public enum HospitalBranch
    {
        XY("1", "湘雅"),TY("2", "天一"),ED("3", "鄂东");

        private final String code;
        private final String label;

        HospitalBranch(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * A switch on a String matches with equals semantics, and a null code throws
         * NullPointerException, the same result as the equals chains elsewhere; "1" returns XY,
         * and "4" reaches default and returns null.
         */
        public static HospitalBranch fromCode(String code)
        {
            switch ( code){
                case "1":  return XY ;
                case "2":  return TY ;
                case "3":  return ED ;
                default:return null;
            }

        }

        /**
         * Same switch form over the labels; any label outside the three cases, including one with
         * extra spaces, returns null.
         */
        public static HospitalBranch fromLabel(String label)
        {
            switch ( label){
                case "湘雅":  return XY ;
                case "天一":  return TY ;
                case "鄂东":  return ED ;
                default:return null;
            }
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Show/hide pair, SHOW "0" and HIDE "1".
     */
    public enum ShowHideToggle
    {
        SHOW("0", "显示"),
        HIDE("1", "隐藏");

        private final String code;
        private final String label;

        ShowHideToggle(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static ShowHideToggle fromCode(String code)
        {
            return code.equals("0") ? SHOW :
                    code.equals("1") ? HIDE : null;
        }

        public static ShowHideToggle fromLabel(String label)
        {
            return label.equals("显示") ? SHOW :
                    label.equals("隐藏") ? HIDE : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Each constant uses the same string as both code and label, so fromCode and fromLabel accept
     * identical input. BillKind has three of these labels with digit codes, and one maps to the
     * other through BillType.fromLabel(kind.getLabel()); CHARGE has no BillKind counterpart.
     */
    public enum BillType
    {
        CHARGE("预交金充值", "预交金充值"),
        DAILY_EXPENSE_BILL("日费用单", "日费用单"),
        TOTAL_EXPENSE_BILL("总计清单", "总计清单"),
        REMINDER_BILL("催款单", "催款单");

        private final String code;
        private final String label;

        BillType(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * The codes are Chinese text rather than digits: "日费用单" returns DAILY_EXPENSE_BILL, while
         * the BillKind code "1" returns null.
         */
        public static BillType fromCode(String code)
        {
            return code.equals("预交金充值") ? CHARGE :
                    code.equals("日费用单") ? DAILY_EXPENSE_BILL :
                    code.equals("总计清单") ? TOTAL_EXPENSE_BILL :
                            code.equals("催款单") ? REMINDER_BILL : null;
        }

        public static BillType fromLabel(String label)
        {
            return label.equals("预交金充值") ? CHARGE :
                    label.equals("日费用单") ? DAILY_EXPENSE_BILL :
                    label.equals("总计清单") ? TOTAL_EXPENSE_BILL :
                            label.equals("催款单") ? REMINDER_BILL : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Codes are ints 0 to 5 in declaration order, so ordinal() equals the code here, e.g. CHARGE
     * has ordinal 4 and code 4.
     */
    public enum ServiceType {
        REGISTER(0,"挂号"),EXAM_SETTLEMENT(1,"诊间结算"),PHYSICALORDER(2,"体检套餐"),
        PAYMENTARREARS(3,"欠费缴费"),CHARGE(4,"预交金充值"),FAMDOCSIGN(5,"家庭医生签约");

        private final int code;
        private final String label;

        ServiceType(int code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * Takes a primitive int, so null cannot reach it; 4 returns CHARGE, and -1 or 6 fall
         * through every test to null.
         */
        public static ServiceType fromIntCode(int code)
        {
            return code == 0 ? REGISTER :
                    code == 1 ? EXAM_SETTLEMENT :
                            code == 2 ? PHYSICALORDER :
                                    code == 3 ? PAYMENTARREARS :
                                            code == 4 ? CHARGE :
                                                    code == 5 ? FAMDOCSIGN : null;
        }
        /**
         * This lookup compares its argument with the label text, not the int code: fromCode("挂号")
         * returns REGISTER, while fromCode("0") returns null. The enum has no separate fromLabel.
         */
        public static ServiceType fromCode(String code)
        {
            return code.equals("挂号") ? REGISTER :
                    code.equals("诊间结算") ? EXAM_SETTLEMENT :
                            code.equals("体检套餐") ? PHYSICALORDER :
                                    code.equals("欠费缴费") ? PAYMENTARREARS :
                                            code.equals("预交金充值") ? CHARGE :
                                                    code.equals("家庭医生签约") ? FAMDOCSIGN : null;
        }

        public String getLabel()
        {
            return label;
        }

        /**
         * Returns an int, unlike every other enum here, so comparing with a string field needs
         * String.valueOf(getCode()).
         */
        public int getCode()
        {
            return code;
        }
    }

    /**
     * Numbers run from Sun = "1" to Sat = "7", the scheme of java.util.Calendar.DAY_OF_WEEK, not
     * java.time.DayOfWeek where Monday is 1. Sun is declared last, so ordinal() does not follow
     * the code: Mon has ordinal 0 and code "2", Sun ordinal 6 and code "1".
     */
    public enum WeekDay
    {
        Mon("2","星期一"),Tues("3","星期二"),Wed("4","星期三"),Thur("5","星期四"),
        Fri("6","星期五"),Sat("7","星期六"),Sun("1","星期天");

        private final String code;
        private final String label;

        WeekDay(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * Example: a Calendar value of 2 turned into "2" by String.valueOf matches the first test
         * and returns Mon; "1" is only matched by the last test, returning Sun.
         */
        public static WeekDay fromCode(String code)
        {
            return code.equals("2") ? Mon :
                    code.equals("3") ? Tues :
                            code.equals("4") ? Wed :
                                    code.equals("5") ? Thur :
                                            code.equals("6") ? Fri :
                                                    code.equals("7") ? Sat :
                                                            code.equals("1") ? Sun : null;
        }
        /**
         * Only the exact labels match, so "星期日", another common form of the Sunday label, returns
         * null rather than Sun.
         */
        public static WeekDay fromLabel(String label)
        {
            return label.equals("星期一") ? Mon :
                    label.equals("星期二") ? Tues :
                            label.equals("星期三") ? Wed :
                                    label.equals("星期四") ? Thur :
                                            label.equals("星期五") ? Fri :
                                                    label.equals("星期六") ? Sat :
                                                            label.equals("星期天") ? Sun : null;
        }
        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }


    /**
     * Codes run "1" to "15", then "17" and "18"; no constant carries "16", so fromCode("16")
     * returns null. The constant NULL has code "8" and an empty label.
     */
    public enum CardType {
        HOS_CARD("1","就诊卡号"),HEALTH_CARD("2","健康卡号"),CASE_ID("3","病历ID号"),OUTPATIENT_CARD("4","门诊卡号"),
        GUIDE_NUM("5","引导单号"),MEDICARE_CARD("6","医保卡号"),BANK_CARD("7","银行卡号"),NULL("8",""),CONTRACT_CARD("9","合同号"),
        NO_CARD("10","无卡"),HOS_NUM("11","住院号"),MEDICAL_RECORD_NUM("12","病历号"),BABY_DRAGON_CARD("13","宝贝龙卡"),
        JT_BANK_DEBIT_CARD("14","交通银行借记卡"),CITIZEN_CARD("15","市民卡"),
        CLOUD_CARD("17","云卡"),SIN_CARD("18","社保卡");

        private final String code;
        private final String label;

        CardType(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * Matching is exact, so "01" or " 1" return null, and "10" matches only NO_CARD, never
         * HOS_CARD; a miss costs seventeen equals calls.
         */
        public static CardType fromCode(String code)
        {
            return code.equals("1") ? HOS_CARD :
                    code.equals("2") ? HEALTH_CARD :
                            code.equals("3") ? CASE_ID :
                                    code.equals("4") ? OUTPATIENT_CARD :
                                            code.equals("5") ? GUIDE_NUM :
                                                    code.equals("6") ? MEDICARE_CARD :
                                                            code.equals("7") ? BANK_CARD :
                                                                    code.equals("8") ? NULL :
                                                                            code.equals("9") ? CONTRACT_CARD :
                                                                                    code.equals("10") ? NO_CARD :
                                                                                            code.equals("11") ? HOS_NUM :
                                                                                                    code.equals("12") ? MEDICAL_RECORD_NUM :
                                                                                                            code.equals("13") ? BABY_DRAGON_CARD :
                                                                                                                    code.equals("14") ? JT_BANK_DEBIT_CARD :
                                                                                                                        code.equals("15") ? CITIZEN_CARD :
                                                                                                                            code.equals("17") ? CLOUD_CARD :
                                                                                                                                code.equals("18") ? SIN_CARD : null;
        }

        /**
         * An empty label returns the enum constant NULL, which is a real CardType value, while an
         * unknown label returns Java null; callers must compare with CardType.NULL and check for
         * null separately.
         */
        public static CardType fromLabel(String label)
        {
            return label.equals("就诊卡号") ? HOS_CARD :
                    label.equals("健康卡号") ? HEALTH_CARD :
                            label.equals("病历ID号") ? CASE_ID :
                                    label.equals("门诊卡号") ? OUTPATIENT_CARD :
                                            label.equals("引导单号") ? GUIDE_NUM :
                                                    label.equals("医保卡号") ? MEDICARE_CARD :
                                                            label.equals("银行卡号") ? BANK_CARD :
                                                                    label.equals("") ? NULL :
                                                                            label.equals("合同号") ? CONTRACT_CARD :
                                                                                    label.equals("无卡") ? NO_CARD :
                                                                                            label.equals("住院号") ? HOS_NUM :
                                                                                                    label.equals("病历号") ? MEDICAL_RECORD_NUM :
                                                                                                        label.equals("宝贝龙卡") ? BABY_DRAGON_CARD :
                                                                                                            label.equals("交通银行借记卡") ? JT_BANK_DEBIT_CARD :
                                                                                                                    label.equals("市民卡") ? CITIZEN_CARD :
                                                                                                                        label.equals("云卡") ? CLOUD_CARD :
                                                                                                                            label.equals("社保卡") ? SIN_CARD : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }


    /**
     * Declaration order differs from code order: DAILY_EXPENSE_BILL "1", TOTAL_BILL "3",
     * REMINDER_BILL "2". So values() is not sorted by code and ordinal() does not track it;
     * TOTAL_BILL has ordinal 1 but code "3".
     */
    public enum BillKind {
        DAILY_EXPENSE_BILL("1","日费用单"),
        TOTAL_BILL("3","总计清单"),
        REMINDER_BILL("2","催款单");
        private final String code;
        private final String label;

        BillKind(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * Example: "2" fails the "1" and "3" tests and returns REMINDER_BILL.
         */
        public static BillKind fromCode(String code)
        {
            return code.equals("1") ? DAILY_EXPENSE_BILL :
                    code.equals("3") ? TOTAL_BILL :
                            code.equals("2") ? REMINDER_BILL :  null;
        }

        public static BillKind fromLabel(String label)
        {
            return label.equals("日费用单") ? DAILY_EXPENSE_BILL :
                    label.equals("总计清单") ? TOTAL_BILL :
                            label.equals("催款单") ? REMINDER_BILL :  null;
        }


        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     *缴费状态
     */
    public enum PaymentStatus{
        /**
         * Codes run "0" to "3": paid, unpaid, failed, and saved but unpaid. Two constants, NOT and
         * SAVED_UN_PAY, describe an unpaid state, so a test against NOT alone misses code "3".
         */
        YES("0","已付费"),
        NOT("1","未付费"),
        FAIL("2","失败"),
        SAVED_UN_PAY("3","保存未付费");
        private final String code;
        private final String label;

        PaymentStatus(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * Example: "3" passes three failed tests and returns SAVED_UN_PAY; "4" returns null.
         */
        public static PaymentStatus fromCode(String code)
        {
            return code.equals("0") ? YES :
                    code.equals("1") ? NOT :
                            code.equals("2") ? FAIL :
                                    code.equals("3") ? SAVED_UN_PAY : null;
        }

        /**
         * "未付费" is a suffix of "保存未付费", but equals compares whole strings, so the longer label
         * skips NOT and returns SAVED_UN_PAY.
         */
        public static PaymentStatus fromLabel(String label)
        {
            return label.equals("已付费") ? YES :
                    label.equals("未付费") ? NOT :
                            label.equals("失败") ? FAIL :
                                label.equals("保存未付费") ? SAVED_UN_PAY : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }


    /**
     * UPDATE is "0" and NOT is "1", again using zero for the affirmative.
     */
    public enum UpdateFlag
    {
        UPDATE("0","更新"),NOT("1","不更新");

        private final String code;
        private final String label;

        UpdateFlag(String code, String label)
        {
            this.code= code;
            this.label= label;
        }

        public static UpdateFlag fromCode(String code)
        {
            return code.equals("0") ? UPDATE :
                    code.equals("1") ? NOT : null;
        }

        public static UpdateFlag fromLabel(String label)
        {
            return label.equals("更新") ? UPDATE :
                    label.equals("不更新") ? NOT : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Show/hide pair with SHOW "0" and HIDE "1".
     */
    public enum ShowHideVisibility
    {
        SHOW("0","显示"),HIDE("1","隐藏");

        private final String code;
        private final String label;

        ShowHideVisibility(String code, String label)
        {
            this.code= code;
            this.label= label;
        }

        public static ShowHideVisibility fromCode(String code)
        {
            return code.equals("0") ? SHOW :
                    code.equals("1") ? HIDE : null;
        }

        public static ShowHideVisibility fromLabel(String label)
        {
            return label.equals("显示") ? SHOW :
                    label.equals("隐藏") ? HIDE : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Unlike the 0/1 yes/no enums, YES is "1" and NO is "2". A code taken from YesNoOption does
     * not carry over: "0" returns null here, and "1", which means no there, returns YES.
     */
    public enum YesNoReply
    {
        YES("1","是"),NO("2","否");

        private final String code;
        private final String label;

        YesNoReply(String code, String label)
        {
            this.code= code;
            this.label= label;
        }

        /**
         * Example: "2" fails the first test, matches the second and returns NO; "0" returns null.
         */
        public static YesNoReply fromCode(String code)
        {
            return code.equals("1") ? YES :
                    code.equals("2") ? NO : null;
        }

        public static YesNoReply fromLabel(String label)
        {
            return label.equals("是") ? YES :
                    label.equals("否") ? NO : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Show/hide pair with SHOW "0" and HIDE "1".
     */
    public enum ShowHideState
    {
        SHOW("0","显示"),HIDE("1","隐藏");

        private final String code;
        private final String label;

        ShowHideState(String code, String label)
        {
            this.code= code;
            this.label= label;
        }

        public static ShowHideState fromCode(String code)
        {
            return code.equals("0") ? SHOW :
                    code.equals("1") ? HIDE : null;
        }

        public static ShowHideState fromLabel(String label)
        {
            return label.equals("显示") ? SHOW :
                    label.equals("隐藏") ? HIDE : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }
    /**
     * Codes are "2", "3", "", "4", "6" and "7"; BOTH has an empty code, and "1" and "5" match no
     * constant.
     */
    public enum DoctorLevel
    {
        COMMON("2", "普通"),EXPERT("3","专家"),
        BOTH("", "普通和专家"),CHECK("4", "检查"),INSPECTION("6", "检验"),
        PHARMACY("7","药房");

        private final String code;
        private final String label;

        DoctorLevel(String code, String label)
        {
            this.code= code;
            this.label= label;
        }

        /**
         * An empty string matches the third test and returns BOTH rather than null; a null code
         * still throws NullPointerException at the first equals.
         */
        public static DoctorLevel fromCode(String code)
        {
            return code.equals("2") ? COMMON :
                    code.equals("3") ? EXPERT :
                            code.equals("")  ? BOTH :
                                code.equals("4") ? CHECK :
                                code.equals("6") ? INSPECTION :
                                        code.equals("7") ? PHARMACY : null;
        }

        /**
         * Example: "专家" fails the first test and returns EXPERT; the combined label "普通和专家"
         * returns BOTH only when given whole.
         */
        public static DoctorLevel fromLabel(String label)
        {
            return label.equals("普通") ? COMMON :
                    label.equals("专家") ? EXPERT :
                            label.equals("普通和专家")  ? BOTH :
                                label.equals("检查") ? CHECK :
                                label.equals("检验") ? INSPECTION :
                                        label.equals("药房") ? PHARMACY : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }


    /**
     * Show/hide pair, SHOW "0" and HIDE "1".
     */
    public enum ShowHideFlag
    {
        SHOW("0", "显示"),
        HIDE("1", "隐藏");

        private final String code;
        private final String label;

        ShowHideFlag(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static ShowHideFlag fromCode(String code)
        {
            return code.equals("0") ? SHOW :
                    code.equals("1") ? HIDE : null;
        }

        public static ShowHideFlag fromLabel(String label)
        {
            return label.equals("显示") ? SHOW :
                    label.equals("隐藏") ? HIDE : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Yes/no pair: YES "0", NO "1".
     */
    public enum YesNoIndicator
    {
        YES("0","是"),NO("1","否");
        private final String code;
        private final String label;

        YesNoIndicator(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static YesNoIndicator fromCode(String code)
        {
            return code.equals("0") ? YES:
                    code.equals("1") ? NO : null;
        }

        public static YesNoIndicator fromLabel(String label)
        {
            return label.equals("是") ? YES:
                    label.equals("否") ? NO : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Yes/no pair: YES "0", NO "1"; a distinct type from the other yes/no enums with the same
     * codes.
     */
    public enum YesNoFlag
    {
        YES("0","是"),NO("1","否");
        private final String code;
        private final String label;

        YesNoFlag(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static YesNoFlag fromCode(String code)
        {
            return code.equals("0") ? YES:
                    code.equals("1") ? NO : null;
        }

        public static YesNoFlag fromLabel(String label)
        {
            return label.equals("是") ? YES:
                    label.equals("否") ? NO : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Yes/no pair using the same 0 = yes, 1 = no codes.
     */
    public enum YesNoMark
    {
        YES("0","是"),NO("1","否");
        private final String code;
        private final String label;

        YesNoMark(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static YesNoMark fromCode(String code)
        {
            return code.equals("0") ? YES:
                    code.equals("1") ? NO : null;
        }

        public static YesNoMark fromLabel(String label)
        {
            return label.equals("是") ? YES:
                    label.equals("否") ? NO : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Yes/no pair: YES "0", NO "1".
     */
    public enum YesNoBit
    {
        YES("0","是"),NO("1","否");
        private final String code;
        private final String label;

        YesNoBit(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static YesNoBit fromCode(String code)
        {
            return code.equals("0") ? YES:
                    code.equals("1") ? NO : null;
        }

        public static YesNoBit fromLabel(String label)
        {
            return label.equals("是") ? YES:
                    label.equals("否") ? NO : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Yes/no pair: YES "0", NO "1".
     */
    public enum YesNoSign
    {
        YES("0","是"),NO("1","否");
        private final String code;
        private final String label;

        YesNoSign(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static YesNoSign fromCode(String code)
        {
            return code.equals("0") ? YES:
                    code.equals("1") ? NO : null;
        }

        public static YesNoSign fromLabel(String label)
        {
            return label.equals("是") ? YES:
                    label.equals("否") ? NO : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Yes/no pair: YES "0", NO "1".
     */
    public enum YesNoToggle
    {
        YES("0","是"),NO("1","否");
        private final String code;
        private final String label;

        YesNoToggle(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        public static YesNoToggle fromCode(String code)
        {
            return code.equals("0") ? YES:
                    code.equals("1") ? NO : null;
        }

        public static YesNoToggle fromLabel(String label)
        {
            return label.equals("是") ? YES:
                    label.equals("否") ? NO : null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * Three levels: MUST "1", NOT "2" (not needed), MAYBE "3" (optional); "0" returns null.
     */
    public enum RequirementLevel
    {
        MUST("1","必须"),NOT("2","不用"),MAYBE("3","可选");
        private final String code;
        private final String label;

        RequirementLevel(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * Example: "3" fails two tests and returns MAYBE.
         */
        public static RequirementLevel fromCode(String code)
        {
            return code.equals("1") ? MUST:
                    code.equals("2") ? NOT:
                            code.equals("3") ? MAYBE: null;
        }

        public static RequirementLevel fromLabel(String label)
        {
            return label.equals("必须") ? MUST:
                    label.equals("不用") ? NOT:
                            label.equals("可选") ? MAYBE: null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * TURE is "0" (shown) and FAIL is "1" (not shown). The FAIL label is "不显示", not the "隐藏" used
     * by the show/hide enums, so passing getLabel() of FAIL to their fromLabel returns null even
     * though the codes line up.
     */
    public enum DisplayResult
    {
        TURE("0","显示"),FAIL("1","不显示");
        private final String code;
        private final String label;

        DisplayResult(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * "0" returns TURE and "1" returns FAIL; anything else returns null.
         */
        public static DisplayResult fromCode(String code)
        {
            return code.equals("0") ? TURE:
                    code.equals("1") ? FAIL: null;
        }

        public static DisplayResult fromLabel(String label)
        {
            return label.equals("显示") ? TURE:
                    label.equals("不显示") ? FAIL: null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }

    /**
     * TURE is "0" (clickable) and FAIL is "1" (not clickable).
     */
    public enum ClickableFlag
    {
        TURE("0","可点击"),FAIL("1","不可点击");
        private final String code;
        private final String label;

        ClickableFlag(String code, String label)
        {
            this.code = code;
            this.label = label;
        }

        /**
         * Example: "1" fails the first test and returns FAIL; a null code throws
         * NullPointerException.
         */
        public static ClickableFlag fromCode(String code)
        {
            return code.equals("0") ? TURE:
                    code.equals("1") ? FAIL: null;
        }

        public static ClickableFlag fromLabel(String label)
        {
            return label.equals("可点击") ? TURE:
                    label.equals("不可点击") ? FAIL: null;
        }

        public String getLabel()
        {
            return label;
        }

        public String getCode()
        {
            return code;
        }
    }
    
}
