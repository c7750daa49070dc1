// 代替 hosws 后台服务器的替身（stand-in for the hosws backend server），只在测试与本地运行时使用。
package com.drarodor.stub.hosws;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 代替 hosws 后台服务器的功能号表：功能号 → 办理方式。
 * 多数功能号是一行通用操作 on(功能号, 操作, 表, 匹配)：
 *   操作 LIST 列表、GET 单条、INSERT 新增、UPDATE 修改、DELETE 删除；
 *   匹配是空格分隔的入参：「名」入参与同名字段相等，「入参:字段」换名，「~」前缀为包含，
 *   「!」后缀为空值也须相等（如按 id 取单条）；「?」后缀为记录的该字段为空时不限；「字段=值」为常量；其余入参为空时不参与筛选。
 *   入参是数组或值以 | 分隔时，字段等于其中之一即可；值中 {today} 为今天 yyyyMMdd，{now} 为此刻，{www} 为静态地址。
 *   .into(键) 把结果放在 data.键 下（键可为 a.b 路径，否则 data 就是结果）；.join(键, 表, 字段[:子表字段]) 附上子表；
 *   .merge(表, 字段:对方字段) 并入对方记录的字段；.group(键, 字段…) 把列表按字段分组（可多次，由内向外）；
 *   .id(字段) 新增时生成编号；.set("字段=值 入参:字段") 指定写入内容（否则写入全部入参）；
 *   .reply("出参=值 字段 字段:出参") 指定答复内容；.now(字段, 格式) 答复带上服务器时间；
 *   .say(提示) 成功时的提示（messageOut）；.none(提示) 查无记录时的提示。
 *   LIST 带 pageSize 时按 page/currentPage 分页，并给出 pager{totalPages}。
 * 需要逻辑的功能号各有一个方法（令牌、登录、协议书在此，其余在 Logic）。
 */
final class Codes {
    static final String AUTH = "100102";

    static final Map<String, Handler> CODES = new HashMap<>();

