// 代替 hosws 后台服务器的替身（stand-in for the hosws backend server），只在测试与本地运行时使用。
package com.drarodor.stub.hosws;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 代替 hosws 后台服务器的功能号表：功能号 → 办理方式。
 * 多数功能号是一行通用操作 on(功能号, 操作, 表, 匹配)：
 *   操作 LIST 列表、GET 单条、INSERT 新增、UPDATE 修改、DELETE 删除；
 *   匹配是空格分隔的入参：「名」入参与同名字段相等，「入参:字段」换名，「~」前缀为包含，
 *   「!」后缀为空值也须相等（如按 id 取单条）；其余入参为空时不参与筛选。
 *   .into(键) 把结果放在 data.键 下（否则 data 就是结果）；.join(键, 表, 字段) 附上子表；
 *   .id(字段) 新增时生成编号；.set("字段=值 入参:字段") 指定写入内容（否则写入全部入参）。
 *   LIST 带 pageSize 时按 page/currentPage 分页，并给出 pager{totalPages}。
 * 需要逻辑的功能号（令牌、登录、协议书）各有一个方法。
 */
final class Codes {
    static final String AUTH = "100102";

    static final Map<String, Handler> CODES = new HashMap<>();

    static {
        CODES.put(AUTH, Codes::auth);
        CODES.put("100301", Codes::login);
        CODES.put("100228", Codes::consent);
        on("100203", "GET", "user", "psnId!").join("cardList", "card", "psnId");
        on("10010701", "LIST", "param", "sysCode").into("list");
        on("10040401", "GET", "notice", "typeFlag! hosId");
        on("100501", "GET", "hospital", "hosId!");
        on("300101", "GET", "area", "sysCode");
        on("300105", "LIST", "hospital", "sysCode divisionCode ~searchStr:hosName").into("hosList");
        on("300106", "LIST", "tile", "sysCode mode hosId!");
        on("300109", "GET", "homeLayout", "sysCode mode").into("homePage");
    }

    interface Handler {
        Object handle(Store store, JSONObject args);
    }

    /** 错误答复：code 与提示（messageOut/message） */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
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
    private static JSONObject copy(JSONObject r) {
        JSONObject c = new JSONObject();
        c.putAll(r);
        c.remove("password");
        return c;
    }

    static final class Op implements Handler {
        private final String kind;
        private final String table;
        private final String[] match;
        private String key;
        private String joinKey;
        private String joinTable;
        private String joinField;
        private String idField;
        private String[] set;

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
            joinKey = key;
            joinTable = table;
            joinField = field;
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

        @Override
        public Object handle(Store store, JSONObject args) {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject r : store.table(table)) {
                if (matches(r, args)) {
                    found.add(r);
                }
            }
            switch (kind) {
                case "LIST":
                    return list(store, found, args);
                case "INSERT":
                    JSONObject rec = new JSONObject();
                    if (idField != null) {
                        rec.put(idField, store.nextId());
                    }
                    write(rec, args);
                    store.table(table).add(rec);
                    return wrap(copy(rec));
                case "DELETE":
                    first(found);
                    store.table(table).removeAll(found);
                    return new JSONObject();
                case "UPDATE":
                    for (JSONObject r : found) {
                        write(r, args);
                    }
                    return wrap(copy(first(found)));
                default: // GET
                    return wrap(withJoin(store, first(found)));
            }
        }

        private Object list(Store store, List<JSONObject> found, JSONObject args) {
            JSONArray rows = new JSONArray();
            int size = args.getIntValue("pageSize");
            int page = Math.max(1, args.getIntValue(args.containsKey("currentPage") ? "currentPage" : "page"));
            for (int i = 0; i < found.size(); i++) {
                if (size <= 0 || i / size == page - 1) {
                    rows.add(withJoin(store, found.get(i)));
                }
            }
            if (key == null) {
                return rows;
            }
            JSONObject data = new JSONObject();
            data.put(key, rows);
            if (size > 0) {
                JSONObject pager = new JSONObject();
                pager.put("totalPages", (found.size() + size - 1) / size);
                pager.put("currentPage", page);
                data.put("pager", pager);
            }
            return data;
        }

        private JSONObject first(List<JSONObject> found) {
            if (found.isEmpty()) {
                throw new Fail("1", "未查询到相关信息");
            }
            return found.get(0);
        }

        private JSONObject withJoin(Store store, JSONObject r) {
            JSONObject c = copy(r);
            if (joinKey != null) {
                JSONArray children = new JSONArray();
                for (JSONObject child : store.table(joinTable)) {
                    if (String.valueOf(r.getString(joinField)).equals(child.getString(joinField))) {
                        children.add(copy(child));
                    }
                }
                c.put(joinKey, children);
            }
            return c;
        }

        private Object wrap(JSONObject r) {
            if (key == null) {
                return r;
            }
            JSONObject data = new JSONObject();
            data.put(key, r);
            return data;
        }

        private boolean matches(JSONObject r, JSONObject args) {
            for (String m : match) {
                boolean contains = m.startsWith("~");
                boolean required = m.endsWith("!");
                String[] names = m.replace("~", "").replace("!", "").split(":");
                String arg = args.getString(names[0]);
                String value = r.getString(names[names.length - 1]);
                if (arg == null || arg.isEmpty()) {
                    if (required && value != null && !value.isEmpty()) {
                        return false;
                    }
                } else if (value == null || !(contains ? value.contains(arg) : value.equals(arg))) {
                    return false;
                }
            }
            return true;
        }

        /** 按 set 写入记录（「字段=值」常量，「入参:字段」或「名」取入参）；没有 set 时写入全部入参 */
        private void write(JSONObject r, JSONObject args) {
            if (set == null) {
                r.putAll(args);
                return;
            }
            for (String s : set) {
                int eq = s.indexOf('=');
                String[] names = s.split(":");
                if (eq > 0) {
                    r.put(s.substring(0, eq), s.substring(eq + 1));
                } else {
                    r.put(names[names.length - 1], args.get(names[0]));
                }
            }
        }
    }
}
