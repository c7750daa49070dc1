// 代替 hosws 后台服务器的替身（stand-in for the hosws backend server），只在测试与本地运行时使用。
package com.drarodor.stub.hosws;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 代替 hosws 后台服务器的内存状态：实体表（表名 → 记录），由 seed.json 播种。
 * 种子文本中 {www} 换成本服务器的静态地址，{day+N} 换成今天起第 N 天的 yyyyMMdd，{day+N:格式} 按该格式。
 */
final class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private long seq = 100000;
    /** 静态文件与网页的地址前缀 */
    final String www;

    Store(String seed, String wwwUrl) {
        www = wwwUrl;
        Matcher m = Pattern.compile("\\{day([+-]\\d+)(?::([^}]+))?}").matcher(seed.replace("{www}", wwwUrl));
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(text, LocalDate.now().plusDays(Integer.parseInt(m.group(1)))
                    .format(DateTimeFormatter.ofPattern(m.group(2) == null ? "yyyyMMdd" : m.group(2))));
        }
        m.appendTail(text);
        JSONObject tablesJson = JSON.parseObject(text.toString());
        for (String name : tablesJson.keySet()) {
            Object rows = tablesJson.get(name);
            if (rows instanceof JSONArray) {
                table(name).addAll(((JSONArray) rows).toJavaList(JSONObject.class));
            }
        }
    }

    List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    /** 表中 field 等于 value 的第一条记录，没有则 null */
    JSONObject find(String table, String field, String value) {
        for (JSONObject r : table(table)) {
            if (value != null && value.equals(r.getString(field))) {
                return r;
            }
        }
        return null;
    }
}