    static {
        // AUTH 认证、UPD 升级
        CODES.put(AUTH, Codes::auth);
        CODES.put("100301", Codes::login);
        CODES.put("100302", (s, a) -> new JSONObject());
        CODES.put("100104", Logic::version);
        // SYS 参数、字典、须知、资讯、协议、分享
        on("10010701", "LIST", "param", "sysCode").into("list");
        on("100103", "LIST", "term", "code:domainCode").into("terms");
        on("100108", "LIST", "term", "domainCode").group("terms", "domainCode:code");
        on("100130", "LIST", "term", "code:domainCode").into("terms");
        on("10021901", "GET", "agreement", "sysCode");
        on("100225", "GET", "share", "sysCode");
        on("100401", "LIST", "bulletinType", "typeId:upTypeId!").join("bulletin", "bulletin", "typeId").into("typeList");
        CODES.put("10040401", Logic.signedNotice(new Op("GET", "notice", "typeFlag! hosId")));
        // USER 账户
        CODES.put("10020102", Logic::register);
        CODES.put("100202", Logic::smsRegister);
        on("100203", "GET", "user", "psnId!").join("cardList", "card", "psnId");
        on("100204", "UPDATE", "user", "psnId!").set("name idCard phone:mobile phone");
        CODES.put("100205", Logic::avatar);
        CODES.put("100212", Logic::changePassword);
        CODES.put("100213", Logic::resetPassword);
        CODES.put("10021301", Logic::smsFindPassword);
        CODES.put("100220", (s, a) -> Logic.sms(s, a.getString("phone"), null));
        CODES.put("100222", (s, a) -> Logic.checkSms(s, "phone", a.getString("phone"), a.getString("verifyCode")));
        CODES.put("100228", Codes::consent);
        on("100229", "INSERT", "consentSign", "").set("psnId appName consentCode consentVersion signLocation signDate");
        on("10022901", "INSERT", "consentSign", "").set("psnId consentType appName consentCode consentVersion signLocation signDate");
        CODES.put("100230", Logic::verifySend);
        CODES.put("100231", Logic::verifyConfirm);
        on("100233", "LIST", "hospital", "sysCode").into("orgList");
        on("100234", "GET", "user", "psnId! idNo:idCard").reply("mobile:mobileNumber");
        on("100306", "GET", "user", "name! mobile! idCard!").reply("psnId herenId").none("您输入的信息与注册信息不一致");
        CODES.put("100307", Logic::changeMobile);
        CODES.put("100308", Logic::resetByIdentity);
        // CARD 就诊卡
        CODES.put("100206", Logic::addCard);
        CODES.put("10020601", Logic::defaultCard);
        on("100207", "LIST", "card", "psnId!").into("cardList");
        on("10020701", "LIST", "hospital", "sysCode hosId").join("cardList", "cardType", "hosId").into("hosCardList");
        on("100208", "DELETE", "card", "id! psnId");
        CODES.put("100223", (s, a) -> Logic.sms(s, a.getString("telNumber"), null));
        CODES.put("100224", Logic::bindDevice);
        CODES.put("100236", Logic::healthCard);
        // REL 关联人、探视病人
        Op relatives = new Op("LIST", "relative", "psnId!").into("relevantPatienList"); // 没有关联人时 data 为空（相关就诊人页按此显示「已绑定1人」）
        CODES.put("100216", (s, a) -> {
            JSONObject data = (JSONObject) relatives.handle(s, a);
            return data.getJSONArray("relevantPatienList").isEmpty() ? new JSONObject() : data;
        });
        on("100217", "INSERT", "relative", "").id("patienId").set("psnId name idCard mobile:phone relationship");
        on("10021701", "UPDATE", "relative", "patienId! psnId").set("name idCard mobile:phone relationship");
        on("100218", "DELETE", "relative", "patienId! psnId");
        on("200115", "LIST", "visitPatient", "userCode!");
        on("200116", "INSERT", "visitPatient", "").id("patientId")
                .set("userCode patientName patientCard patientJzkh patientPhone relation").say("添加成功");
        on("200117", "DELETE", "visitPatient", "patientId!").say("删除成功");
        // HOS 医院、科室、医生、收藏
        on("100501", "GET", "hospital", "hosId!");
        on("100502", "LIST", "floor", "hosId").into("floorList");
        on("100503", "LIST", "doctor", "hosId deptId isExpert=0").into("docList");
        CODES.put("100505", Logic::depts);
        CODES.put("100510", Logic::gbDepts);
        CODES.put("100507", Logic::doctor);
        on("100508", "LIST", "doctor", "~searchStr:docName").into("list");
        on("100511", "LIST", "doctor", "gbDeptId hosId docTitle hosLevel:hosLevelCode ~docName").into("docList");
        on("100601", "INSERT", "favourite", "").id("collectId").set("psnId collectType collectContent");
        on("100602", "LIST", "favourite", "psnId! collectType").merge("doctor", "collectContent:docId").into("doctorList");
        on("100604", "DELETE", "favourite", "psnId! collectContent! collectType");
        on("100723", "LIST", "arrangement", "hosId").group("list", "weekNum deptName").group("list", "weekNum").into("list");
        on("101201", "LIST", "garage", "hosId");
        on("300105", "LIST", "hospital", "sysCode divisionCode ~searchStr:hosName").into("hosList");
        on("300107", "LIST", "hospital", "sysCode").group("hosList", "districtCode districtName").into("districtList");
        // REG 排班（科室按号别分组；号别 resType 由功能号定）、挂号订单、叫号、报到
        for (String[] c : new String[][] {{"100701", "10070201", "1"}, {"100703", "10070401", "2"}, {"100705", "10070601", "3"},
                {"100716", "10071701", "4"}}) {
            on(c[0], "LIST", "schedule", "hosId deptId isFlexible resType=" + c[2])
                    .group("schemeList", "categorCode categorName").into("dataList");
            on(c[1], "LIST", "schedule", "hosId docId isFlexible resType=" + c[2]).into("dataList");
        }
        on("100729", "LIST", "schedule", "hosId deptId schDateList:schDate").group("schemeList", "categorCode categorName").into("dataList");
        on("100730", "LIST", "schedule", "hosId docId schDateList:schDate").into("dataList");
        CODES.put("100708", Logic::periods);
        on("100727", "GET", "schedule", "schId!").reply("regFee:allFee");
        CODES.put("100710", Logic::book);
        CODES.put("100712", Logic.state("order", "orderId", "0 51 210 10 60", "40", "退号成功"));
        CODES.put("100728", Logic.state("order", "orderId", "0 51 210", "41", "退号成功，挂号费将原路退回"));
        CODES.put("100735", Logic.state("order", "orderId", "10 60", "45", "取消成功"));
        CODES.put("100737", Logic::elastic);
        CODES.put("100801", Logic::myQueue);
        on("100802", "LIST", "callQueue", "hosId type").into("list");
        on("100901", "LIST", "order", "psnId! isRegisteredInPreviousYears:prevYear!").into("list");
        on("100902", "LIST", "order", "psnId! hosId isRegisteredInPreviousYears:prevYear!").into("list");
        on("100903", "GET", "order", "orderId!").now("serverTime", "yyyy/MM/dd HH:mm:ss").none("未查询到订单信息");
        on("101301", "LIST", "order", "psnId! hosId appointmentDate={today} orderStatus=0|51|210").into("list");
        on("101302", "UPDATE", "order", "visitId! psnId").set("reportFlag=0").reply("result=0 resultMessage=报到成功，请到候诊区等候叫号");
        on("102603", "LIST", "examQueue", "idCard!").into("lineList");
        // PAY 支付（只答待支付；已支付只由测试调用 HoswsServer.markPaid 标记）、医保结算、欠费、信用
        on("100720", "INSERT", "payResult", "").set("orderId payType payTime orderFee resultCode resultMessage tradeNo infoType");
        CODES.put("100725", Logic::payCheck);
        CODES.put("100734", Logic::medicare);
        CODES.put("100736", Logic::cancelSettlement);
        on("102101", "LIST", "bill", "idCard! payState hosId transactNo").group("difDeptList", "visitDate weekday hosId hosName")
                .into("result.medicalCostList");
        on("10210101", "LIST", "bill", "idCard! payState hosId").group("difOrderList", "visitDate hosPatientId deptId deptName")
                .group("difDeptList", "visitDate hosPatientId").into("result.medicalCostList");
        on("102102", "GET", "bill", "platOrderId!");
        CODES.put("102105", Logic::payBill);
        CODES.put("102106", Logic.isoDates(new Op("LIST", "order", "idCard! hosId orderStatus=0|70")
                .group("resList", "appointmentDate:resDate hosId hosName hosPatientId:patientId").into("dateList"), "dateList", "resDate"));
        CODES.put("102108", Logic::cancelPay);
        on("120102", "LIST", "arrears", "idCard! payState=1").into("tbpOverdueBillList");
        on("120103", "GET", "arrears", "billId!");
        on("120104", "LIST", "arrears", "idCard! payState=0").into("tbpOverdueBillList");
        on("120105", "GET", "credit", "idCard!").into("signInfo");
        CODES.put("120106", Logic::credit);
        CODES.put("120108", (s, a) -> Logic.sms(s, a.getString("mobileNum"), null));
        CODES.put("120109", Logic::creditSign);
        on("210101", "GET", "creditPay", "psnId!");
        on("210102", "UPDATE", "creditPay", "psnId!").set("status=3 canUseXYPay=Y").say("签约成功");
        on("210104", "LIST", "creditPayRecord", "psnId!").into("list");
        on("210105", "LIST", "creditPayRecord", "psnId! hosId").into("list");
        // RPT 检查检验报告
        on("101001", "LIST", "examReport", "psnId! hosId").into("list");
        on("101002", "GET", "examReport", "repId!");
        on("101003", "LIST", "labReport", "psnId! hosId").into("list");
        CODES.put("101004", Logic::labDetail);
        CODES.put("101005", (s, a) -> Logic.obj("mdUrl", s.www + "jsp/pacs.htm?studyPk=" + a.getString("studyPk")));
        on("102601", "LIST", "checkReserve", "psnId! cardNumber").into("list");
        on("102602", "GET", "checkReserve", "examAppointmentId!");
        // INP 住院
        on("101528", "LIST", "hlAdvice", "psnId healthEvnId!").into("drugs");
        on("101529", "LIST", "hlOperation", "psnId healthEvnId!");
        on("101536", "GET", "hlSummary", "psnId healthEvnId!");
        on("102201", "LIST", "inpDay", "idCard! costType costDay:day hosId cardNumber:hospitalId").group("dayList", "month hosId hosName")
                .into("result.monthList");
        on("102202", "GET", "inpDay", "idCard! costType costDay:day hospitalId").into("result");
        on("102203", "GET", "inpDay", "idCard! costType=2 costDay:day hospitalId");
        on("102705", "GET", "bedReserve", "idCard!");
        on("102803", "LIST", "ward", "hosId").into("wardList");
        // PE 体检
        on("102401", "LIST", "peType", "hosId").into("packageTypeList");
        on("102402", "LIST", "package", "hosId sex? marriage? pregnant? priceRange packageType ~packageName").into("packageList");
        on("102403", "GET", "package", "packageCode!");
        CODES.put("102404", Logic::examOrder);
        CODES.put("102406", Logic.state("examOrder", "platCheckupId", "10 60", "45", "取消成功"));
        on("102407", "LIST", "examOrder", "cardId! hosId").into("orderList");
        on("102408", "GET", "examOrder", "platCheckupId!").now("serverTime", "yyyy/MM/dd HH:mm:ss").into("order");
        CODES.put("102409", Logic.state("examOrder", "platCheckupId", "0 50 51", "41", "取消成功，费用将原路退回"));
        on("102412", "LIST", "examScheme", "hosId").into("schemeList");
        on("102413", "LIST", "package", "hosId ~packageName").into("packageList");
        on("102501", "LIST", "peReport", "cardId! hosId").into("reportList");
        on("102502", "GET", "peReport", "reportId!").into("report");
        // HIS 健康档案（过敏、既往、慢病、用药可增改删；就诊事件及明细只读）
        for (String[] c : new String[][] {{"allergy", "101501", "101502", "101503", "101504"}, {"pastIllness", "101505", "101506", "101507", "101508"},
                {"chronic", "101509", "101510", "101511", "101512"}, {"drug", "101522", "101523", "101524", "101525"}}) {
            CODES.put(c[1], Logic.sourceNames(new Op("LIST", c[0], "psnId!")));
            on(c[2], "INSERT", c[0], "").id("id");
            on(c[3], "UPDATE", c[0], "id! psnId");
            on(c[4], "DELETE", c[0], "id!");
        }
        on("101513", "LIST", "hlEncounter", "psnId!");
        on("101514", "LIST", "hlPresc", "psnId! healthEvnId");
        on("101515", "GET", "hlPresc", "psnId prescNo!");
        CODES.put("101520", Logic::healthSummary);
        CODES.put("101521", Logic::healthBase);
        on("101526", "LIST", "hlInvoice", "psnId! healthEvnId");
        on("101527", "GET", "hlInvoice", "psnId invoiceNum!");
        on("101530", "LIST", "hlLab", "psnId! healthEvnId");
        on("101531", "LIST", "hlExam", "psnId! healthEvnId");
        on("101532", "LIST", "hlLab", "psnId!").group("labTests", "labTestDate hosPlatName");
        on("101533", "LIST", "hlExam", "psnId!").group("exams", "examDate hosPlatName");
        on("101534", "GET", "hlExam", "psnId examNo!");
        on("101535", "GET", "hlLab", "psnId labTestNo!");
        // FB 反馈、留言、评价、问卷
        on("101401", "INSERT", "feedback", "").id("id").set("psnId phone content createTime={now}").say("提交成功，感谢您的反馈");
        CODES.put("101701", Logic::leaveMessage);
        on("101702", "LIST", "leaveMessage", "numId! psnId").into("list");
        CODES.put("101801", Logic::evaluate);
        on("101802", "GET", "evaluation", "numId! psnId");
        on("102801", "GET", "questionnaire", "displayType!");
        on("102802", "INSERT", "questionnaireAnswer", "").say("提交成功，感谢您的参与");
        // FD 家庭医生
        on("300111", "LIST", "division", "divisionCode:upDivisionCode!");
        on("120310", "LIST", "famTeam", "divisionCode");
        on("120311", "LIST", "famCombo", "teamId!");
        CODES.put("120312", Logic::famSign);
        CODES.put("120313", Logic::famMain);
        on("120318", "LIST", "famTeam", "~teamName");
        on("120319", "UPDATE", "famMember", "signId!").set("signStatus").reply("signStatus");
        CODES.put("120320", Logic::famRemove);
        // AREA 区域平台、首页、搜索
        on("300101", "GET", "area", "sysCode");
        on("300102", "LIST", "division", "level=1").join("list", "division", "divisionCode:upDivisionCode").into("list");
        CODES.put("300103", Logic::search);
        CODES.put("300104", Logic::search);
        on("300106", "LIST", "tile", "sysCode mode hosId!");
        on("300108", "LIST", "thirdParty", "hosId").into("thirdPartyList");
        on("300109", "GET", "homeLayout", "sysCode mode").into("homePage");
        on("300110", "LIST", "hospital", "hosLevel immunueFlag divisionCode ~searchStr:hosName").into("hosList");
    }

