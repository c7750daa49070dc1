// 代替 hosws 后台服务器的替身（stand-in for the hosws backend server），只在测试与本地运行时使用。
package com.drarodor.stub.hosws;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * 代替 hosws 后台服务器中需要逻辑的功能号（Codes 表中引用）：短信验证码、账户、就诊卡、挂号占号与退号、
 * 支付前置与医保结算（只答待支付）、体检下单、家庭医生签约、健康档案汇总、版本检查、搜索。
 */
final class Logic {
    private static final Random RANDOM = new Random();

    private Logic() {
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject need(Store s, String table, String field, String value, String message) {
        JSONObject r = s.find(table, field, value);
        if (r == null) {
            throw new Codes.Fail("1", message);
        }
        return r;
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    /** 身份证号或手机号对应的用户 */
    private static JSONObject user(Store s, String account) {
        for (JSONObject u : s.table("user")) {
            if (!blank(account) && (account.equalsIgnoreCase(u.getString("idCard")) || account.equals(u.getString("mobile")))) {
                return u;
            }
        }
        return null;
    }

    // ---- UPD 版本检查 ----

    /** 100104 版本检查：appVersion 中本系统最高版本高于 app 的 version 时 update "1" */
    static Object version(Store s, JSONObject a) {
        String sys = blank(a.getString("syscode")) ? a.getString("sysCode") : a.getString("syscode");
        JSONObject best = null;
        for (JSONObject v : s.table("appVersion")) {
            if ((blank(sys) || sys.equals(v.getString("sysCode")))
                    && (best == null || compare(v.getString("versionName"), best.getString("versionName")) > 0)) {
                best = v;
            }
        }
        if (best == null || compare(best.getString("versionName"), a.getString("version")) <= 0) {
            return obj("update", "0", "forceUpdate", "0", "url", "", "versionInfo", "");
        }
        return obj("update", "1", "forceUpdate", best.getString("forceUpdate"), "url", best.getString("url"),
                "versionInfo", best.getString("versionInfo"));
    }

    private static int compare(String x, String y) {
        String[] p = String.valueOf(x).split("\\.");
        String[] q = String.valueOf(y).split("\\.");
        for (int i = 0; i < Math.max(p.length, q.length); i++) {
            int d = Integer.compare(i < p.length ? Integer.parseInt(p[i].replaceAll("\\D", "0")) : 0,
                    i < q.length ? Integer.parseInt(q[i].replaceAll("\\D", "0")) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    // ---- 短信验证码：「发出」的码存在 sms 表（测试从 HoswsServer.table("sms") 读 code），校验时认明文或一、两次摘要 ----

    static Object sms(Store s, String phone, String applicationId) {
        if (blank(phone)) {
            throw new Codes.Fail("1", "请输入正确的手机号码");
        }
        s.table("sms").add(obj("phone", phone, "applicationId", applicationId, "code", String.format("%06d", RANDOM.nextInt(1000000)),
                "sendTime", now("yyyy-MM-dd HH:mm:ss")));
        return new JSONObject();
    }

    static Object checkSms(Store s, String field, String value, String given) {
        String code = null;
        for (JSONObject r : s.table("sms")) {
            if (!blank(value) && value.equals(r.getString(field))) {
                code = r.getString("code");
            }
        }
        if (code == null || blank(given) || !(given.equals(code) || given.equalsIgnoreCase(Codes.digest(code))
                || given.equalsIgnoreCase(Codes.digest(Codes.digest(code))))) {
            throw new Codes.Fail("1", "验证码错误，请重新输入");
        }
        return new JSONObject();
    }

    // ---- USER 账户 ----

    /** 10020102 注册：校验短信码，建用户（密码为 app 送来的两次摘要） */
    static Object register(Store s, JSONObject a) {
        checkSms(s, "phone", a.getString("phone"), a.getString("verifyCode"));
        if (user(s, a.getString("idCard")) != null || user(s, a.getString("phone")) != null) {
            throw new Codes.Fail("1", "该身份证号或手机号已注册，请直接登录");
        }
        String psnId = s.nextId();
        s.table("user").add(obj("psnId", psnId, "herenId", s.nextId(), "name", a.getString("name"), "idCard",
                String.valueOf(a.getString("idCard")).toUpperCase(), "mobile", a.getString("phone"), "picture", "", "userAuthFlag", "1",
                "password", a.getString("password"), "lastLoginTime", ""));
        if (!blank(a.getString("consentCode"))) {
            s.table("consentSign").add(obj("psnId", psnId, "consentCode", a.getString("consentCode"), "consentVersion",
                    a.getString("consentVersion"), "signDate", now("yyyy-MM-dd HH:mm:ss")));
        }
        return new JSONObject();
    }

    /** 100202 注册验证码 */
    static Object smsRegister(Store s, JSONObject a) {
        if (user(s, a.getString("user")) != null) {
            throw new Codes.Fail("1", "该身份证号已注册，请直接登录");
        }
        return sms(s, a.getString("phone"), null);
    }

    /** 10021301 找回密码验证码：发往账户预留手机，答复该手机号 */
    static Object smsFindPassword(Store s, JSONObject a) {
        JSONObject u = user(s, a.getString("user"));
        if (u == null) {
            throw new Codes.Fail("1", "该账号尚未注册");
        }
        sms(s, u.getString("mobile"), null);
        return obj("phone", u.getString("mobile"));
    }

    /** 100213 凭短信码重设密码 */
    static Object resetPassword(Store s, JSONObject a) {
        JSONObject u = user(s, a.getString("user"));
        if (u == null) {
            throw new Codes.Fail("1", "该账号尚未注册");
        }
        checkSms(s, "phone", u.getString("mobile"), a.getString("verifyCode"));
        u.put("password", a.getString("newPassword"));
        return new JSONObject();
    }

    /** 100212 修改密码 */
    static Object changePassword(Store s, JSONObject a) {
        JSONObject u = need(s, "user", "psnId", a.getString("psnId"), "用户不存在");
        if (!u.getString("password").equalsIgnoreCase(a.getString("oldPassword"))) {
            throw new Codes.Fail("1", "原密码错误");
        }
        u.put("password", a.getString("newPassword"));
        return new JSONObject();
    }

    /** 100308 凭身份信息重设密码 */
    static Object resetByIdentity(Store s, JSONObject a) {
        JSONObject u = need(s, "user", "psnId", a.getString("psnId"), "用户不存在");
        if (!u.getString("idCard").equalsIgnoreCase(a.getString("idCard"))) {
            throw new Codes.Fail("1", "身份信息不一致");
        }
        if (!String.valueOf(a.getString("password")).equals(a.getString("repeatPassword"))) {
            throw new Codes.Fail("1", "两次输入的密码不一致");
        }
        u.put("password", a.getString("password"));
        return new JSONObject();
    }

    /** 100307 凭新手机收到的短信码更换手机号 */
    static Object changeMobile(Store s, JSONObject a) {
        checkSms(s, "phone", a.getString("newMobile"), a.getString("verifyCode"));
        JSONObject u = need(s, "user", "psnId", a.getString("psnId"), "用户不存在");
        u.put("mobile", a.getString("newMobile"));
        u.put("phone", a.getString("newMobile"));
        return new JSONObject();
    }

    /** 100205 头像：存下 base64 图片，由 /hosws/upload/… 提供 */
    static Object avatar(Store s, JSONObject a) {
        JSONObject u = need(s, "user", "psnId", a.getString("psnId"), "用户不存在");
        String path = "upload/avatar_" + u.getString("psnId") + "_" + s.nextId() + ".jpg";
        s.table("upload").add(obj("path", path, "data", a.getString("img")));
        u.put("picture", s.www + path);
        return obj("imgUrl", s.www + path);
    }

    /** 100230 实名认证：受理并发短信码 */
    static Object verifySend(Store s, JSONObject a) {
        String applicationId = s.nextId();
        sms(s, a.getString("phone"), applicationId);
        return obj("phone", a.getString("phone"), "applicationId", applicationId);
    }

    /** 100231 实名认证：校验短信码，置为已认证（userAuthFlag "0"） */
    static Object verifyConfirm(Store s, JSONObject a) {
        checkSms(s, "applicationId", a.getString("applicationId"), a.getString("verifyCode"));
        need(s, "user", "psnId", a.getString("psnId"), "用户不存在").put("userAuthFlag", "0");
        return new Codes.Reply(new JSONObject(), "实名认证成功");
    }

    // ---- CARD 就诊卡（每人至多一张默认卡） ----

    static Object addCard(Store s, JSONObject a) {
        String psnId = a.getString("psnId");
        String hosId = a.getString("hosId");
        for (JSONObject c : s.table("card")) {
            if (psnId.equals(c.getString("psnId")) && String.valueOf(hosId).equals(c.getString("hosId"))
                    && a.getString("cardType").equals(c.getString("cardType")) && a.getString("cardNumber").equals(c.getString("cardNumber"))) {
                throw new Codes.Fail("1", "该卡已绑定，请勿重复添加");
            }
        }
        JSONObject hos = s.find("hospital", "hosId", hosId);
        JSONObject type = null;
        for (JSONObject t : s.table("cardType")) {
            if (t.getString("cardType").equals(a.getString("cardType")) && (type == null || t.getString("hosId").equals(hosId))) {
                type = t;
            }
        }
        JSONObject card = obj("id", s.nextId(), "psnId", psnId, "hosId", hosId, "hosName", hos == null ? "" : hos.getString("hosName"),
                "sysCode", a.getString("sysCode"), "cardType", a.getString("cardType"), "cardTypeName",
                type == null ? "" : type.getString("cardTypeName"), "cardNumber", a.getString("cardNumber"), "defaultFlag", "0",
                "appImei", a.getString("appImei"), "commonFlag", type == null ? "0" : type.getString("commonFlag"));
        s.table("card").add(card);
        if ("1".equals(a.getString("defaultFlag"))) {
            makeDefault(s, card);
        }
        return new JSONObject();
    }

    /** 10020601 设为默认卡 */
    static Object defaultCard(Store s, JSONObject a) {
        JSONObject card = need(s, "card", "id", a.getString("id"), "未查询到该就诊卡");
        if (!blank(a.getString("appImei"))) {
            card.put("appImei", a.getString("appImei"));
        }
        makeDefault(s, card);
        return new JSONObject();
    }

    private static void makeDefault(Store s, JSONObject card) {
        for (JSONObject c : s.table("card")) {
            if (c.getString("psnId").equals(card.getString("psnId"))) {
                c.put("defaultFlag", c == card ? "1" : "0");
            }
        }
    }

    /** 100224 凭短信码把本机绑定到卡 */
    static Object bindDevice(Store s, JSONObject a) {
        checkSms(s, "phone", a.getString("telNumber"), a.getString("verifyCode"));
        for (JSONObject c : s.table("card")) {
            if (a.getString("cardType").equals(c.getString("cardType")) && a.getString("cardNumber").equals(c.getString("cardNumber"))) {
                c.put("appImei", a.getString("appImei"));
            }
        }
        return new JSONObject();
    }

    /** 100236 电子健康卡码；带姓名时为申请云卡：给该身份证号的用户在本院建一张云卡（17，卡号即身份证号） */
    static Object healthCard(Store s, JSONObject a) {
        JSONObject u = user(s, a.getString("idCard"));
        if (!blank(a.getString("name")) && u != null) {
            addCard(s, obj("psnId", u.getString("psnId"), "hosId", a.getString("hosId"), "sysCode", a.getString("sysCode"),
                    "cardType", "17", "cardNumber", a.getString("idCard"), "appImei", "", "defaultFlag", "0"));
        }
        return obj("idCardEncode", "EHC" + Codes.digest(String.valueOf(a.getString("idCard")).toUpperCase()).substring(0, 24),
                "remark", "电子健康卡");
    }

    // ---- HOS、AREA 科室、医生、搜索 ----

    /** 100505/100510：科室两级目录 dataList[]{deptCode,deptName,deptlist[]}；带 upDeptCode 时为该大类下的科室（301 版） */
    static Object depts(Store s, JSONObject a) {
        String up = a.getString("upDeptCode");
        String hosId = a.getString("hosId");
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        JSONArray flat = new JSONArray();
        for (JSONObject d : s.table("dept")) {
            if (!blank(hosId) && !hosId.equals(d.getString("hosId"))) {
                continue;
            }
            if (!blank(up)) {
                if (up.equals(d.getString("upDeptCode"))) {
                    flat.add(Codes.copy(d));
                }
                continue;
            }
            groups.computeIfAbsent(d.getString("upDeptCode"), k -> obj("deptCode", k, "deptName", d.getString("upDeptName"),
                    "deptlist", new JSONArray())).getJSONArray("deptlist").add(Codes.copy(d));
        }
        return obj("dataList", blank(up) ? new JSONArray(new ArrayList<Object>(groups.values())) : flat);
    }

    /** 100510 区域科室目录：各院科室按国标科室 gbDeptId 归并，deptId 即 gbDeptId（区域专家按它查询） */
    static Object gbDepts(Store s, JSONObject a) {
        JSONObject d = (JSONObject) depts(s, new JSONObject());
        for (Object g : d.getJSONArray("dataList")) {
            Map<String, JSONObject> byGb = new LinkedHashMap<>();
            for (Object o : ((JSONObject) g).getJSONArray("deptlist")) {
                JSONObject dept = (JSONObject) o;
                byGb.putIfAbsent(dept.getString("gbDeptId"), obj("deptId", dept.getString("gbDeptId"), "deptName", dept.getString("deptName")));
            }
            ((JSONObject) g).put("deptlist", new JSONArray(new ArrayList<Object>(byGb.values())));
        }
        return d;
    }

    /** 100507 医生详情，isCollect "0" 为本人已收藏 */
    static Object doctor(Store s, JSONObject a) {
        JSONObject d = Codes.copy(need(s, "doctor", "docId", a.getString("docId"), "未查询到医生信息"));
        String collected = "1";
        for (JSONObject f : s.table("favourite")) {
            if (d.getString("docId").equals(f.getString("collectContent")) && f.getString("psnId").equals(a.getString("psnId"))) {
                collected = "0";
            }
        }
        d.put("isCollect", collected);
        return d;
    }

    private static final Codes.Op HOSPITALS = new Codes.Op("LIST", "hospital", "sysCode ~searchStr:hosName").into("hosList");
    private static final Codes.Op DOCTORS = new Codes.Op("LIST", "doctor", "~searchStr:docName").into("docList");

    /** 300103/300104 搜索医院与医生 data{hosList[], docList[], pager} */
    static Object search(Store s, JSONObject a) {
        JSONObject d = (JSONObject) HOSPITALS.handle(s, a);
        d.putAll((JSONObject) DOCTORS.handle(s, a));
        return d;
    }

    // ---- REG 挂号：下单占号（号满拒绝），退号、取消放号 ----

    /** 100708 排班的分时段：上午 08:00–12:00、下午 14:30–17:30，每半小时一段 */
    static Object periods(Store s, JSONObject a) {
        JSONObject sch = need(s, "schedule", "schId", a.getString("schId"), "未查询到排班信息");
        boolean am = !"2".equals(sch.getString("ampm"));
        int start = am ? 8 * 60 : 14 * 60 + 30;
        JSONArray list = new JSONArray();
        for (int k = 0; k < (am ? 8 : 6); k++) {
            String from = String.format("%02d:%02d", (start + 30 * k) / 60, (start + 30 * k) % 60);
            String to = String.format("%02d:%02d", (start + 30 * k + 30) / 60, (start + 30 * k + 30) % 60);
            list.add(obj("numId", sch.getString("schId") + "-" + (k + 1), "disNo", String.valueOf(k + 1), "startTime", from,
                    "endTime", to, "timeDesc", from + "-" + to, "timePoint", from));
        }
        return obj("dataList", list);
    }

    /** 100710 挂号下单：有未支付订单答 code 2，同人同排班不可重复，号满拒绝；HOS_PAYOR 为 "1" 的医院订单待支付（10） */
    static Object book(Store s, JSONObject a) {
        JSONObject sch = need(s, "schedule", "schId", a.getString("schId"), "该排班已停诊，请选择其他时段");
        String psnId = a.getString("psnId");
        String hosId = sch.getString("hosId");
        for (JSONObject o : s.table("order")) {
            if (o.getString("psnId").equals(psnId) && Codes.in(o.getString("orderStatus"), "10|60") && o.getString("hosId").equals(hosId)) {
                String message = "您尚有一笔挂号订单未支付，请先完成支付或取消该订单";
                throw new Codes.Fail("2", message, obj("unPayforExist", o.getString("orderId"), "messageOut", message));
            }
            if (o.getString("schId").equals(sch.getString("schId")) && String.valueOf(o.getString("idCard")).equalsIgnoreCase(a.getString("idCard"))
                    && Codes.in(o.getString("orderStatus"), "0|51|210|10|60")) {
                throw new Codes.Fail("1", "您已预约该医生同一时段的号源，请勿重复预约");
            }
        }
        int remain = sch.getIntValue("numRemain");
        take(sch, -1);
        int no = sch.getIntValue("numCount") - remain + 1;
        String orderId = s.nextId();
        JSONObject hos = s.find("hospital", "hosId", hosId);
        JSONObject payor = null;
        for (JSONObject p : s.table("param")) {
            if (hosId.equals(p.getString("hosId")) && "HOS_PAYOR".equals(p.getString("paramCode"))) {
                payor = p;
            }
        }
        String idCard = String.valueOf(a.getString("idCard"));
        String start = a.getString("startTime");
        JSONObject o = new JSONObject();
        o.putAll(a);
        o.putAll(obj("orderId", orderId, "hosOrderId", "H" + orderId, "visitId", orderId, "hosId", hosId, "hosName", hos.getString("hosName"),
                "visitingArea", "门诊部", "deptId", sch.getString("deptId"), "deptCode", sch.getString("deptId"),
                "deptName", sch.getString("deptName"),
                "docId", sch.getString("docId"), "docName", sch.getString("docName"), "appointmentDate", sch.getString("schDate"),
                "visitDate", sch.getString("schDate"), "resDate", sch.getString("schDate"), "ampm", sch.getString("ampm"),
                "appointmentTime", blank(start) ? "" : start + (blank(a.getString("endTime")) ? "" : "-" + a.getString("endTime")),
                "timeDesc", blank(start) ? "" : start, "numNo", String.valueOf(no), "queueNum", String.valueOf(no),
                "appointmentNumber", blank(a.getString("appointmentNumber")) ? String.valueOf(no) : a.getString("appointmentNumber"),
                "takeCode", "T" + orderId, "transactNo", "MZ" + orderId, "hosPatientId", "P" + a.getString("cardNumber"),
                "categor", sch.getString("categor"), "categorName", sch.getString("categorName"),
                "fee", String.valueOf(sch.getIntValue("regFee") + sch.getIntValue("fee")),
                "registerType", blank(a.getString("resType")) ? sch.getString("resType") : a.getString("resType"),
                "orderStatus", payor != null && "1".equals(payor.getString("paramValue")) ? "10" : "0", "createTime", now("yyyy-MM-dd HH:mm:ss"),
                "qrCode", "1", "qrValue", "T" + orderId, "clinicNotice", "", "hisResult", "", "autoRefund", "0", "ifEvaluate", "0",
                "ifAlreadyEvaluate", "1", "reportFlag", "1", "patName", a.getString("name"),
                "sex", idCard.length() == 18 && (idCard.charAt(16) - '0') % 2 == 0 ? "2" : "1",
                "age", idCard.length() == 18 ? String.valueOf(Integer.parseInt(now("yyyy")) - Integer.parseInt(idCard.substring(6, 10))) : "",
                "medicalCard", a.getString("cardNumber"), "medicalCardTypeCode", a.getString("cardType"), "medicalCardType", cardTypeName(s, a),
                "cardTypeName", cardTypeName(s, a), "hosGisLng", hos.getString("longitude"), "hosGisLat", hos.getString("latitude"),
                "prevYear", "", "diseaseName", "", "medicareCardTypeName", "", "medicareSettlementTime", ""));
        s.table("order").add(0, o);
        return obj("orderId", orderId, "numNo", String.valueOf(no), "takeCode", "T" + orderId, "hosReturn", "");
    }

    private static String cardTypeName(Store s, JSONObject a) {
        JSONObject t = s.find("cardType", "cardType", a.getString("cardType"));
        return t == null ? "" : t.getString("cardTypeName");
    }

    /** 排班或体检号源增减：号满拒绝 */
    private static void take(JSONObject sch, int delta) {
        int remain = sch.getIntValue("numRemain") + delta;
        if (remain < 0) {
            throw new Codes.Fail("1", "该时段号源已约满，请选择其他时段");
        }
        sch.put("numRemain", String.valueOf(remain));
        if (sch.containsKey("schState")) {
            sch.put("schState", remain > 0 ? "0" : "2");
            sch.put("schStateName", remain > 0 ? "有号" : "已约满");
        }
    }

    private static JSONObject examScheme(Store s, JSONObject o) {
        for (JSONObject sch : s.table("examScheme")) {
            if (sch.getString("hosId").equals(o.getString("hosId")) && sch.getString("schDate").equals(o.getString("resDate"))
                    && sch.getString("ampm").equals(o.getString("ampm"))) {
                return sch;
            }
        }
        return null;
    }

    /** 订单状态变更（退号、取消、退费）：仅在 from 之一时可办，办后放回号源 */
    static Codes.Handler state(String table, String idField, String from, String to, String message) {
        return (s, a) -> {
            JSONObject o = need(s, table, idField, a.getString(idField), "未查询到订单信息");
            if (!Codes.in(o.getString("orderStatus"), from.replace(' ', '|'))) {
                throw new Codes.Fail("1", "当前订单状态不能办理此操作");
            }
            o.put("orderStatus", to);
            o.put("cancelTime", now("yyyy-MM-dd HH:mm:ss"));
            JSONObject sch = table.equals("order") ? s.find("schedule", "schId", o.getString("schId")) : examScheme(s, o);
            if (sch != null) {
                take(sch, 1);
            }
            return new Codes.Reply(new JSONObject(), message);
        };
    }

    /** 100737 弹性门诊加号：取今日本院的弹性门诊排班下单 */
    static Object elastic(Store s, JSONObject a) {
        for (JSONObject sch : s.table("schedule")) {
            if ("0".equals(sch.getString("isFlexible")) && sch.getString("hosId").equals(a.getString("hosId"))
                    && sch.getString("schDate").equals(now("yyyyMMdd"))) {
                JSONObject args = new JSONObject();
                args.putAll(a);
                args.putAll(obj("schId", sch.getString("schId"), "resType", "2", "phone", ""));
                return book(s, args);
            }
        }
        throw new Codes.Fail("1", "今日暂无弹性门诊号源");
    }

    /** 100801 我的排队：本人今日已预约的订单，当前叫号在本人号前两位 */
    static Object myQueue(Store s, JSONObject a) {
        JSONArray list = new JSONArray();
        for (JSONObject o : s.table("order")) {
            if (o.getString("psnId").equals(a.getString("psnId")) && now("yyyyMMdd").equals(o.getString("appointmentDate"))
                    && Codes.in(o.getString("orderStatus"), "0|51|210")) {
                int no = o.getIntValue("numNo");
                int cur = Math.max(1, no - 2);
                list.add(obj("hosId", o.getString("hosId"), "hosName", o.getString("hosName"), "deptName", o.getString("deptName"),
                        "docName", o.getString("docName"), "visitDate", o.getString("appointmentDate"), "ampm", o.getString("ampm"),
                        "no", String.valueOf(no), "curNo", String.valueOf(cur), "beforeNum", String.valueOf(no - cur),
                        "docTime", o.getString("appointmentTime"), "updateTime", now("yyyy-MM-dd HH:mm:ss")));
            }
        }
        return obj("list", list);
    }

    // ---- PAY：只答待支付；没有哪个功能号把单子标为已支付（见 HoswsServer.markPaid） ----

    /** 100725 支付前置校验：订单须待支付 */
    static Object payCheck(Store s, JSONObject a) {
        JSONObject o = need(s, "order", "orderId", a.getString("orderId"), "未查询到订单信息");
        if (!Codes.in(o.getString("orderStatus"), "10|60")) {
            throw new Codes.Fail("1", "订单状态已变更，无需支付");
        }
        return new JSONObject();
    }

    /** 挂号订单（orderId）或门诊账单（platOrderId） */
    private static JSONObject payable(Store s, String id) {
        JSONObject o = s.find("order", "orderId", id);
        JSONObject b = o == null ? s.find("bill", "platOrderId", id) : null;
        if (o == null && b == null) {
            throw new Codes.Fail("1", "未查询到订单信息");
        }
        if (o != null ? !Codes.in(o.getString("orderStatus"), "10|60") : !"1".equals(b.getString("payState"))) {
            throw new Codes.Fail("1", "订单状态已变更，无需结算");
        }
        return o != null ? o : b;
    }

    /** 100734 医保结算：按统筹 60%、个人账户 20%、个人自付 20% 分摊并记在单上，单子仍待支付；本人另有一单结算中时须先撤销 */
    static Object medicare(Store s, JSONObject a) {
        JSONObject o = payable(s, a.getString("orderId"));
        for (String[] t : new String[][] {{"order", "orderId", "10001"}, {"bill", "platOrderId", "10002"}}) {
            for (JSONObject r : s.table(t[0])) {
                if (r != o && String.valueOf(r.getString("psnId")).equals(o.getString("psnId")) && !blank(r.getString("medicareSettlementTime"))
                        && (t[0].equals("order") ? Codes.in(r.getString("orderStatus"), "10|60") : "1".equals(r.getString("payState")))) {
                    String message = "你有一笔订单处于结算中状态，由于院内系统限制，请撤销后再做操作！";
                    throw new Codes.Fail(t[2], message, obj("orderId", r.getString(t[1]), "messageOut", message));
                }
            }
        }
        double fee = Double.parseDouble(o.containsKey("totalCost") ? o.getString("totalCost") : o.getString("fee"));
        double plan = Math.round(fee * 60) / 100.0;
        double account = Math.round(fee * 20) / 100.0;
        JSONObject split = obj("medicarePlanPayFee", String.format("%.2f", plan), "personalAccountPayFee", String.format("%.2f", account),
                "personalPayFee", String.format("%.2f", fee - plan - account));
        o.putAll(split);
        o.putAll(obj("medicareCardTypeName", a.getString("cardTypeName"), "diseaseName", a.getString("diseaseName"),
                "medicareSettlementTime", now("yyyy-MM-dd HH:mm:ss")));
        split.putAll(obj("orderId", a.getString("orderId"), "appointId", a.getString("orderId"), "transactNo", o.getString("transactNo")));
        return split;
    }

    /** 100736 撤销结算中的订单：去掉医保分摊 */
    static Object cancelSettlement(Store s, JSONObject a) {
        JSONObject o = payable(s, a.getString("platOrderId"));
        for (String f : new String[] {"medicarePlanPayFee", "personalAccountPayFee", "personalPayFee", "medicareSettlementTime"}) {
            o.put(f, "");
        }
        return new Codes.Reply(new JSONObject(), "撤销成功");
    }

    /** 答复 data.list 各项的 yyyyMMdd 日期字段改为 yyyy-MM-dd（如 102106 的挂号日期 resDate） */
    static Codes.Handler isoDates(Codes.Handler h, String list, String field) {
        return (s, a) -> {
            JSONObject data = (JSONObject) h.handle(s, a);
            for (Object o : data.getJSONArray(list)) {
                String d = ((JSONObject) o).getString(field);
                ((JSONObject) o).put(field, d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8));
            }
            return data;
        };
    }

    /** 10040401 须知：用户已签署同类须知（10022901 的 consentType 即须知的 typeFlag）后不再要求签署（ifSign "0"） */
    static Codes.Handler signedNotice(Codes.Handler h) {
        return (s, a) -> {
            JSONObject data = (JSONObject) h.handle(s, a);
            for (JSONObject c : s.table("consentSign")) {
                if (a.getString("typeFlag").equals(c.getString("consentType")) && String.valueOf(a.getString("psnId")).equals(c.getString("psnId"))) {
                    data.put("ifSign", "0");
                }
            }
            return data;
        };
    }

    /** 102105 门诊缴费：为待缴账单建一笔待支付的支付单（app 随后打开收银台 HRREN_PAYFOR_URL） */
    static Object payBill(Store s, JSONObject a) {
        JSONObject b = need(s, "bill", "platOrderId", a.getString("platOrderId"), "未查询到缴费信息");
        if (!"1".equals(b.getString("payState"))) {
            throw new Codes.Fail("1", "该笔费用已缴费，请勿重复缴费");
        }
        String orderId = s.nextId();
        boolean split = !blank(b.getString("personalPayFee"));
        s.table("payOrder").add(obj("orderId", orderId, "platOrderId", b.getString("platOrderId"), "psnId", a.getString("psnId"),
                "totalCost", b.getString("totalCost"), "payState", "1", "createTime", now("yyyy-MM-dd HH:mm:ss")));
        return obj("orderId", orderId, "personalPayFee", split ? b.getString("personalPayFee") : b.getString("totalCost"),
                "personalAccountPayFee", split ? b.getString("personalAccountPayFee") : "0.00",
                "medicarePlanPayFee", split ? b.getString("medicarePlanPayFee") : "0.00");
    }

    /** 102108 取消缴费：撤掉该账单待支付的支付单与医保分摊，答复账单 */
    static Object cancelPay(Store s, JSONObject a) {
        JSONObject b = need(s, "bill", "platOrderId", a.getString("platOrderId"), "未查询到缴费信息");
        s.table("payOrder").removeIf(p -> b.getString("platOrderId").equals(p.getString("platOrderId")) && "1".equals(p.getString("payState")));
        for (String f : new String[] {"medicarePlanPayFee", "personalAccountPayFee", "personalPayFee", "medicareSettlementTime"}) {
            b.put(f, "");
        }
        return new Codes.Reply(Codes.copy(b), "已取消缴费");
    }

    /** 120106 医疗信用授信信息 data{sign{…, amountToPay 未缴欠费合计，无欠费为空}, signStageName[]} */
    static Object credit(Store s, JSONObject a) {
        JSONObject c = need(s, "credit", "idCard", a.getString("idCard"), "未查询到授信信息");
        double owed = 0;
        for (JSONObject b : s.table("arrears")) {
            if (c.getString("idCard").equals(b.getString("idCard")) && "1".equals(b.getString("payState"))) {
                owed += b.getDoubleValue("amountToPay");
            }
        }
        JSONObject sign = Codes.copy(c);
        sign.put("amountToPay", owed > 0 ? String.format("%.2f", owed) : "");
        return obj("sign", sign, "signStageName", c.get("signStageName"));
    }

    /** 120109 信用就医签约：校验短信码后置为已签约 */
    static Object creditSign(Store s, JSONObject a) {
        checkSms(s, "phone", a.getString("mobileNum"), a.getString("verifyCode"));
        JSONObject c = s.find("credit", "idCard", a.getString("identityNo"));
        if (c == null) {
            c = obj("idCard", a.getString("identityNo"), "signStageName", new JSONArray(), "maxCreditLimit", "3000", "outpCreditLimit", "1000",
                    "amountToPay", "0");
            s.table("credit").add(c);
        }
        c.putAll(obj("signedStatus", "0", "signedStatusCode", "0", "signActionDateTime", now("yyyy-MM-dd HH:mm:ss"),
                "signMemo", "本月可用授信 " + c.getString("outpCreditLimit") + " 元"));
        return new Codes.Reply(new JSONObject(), "签约成功");
    }

    // ---- RPT 报告 ----

    /** 101004 检验报告详情 data{scheme{repId,hisLabTestID}, specimen, list[]{repName, itemNo, list[]（该组的检验项）}} */
    static Object labDetail(Store s, JSONObject a) {
        JSONObject r = need(s, "labReport", "repId", a.getString("repId"), "未查询到报告信息");
        JSONArray groups = new JSONArray();
        for (Object o : r.getJSONArray("list")) {
            JSONObject g = (JSONObject) o;
            if (blank(a.getString("itemNo")) || a.getString("itemNo").equals(g.getString("itemNo"))) {
                JSONArray items = new JSONArray();
                for (JSONObject i : s.table("labItem")) {
                    if (i.getString("repId").equals(r.getString("repId")) && g.getString("itemNo").equals(i.getString("itemNo"))) {
                        items.add(Codes.copy(i));
                    }
                }
                groups.add(obj("repName", g.getString("repName"), "itemNo", g.getString("itemNo"), "list", items));
            }
        }
        return obj("scheme", obj("repId", r.getString("repId"), "hisLabTestID", r.getString("hisLabTestID")), "specimen", r.getString("specimen"),
                "list", groups);
    }

    // ---- PE、HIS 体检、健康档案 ----

    /** 102404 体检下单：有未支付体检单答 code 2；占所选日期的号，订单待支付（10） */
    static Object examOrder(Store s, JSONObject a) {
        for (JSONObject o : s.table("examOrder")) {
            if (String.valueOf(o.getString("cardId")).equalsIgnoreCase(a.getString("cardId")) && Codes.in(o.getString("orderStatus"), "10|60")) {
                String message = "您尚有一笔体检订单未支付，请先完成支付或取消该订单";
                throw new Codes.Fail("2", message, obj("unPayforExist", o.getString("platCheckupId"), "messageOut", message));
            }
        }
        JSONObject sch = examScheme(s, a);
        if (sch == null) {
            throw new Codes.Fail("1", "所选日期暂无体检号源");
        }
        take(sch, -1);
        JSONObject o = new JSONObject();
        o.putAll(a);
        String id = "C" + s.nextId();
        o.putAll(obj("platCheckupId", id, "allprice", a.getString("price"), "orderStatus", "10", "orderTime", now("yyyy-MM-dd HH:mm:ss"),
                "createTime", now("yyyy/MM/dd HH:mm:ss")));
        s.table("examOrder").add(0, o);
        return obj("platCheckupId", id);
    }

    private static JSONArray rows(Store s, String table, String psnId, String spec) {
        JSONArray out = new JSONArray();
        for (JSONObject r : s.table(table)) {
            if (String.valueOf(psnId).equals(r.getString("psnId"))) {
                out.add(spec == null ? Codes.copy(r) : Codes.shape(s, r, spec.split(" ")));
            }
        }
        return out;
    }

    /** 101520 健康档案汇总：基本信息、检查检验数与四类病史 */
    static Object healthSummary(Store s, JSONObject a) {
        String psnId = a.getString("psnId");
        JSONObject base = s.find("healthBase", "psnId", psnId);
        JSONObject d = base == null ? new JSONObject() : Codes.copy(base);
        d.put("examNum", String.valueOf(rows(s, "hlExam", psnId, null).size()));
        d.put("labNum", String.valueOf(rows(s, "hlLab", psnId, null).size()));
        d.put("allergicHistoryList", rows(s, "allergy", psnId, "id anaphylactogenCode anaphylactogenName"));
        d.put("slowHistoryList", rows(s, "chronic", psnId, "id diseaseCode:slowHistoryCode diseaseName:slowHistoryName"));
        d.put("pastHistoryList", rows(s, "pastIllness", psnId, "id diseaseCode:pastHistoryCode diseaseName:pastHistoryName"));
        d.put("recentDrug", rows(s, "drug", psnId, "id drugName"));
        return d;
    }

    /** 101521 基础健康调查表：存身高、体重、血型与 RH（没有则新建） */
    static Object healthBase(Store s, JSONObject a) {
        JSONObject base = s.find("healthBase", "psnId", a.getString("psnId"));
        if (base == null) {
            base = obj("psnId", a.getString("psnId"));
            s.table("healthBase").add(base);
        }
        base.putAll(Codes.shape(s, a, "height weight bloodType bloodTypeRH".split(" ")));
        return new JSONObject();
    }

    /** 病史列表答复记录来源的名称（存的是编码：1 医疗机构，2 个人添加；app 只许编辑「个人添加」的） */
    static Codes.Handler sourceNames(Codes.Handler h) {
        return (s, a) -> {
            JSONArray rows = (JSONArray) h.handle(s, a);
            for (Object o : rows) {
                ((JSONObject) o).put("recordSource", "2".equals(((JSONObject) o).getString("recordSource")) ? "个人添加" : "医疗机构");
            }
            return rows;
        };
    }

    // ---- FB 留言、评价 ----

    /** 101701 就诊留言：messageList 每条一行 */
    static Object leaveMessage(Store s, JSONObject a) {
        JSONArray list = a.getJSONArray("messageList");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject m = Codes.copy(list.getJSONObject(i));
            m.putAll(obj("numId", a.getString("numId"), "psnId", a.getString("psnId"), "appImei", a.getString("appImei")));
            s.table("leaveMessage").add(m);
        }
        return new Codes.Reply(new JSONObject(), "留言成功");
    }

    /** 101801 就诊评价：存评价，订单（numId 为 orderId 或我的挂号送来的 hosOrderId）置为已评价（ifAlreadyEvaluate "0"） */
    static Object evaluate(Store s, JSONObject a) {
        s.table("evaluation").removeIf(e -> e.getString("numId").equals(a.getString("numId")));
        s.table("evaluation").add(Codes.shape(s, a, "numId psnId hosId rateVisit rateInfoList otherSuggestions satisfyDoc unsatisfyDoc".split(" ")));
        JSONObject o = s.find("order", "orderId", a.getString("numId"));
        o = o == null ? s.find("order", "hosOrderId", a.getString("numId")) : o;
        if (o != null) {
            o.put("ifAlreadyEvaluate", "0");
        }
        return new Codes.Reply(new JSONObject(), "评价成功，感谢您的反馈");
    }

    // ---- FD 家庭医生：签约（本人为户主，各人一条签约、relationIdCard 为户主身份证），待支付 10 → 已签约 0（markPaid），解约 80，移除 90 ----

    static Object famSign(Store s, JSONObject a) {
        String idCard = String.valueOf(a.getString("idCard")).toUpperCase();
        String master = String.valueOf(a.getString("masterIdCard")).toUpperCase();
        boolean self = blank(a.getString("masterIdCard")) || master.equals(idCard);
        for (JSONObject m : s.table("famMember")) {
            if (m.getString("idCard").equals(idCard) && !Codes.in(m.getString("signStatus"), "80|90")) {
                throw new Codes.Fail("1", "该居民已签约家庭医生");
            }
        }
        boolean family = self;
        for (JSONObject m : s.table("famMember")) {
            family |= m.getString("idCard").equals(master) && "1".equals(m.getString("master")) && !Codes.in(m.getString("signStatus"), "80|90");
        }
        if (!family) {
            throw new Codes.Fail("1", "请先完成本人签约");
        }
        s.table("famMember").removeIf(m -> m.getString("idCard").equals(idCard)); // 重新签约替换已解约的记录
        String signId = s.nextId();
        long created = System.currentTimeMillis();
        s.table("famMember").add(obj("signId", signId, "psnId", a.getString("psnId"), "patientId", s.nextId(), "idCard", idCard,
                "name", a.getString("patName"), "phone", a.getString("phone"),
                "sex", idCard.length() == 18 && (idCard.charAt(16) - '0') % 2 == 0 ? "2" : "1",
                "age", idCard.length() == 18 ? String.valueOf(Integer.parseInt(now("yyyy")) - Integer.parseInt(idCard.substring(6, 10))) : "",
                "address", a.getString("address"), "master", self ? "1" : "0", "masterPsnId", a.getString("psnId"),
                "relationIdCard", self ? idCard : master, "relationPatId", "", "teamId", a.getString("teamId"), "teamName", a.getString("teamName"),
                "comboId", a.getString("comboId"), "comboName", a.getString("comboName"), "fee", a.getString("fee"), "hosId", a.getString("hosId"),
                "signStatus", "10", "signStatusName", "待支付", "signTime", "", "createTime", created));
        return obj("signId", signId, "signStatus", "10", "createTime", created); // AddMemeber 以毫秒读取
    }

    /** 120313 我的签约：本人所在签约及服务包、团队、成员；未签约答 signStatus "90" */
    static Object famMain(Store s, JSONObject a) {
        JSONObject me = null;
        for (JSONObject m : s.table("famMember")) {
            if (m.getString("idCard").equalsIgnoreCase(a.getString("idCard")) && !"90".equals(m.getString("signStatus"))) {
                me = m;
            }
        }
        if (me == null) {
            return obj("signStatus", "90", "memberList", new JSONArray());
        }
        JSONObject d = Codes.copy(me);
        JSONArray members = new JSONArray();
        for (JSONObject m : s.table("famMember")) {
            if (m.getString("relationIdCard").equals(me.getString("relationIdCard")) && !"90".equals(m.getString("signStatus"))) {
                members.add(Codes.copy(m));
            }
        }
        d.put("memberList", members);
        d.put("comboObj", s.find("famCombo", "comboId", me.getString("comboId")));
        d.put("teamObj", s.find("famTeam", "teamId", me.getString("teamId")));
        return d;
    }

    /** 120320 移出家庭成员 */
    static Object famRemove(Store s, JSONObject a) {
        s.table("famMember").removeIf(m -> m.getString("idCard").equalsIgnoreCase(a.getString("idCard")) && "0".equals(m.getString("master")));
        return obj("signStatus", "90");
    }
}
