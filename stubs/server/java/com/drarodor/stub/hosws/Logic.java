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
}