    interface Handler {
        Object handle(Store store, JSONObject args);
    }

    /** 错误答复：code 与提示（messageOut/message），个别带 data（如 code 2 的 unPayforExist） */
    static final class Fail extends RuntimeException {
        final String code;
        final JSONObject data;

        Fail(String code, String message) {
            this(code, message, null);
        }

        Fail(String code, String message, JSONObject data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** 带提示的成功答复 */
    static final class Reply {
        final Object data;
        final String message;

        Reply(Object data, String message) {
            this.data = data;
            this.message = message;
        }
    }

    // ---- 需要逻辑的功能号 ----

    /** 100102 系统认证：authCode 为 sysCode，password 为 authPsw 两次摘要（app 经 ByteCodec 即 Base64 送出） */
    private static Object auth(Store store, JSONObject args) {
        JSONObject sys = store.find("system", "sysCode", args.getString("authCode"));
        String password = args.getString("password");
        String expected = sys == null ? null : digest(digest(sys.getString("authPsw")));
        if (expected == null || !(expected.equals(password)
                || Base64.getEncoder().encodeToString(expected.getBytes(StandardCharsets.UTF_8)).equals(password))) {
            throw new Fail("1", "系统认证失败");
        }
        JSONObject session = new JSONObject();
        session.put("token", UUID.randomUUID().toString().replace("-", ""));
        session.put("timeout", "86400");
        session.put("connTime", String.valueOf(System.currentTimeMillis()));
        store.table("session").add(session);
        return session;
    }

    static boolean tokenValid(Store store, String token) {
        JSONObject s = store.find("session", "token", token);
        return s != null && System.currentTimeMillis() - s.getLongValue("connTime") <= s.getLongValue("timeout") * 1000;
    }

    /** 100301 登录：user 为大写的身份证号、手机号或就诊卡号，password 与存储的字符串（app 送出的两次摘要）比对 */
    private static Object login(Store store, JSONObject args) {
        String account = String.valueOf(args.getString("user")).trim();
        JSONObject card = store.find("card", "cardNumber", account);
        JSONObject user = null;
        for (JSONObject u : store.table("user")) {
            if (account.equalsIgnoreCase(u.getString("idCard")) || account.equals(u.getString("mobile"))
                    || card != null && u.getString("psnId").equals(card.getString("psnId"))) {
                user = u;
            }
        }
        if (user == null || !user.getString("password").equalsIgnoreCase(args.getString("password"))) {
            throw new Fail("1", "用户名或密码错误");
        }
        JSONObject data = new JSONObject();
        data.put("psnId", user.getString("psnId"));
        data.put("herenId", user.getString("herenId"));
        data.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        data.put("lastLoginTime", user.getString("lastLoginTime"));
        user.put("lastLoginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        user.put("clientId", args.getString("clientId"));
        user.put("imei", args.getString("imei"));
        return data;
    }

    /** 100228 用户是否须签署当前版本的用户协议书：ifUpdateVersion "0" 须签，"1" 不须 */
    private static Object consent(Store store, JSONObject args) {
        JSONObject c = store.find("consent", "sysCode", args.getString("sysCode"));
        if (c == null) {
            throw new Fail("1", "未查询到用户协议书");
        }
        String psnId = args.getString("psnId");
        boolean signed = store.find("user", "psnId", psnId) == null;
        for (JSONObject s : store.table("consentSign")) {
            signed |= s.getString("psnId").equals(psnId) && s.getString("consentCode").equals(c.getString("consentCode"))
                    && s.getString("consentVersion").equals(c.getString("consentVersion"));
        }
        JSONObject data = copy(c);
        data.put("ifUpdateVersion", signed ? "1" : "0");
        data.put("signDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return data;
    }

    /** 两次摘要中的一次：MD5 大写十六进制（同 app 的 CryptoUtils.md5） */
    static String digest(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }


    // ---- 通用操作 ----

    static Op on(String code, String kind, String table, String match) {
        Op op = new Op(kind, table, match);
        CODES.put(code, op);
        return op;
    }

    /** 记录的副本，不含密码 */
    static JSONObject copy(JSONObject r) {
        JSONObject c = new JSONObject();
        c.putAll(r);
        c.remove("password");
        return c;
    }

    /** 常量值：{today} 今天 yyyyMMdd，{now} 此刻，{www} 静态地址 */
    static String value(Store store, String v) {
        return v.replace("{today}", Logic.now("yyyyMMdd")).replace("{now}", Logic.now("yyyy-MM-dd HH:mm:ss")).replace("{www}", store.www);
    }

    /** value 是否为 arg 之一（arg 为数组或以 | 分隔） */
    static boolean in(String value, Object arg) {
        Collection<?> options = arg instanceof Collection ? (Collection<?>) arg : Arrays.asList(String.valueOf(arg).split("\\|"));
        for (Object o : options) {
            if (String.valueOf(o).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** 按「出参=值 字段 字段:出参」取出记录的一部分 */
    static JSONObject shape(Store store, JSONObject r, String[] spec) {
        JSONObject out = new JSONObject();
        for (String s : spec) {
            int eq = s.indexOf('=');
            String[] names = s.split(":");
            if (eq > 0) {
                out.put(s.substring(0, eq), value(store, s.substring(eq + 1)));
            } else {
                out.put(names[names.length - 1], r.get(names[0]));
            }
        }
        return out;
    }

    static final class Op implements Handler {
        private final String kind;
        private final String table;
        private final String[] match;
        private String key;
        private final List<String[]> joins = new ArrayList<>();
        private final List<String[]> merges = new ArrayList<>();
        private final List<String[]> groups = new ArrayList<>();
        private String idField;
        private String[] set;
        private String[] reply;
        private String[] now;
        private String say;
        private String none = "未查询到相关信息";

        Op(String kind, String table, String match) {
            this.kind = kind;
            this.table = table;
            this.match = match.isEmpty() ? new String[0] : match.split(" ");
        }

        Op into(String key) {
            this.key = key;
            return this;
        }

        Op join(String key, String table, String field) {
            joins.add(new String[] {key, table, field});
            return this;
        }

        Op merge(String table, String field) {
            merges.add(new String[] {table, field});
            return this;
        }

        Op group(String key, String fields) {
            groups.add(new String[] {key, fields});
            return this;
        }

        Op id(String field) {
            idField = field;
            return this;
        }

        Op set(String spec) {
            set = spec.split(" ");
            return this;
        }

        Op reply(String spec) {
            reply = spec.split(" ");
            return this;
        }

        Op now(String field, String pattern) {
            now = new String[] {field, pattern};
            return this;
        }

        Op say(String message) {
            say = message;
            return this;
        }

        Op none(String message) {
            none = message;
            return this;
        }

        @Override
        public Object handle(Store store, JSONObject args) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject r : store.table(table)) {
                if (matches(store, r, args)) {
                    found.add(r);
                }
            }
            Object data;
            switch (kind) {
                case "LIST":
                    data = list(store, found, args);
                    break;
                case "INSERT":
                    JSONObject rec = new JSONObject();
                    if (idField != null) {
                        rec.put(idField, store.nextId());
                    }
                    write(store, rec, args);
                    store.table(table).add(rec);
                    data = wrap(output(store, rec));
                    break;
                case "DELETE":
                    JSONObject gone = first(found);
                    store.table(table).removeAll(found);
                    data = reply == null ? new JSONObject() : output(store, gone);
                    break;
                case "UPDATE":
                    for (JSONObject r : found) {
                        write(store, r, args);
                    }
                    data = wrap(output(store, first(found)));
                    break;
                default: // GET
                    data = wrap(output(store, first(found)));
            }
            return say == null ? data : new Reply(data, say);
        }

        private Object list(Store store, List<JSONObject> found, JSONObject args) {
            JSONArray rows = new JSONArray();
            long size = args.getLongValue("pageSize");
            long page = Math.max(1, args.getLongValue(args.containsKey("currentPage") ? "currentPage" : "page"));
            for (int i = 0; i < found.size(); i++) {
                if (size <= 0 || i / size == page - 1) {
                    rows.add(output(store, found.get(i)));
                }
            }
            for (String[] g : groups) {
                rows = group(rows, g[0], g[1].split(" "));
            }
            if (key == null) {
                return rows;
            }
            JSONObject data = wrap(rows);
            if (size > 0) {
                JSONObject pager = new JSONObject();
                pager.put("totalPages", (found.size() + size - 1) / size);
                pager.put("currentPage", page);
                data.put("pager", pager);
            }
            return data;
        }

        /** 按字段分组：每组带这些字段（「字段:出参」换名）及 key → 组内各行 */
        private static JSONArray group(JSONArray rows, String key, String[] fields) {
            Map<String, JSONObject> groups = new LinkedHashMap<>();
            for (Object o : rows) {
                JSONObject r = (JSONObject) o;
                StringBuilder k = new StringBuilder();
                for (String f : fields) {
                    k.append(r.getString(f.split(":")[0])).append('\u0001');
                }
                JSONObject g = groups.get(k.toString());
                if (g == null) {
                    g = new JSONObject();
                    for (String f : fields) {
                        String[] names = f.split(":");
                        g.put(names[names.length - 1], r.get(names[0]));
                    }
                    g.put(key, new JSONArray());
                    groups.put(k.toString(), g);
                }
                g.getJSONArray(key).add(r);
            }
            return new JSONArray(new ArrayList<Object>(groups.values()));
        }

        private JSONObject first(List<JSONObject> found) {
            if (found.isEmpty()) {
                throw new Fail("1", none);
            }
            return found.get(0);
        }

        /** 答复用的记录：按 reply 取部分，否则为副本附上子表、并入字段与服务器时间 */
        private JSONObject output(Store store, JSONObject r) {
            if (reply != null) {
                return shape(store, r, reply);
            }
            JSONObject c = copy(r);
            for (String[] j : joins) {
                String[] f = j[2].split(":");
                JSONArray children = new JSONArray();
                for (JSONObject child : store.table(j[1])) {
                    if (String.valueOf(r.getString(f[0])).equals(child.getString(f[f.length - 1]))) {
                        children.add(copy(child));
                    }
                }
                c.put(j[0], children);
            }
            for (String[] m : merges) {
                String[] f = m[1].split(":");
                JSONObject other = store.find(m[0], f[1], r.getString(f[0]));
                if (other != null) {
                    for (Map.Entry<String, Object> e : other.entrySet()) {
                        c.putIfAbsent(e.getKey(), e.getValue());
                    }
                }
            }
            if (now != null) {
                c.put(now[0], Logic.now(now[1]));
            }
            return c;
        }

        /** 放到 data 的 key 路径下（a.b 为 data.a.b） */
        private JSONObject wrap(Object r) {
            if (key == null) {
                return (JSONObject) r;
            }
            JSONObject data = new JSONObject();
            JSONObject at = data;
            String[] path = key.split("\\.");
            for (int i = 0; i < path.length - 1; i++) {
                JSONObject next = new JSONObject();
                at.put(path[i], next);
                at = next;
            }
            at.put(path[path.length - 1], r);
            return data;
        }

        private boolean matches(Store store, JSONObject r, JSONObject args) {
            for (String m : match) {
                int eq = m.indexOf('=');
                if (eq > 0) {
                    if (!in(r.getString(m.substring(0, eq)), value(store, m.substring(eq + 1)))) {
                        return false;
                    }
                    continue;
                }
                boolean contains = m.startsWith("~");
                boolean required = m.endsWith("!");
                boolean open = m.endsWith("?");
                String[] names = m.replace("~", "").replace("!", "").replace("?", "").split(":");
                Object arg = args.get(names[0]);
                String value = r.getString(names[names.length - 1]);
                if (arg == null || String.valueOf(arg).isEmpty()) {
                    if (required && value != null && !value.isEmpty()) {
                        return false;
                    }
                } else if (open && (value == null || value.isEmpty())) {
                    continue;
                } else if (value == null || !(contains ? value.contains(String.valueOf(arg)) : in(value, arg))) {
                    return false;
                }
            }
            return true;
        }

        /** 按 set 写入记录（「字段=值」常量，「入参:字段」或「名」取入参）；没有 set 时写入全部入参 */
        private void write(Store store, JSONObject r, JSONObject args) {
            if (set == null) {
                r.putAll(args);
                return;
            }
            for (String s : set) {
                int eq = s.indexOf('=');
                String[] names = s.split(":");
                if (eq > 0) {
                    r.put(s.substring(0, eq), value(store, s.substring(eq + 1)));
                } else {
                    r.put(names[names.length - 1], args.get(names[0]));
                }
            }
        }
    }
}
