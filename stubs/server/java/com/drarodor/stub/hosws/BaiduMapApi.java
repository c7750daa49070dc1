// 代替百度地图 Web 服务接口（stand-in for the Baidu map web API, api.map.baidu.com），只在测试与本地运行时使用。
package com.drarodor.stub.hosws;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 代替百度地图 Web 服务（app 经设置 cloud2.baidumap.url 指向 {本服务器}/baidumap）：
 * GET /geoconv/v1/?coords=经度,纬度 坐标转换（原样答回 result[{x,y}]）；
 * GET /direction/v1/routematrix?origins=纬度,经度&destinations=纬度,经度 两点距离（直线距离，米）。
 */
final class BaiduMapApi {
    private BaiduMapApi() {
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // The ak key and other parameters are not checked, unlike the real service, which
            // answers an error status without a valid ak.
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JSONObject out = new JSONObject();
            out.put("status", 0);
            if (path.endsWith("/geoconv/v1/")) {
                String[] c = q.get("coords").split(",");
                JSONArray result = new JSONArray();
                result.add(Logic.obj("x", Double.parseDouble(c[0]), "y", Double.parseDouble(c[1])));
                out.put("result", result);
            } else if (path.endsWith("/direction/v1/routematrix")) {
                JSONArray elements = new JSONArray();
                // Only distance.value is given; the real answer's elements also carry a distance
                // text and a duration.
                elements.add(Logic.obj("distance", Logic.obj("value", distance(q.get("origins"), q.get("destinations")))));
                out.put("result", Logic.obj("elements", elements));
            } else {
                out.put("status", 1);
            }
            byte[] body = out.toJSONString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** 两个「纬度,经度」之间的球面距离，米 */
    private static long distance(String from, String to) {
        String[] a = from.split(","), b = to.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(a[0])), lat2 = Math.toRadians(Double.parseDouble(b[0]));
        double dLon = Math.toRadians(Double.parseDouble(b[1]) - Double.parseDouble(a[1]));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) {
                q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
