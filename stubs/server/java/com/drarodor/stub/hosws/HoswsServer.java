// 代替 hosws 后台服务器的替身（stand-in for the hosws backend server），只在测试与本地运行时使用。
package com.drarodor.stub.hosws;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * 代替 hosws 后台服务器（本地替身）：在 127.0.0.1 上监听
 * POST {base}/hosws/services/f/{funcode}（请求体 {captcha, sign, args, funcode}，不校验 sign），
 * 并提供 /hosws/ 下的静态文件（stubs/server/www 与上传的头像，缺少的图片现场生成占位图），
 * 以及支付网关的 POST …/pres/payApply.json（只受理，不付款）。
 * 状态在内存中，由 stubs/server/seed.json 播种；功能号表见 Codes，有逻辑的功能号见 Logic。
 * 支付只答「待支付」：app 的任何请求都不会把单子标为已支付，只有测试自己调用 markPaid。
 * 测试中：HoswsServer s = HoswsServer.start(0); s.baseUrl(); s.table("user"); s.markPaid("order", "orderId", id); s.stop();
 * 命令行：java ... com.drarodor.stub.hosws.HoswsServer [端口]
 */
public class HoswsServer {
    /** 替身目录（seed.json、www），相对项目根目录，可用 -Dhosws.dir 另指 */
    static final Path DIR = Paths.get(System.getProperty("hosws.dir", "stubs/server"));

    private final HttpServer http;
    final Store store;

    private HoswsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8), wwwUrl());
        http.createContext("/hosws/", this::handle);
        http.createContext("/baidumap/", BaiduMapApi::handle);
        http.start();
    }

    public static HoswsServer start(int port) throws IOException {
        return new HoswsServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    /** 功能号地址前缀，如 http://127.0.0.1:PORT/hosws/services/f/ */
    public String baseUrl() {
        return wwwUrl() + "services/f/";
    }

    /** 静态文件与网页的地址前缀，如 http://127.0.0.1:PORT/hosws/ */
    public String wwwUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/hosws/";
    }

    /** 百度地图 Web 服务替身的地址（见 BaiduMapApi），如 http://127.0.0.1:PORT/baidumap */
    public String baiduMapUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/baidumap";
    }

    /** 某张实体表的实时内容（测试可在此播种或查看，如把订单改为已支付） */
    public List<JSONObject> table(String name) {
        return store.table(name);
    }

    /** 已支付时各表的状态字段与值（挂号订单、门诊账单、体检订单、欠费账单、家庭医生签约） */
    private static final String[][] PAID = {{"order", "orderStatus"}, {"bill", "payState"}, {"examOrder", "orderStatus"},
            {"arrears", "payState"}, {"famMember", "signStatus"}};

    /**
     * 仅供测试：把 table 中 idField 为 id 的单子标为已支付（状态字段置 "0"，记下 payTime），
     * 如 markPaid("order", "orderId", id)、markPaid("bill", "platOrderId", "40001")、markPaid("examOrder", "platCheckupId", id)、
     * markPaid("arrears", "billId", "A001")、markPaid("famMember", "signId", id)。
     */
    public void markPaid(String table, String idField, String id) {
        synchronized (store) {
            for (String[] p : PAID) {
                if (p[0].equals(table)) {
                    JSONObject r = store.find(table, idField, id);
                    if (r == null) {
                        throw new IllegalArgumentException(table + " 中没有 " + idField + "=" + id);
                    }
                    r.put(p[1], "0");
                    r.put("payTime", Logic.now("yyyy-MM-dd HH:mm:ss"));
                    return;
                }
            }
            throw new IllegalArgumentException("不是可支付的表：" + table);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/hosws/".length());
            if (path.startsWith("services/f/")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String reply;
                synchronized (store) {
                    reply = call(path.substring("services/f/".length()), body);
                }
                send(ex, 200, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("pres/payApply.json")) {
                send(ex, 200, "application/json;charset=UTF-8", payApply(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    /** 解开请求信封，按功能号表办理，包成 {code, messageOut, message, data} */
    private String call(String funcode, String body) {
        JSONObject out = new JSONObject();
        try {
            JSONObject env = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
            Object a = env.get("args");
            JSONObject args = a instanceof JSONObject ? (JSONObject) a : a instanceof String ? JSON.parseObject((String) a) : env;
            if (!args.containsKey("sysCode") && env.containsKey("sysCode")) {
                args.put("sysCode", env.get("sysCode"));
            }
            JSONObject sys = store.find("system", "sysCode", args.getString("sysCode"));
            if (sys != null && sys.containsKey("dataOf")) {
                args.put("sysCode", sys.getString("dataOf")); // 其它版本的系统共用 dataOf 系统的数据
            }
            Codes.Handler h = Codes.CODES.get(funcode);
            if (h == null) {
                throw new Codes.Fail("1", "暂不支持该功能（" + funcode + "）");
            }
            if (!Codes.AUTH.equals(funcode) && !Codes.tokenValid(store, env.getString("captcha"))) {
                throw new Codes.Fail("501", "会话已过期，请重试");
            }
            Object data = h.handle(store, args);
            String message = "";
            if (data instanceof Codes.Reply) {
                message = ((Codes.Reply) data).message;
                data = ((Codes.Reply) data).data;
            }
            out.put("code", "0");
            out.put("messageOut", message);
            out.put("message", message);
            out.put("messageIn", message);
            out.put("data", data);
        } catch (RuntimeException e) {
            Codes.Fail f = e instanceof Codes.Fail ? (Codes.Fail) e : new Codes.Fail("1", "请求参数有误：" + e.getMessage());
            out.put("code", f.code);
            out.put("messageOut", f.getMessage());
            out.put("message", f.getMessage());
            out.put("messageIn", f.getMessage());
            out.put("data", f.data == null ? new JSONObject() : f.data);
        }
        return JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** 支付网关受理：记一笔待支付的支付单，答 trade_no（付款在第三方完成，这里不会付） */
    private String payApply(String body) {
        JSONObject req = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
        String tradeNo = UUID.randomUUID().toString().replace("-", "");
        synchronized (store) {
            store.table("payOrder").add(Logic.obj("orderId", tradeNo, "platOrderId", req.getString("partner_trade_no"), "payState", "1",
                    "createTime", Logic.now("yyyy-MM-dd HH:mm:ss")));
        }
        JSONObject out = Logic.obj("code", 0, "message", "", "data", Logic.obj("trade_no", tradeNo));
        return out.toJSONString();
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        JSONObject upload;
        synchronized (store) {
            upload = store.find("upload", "path", path);
        }
        if (upload != null) {
            send(ex, 200, "image/jpeg", Base64.getMimeDecoder().decode(upload.getString("data")));
            return;
        }
        Path www = DIR.resolve("www").normalize();
        Path file = www.resolve(path).normalize();
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        if (file.startsWith(www) && Files.isRegularFile(file)) {
            send(ex, 200, type(ext), Files.readAllBytes(file));
        } else if (ext.equals("png") || ext.equals("jpg")) {
            send(ex, 200, type(ext), placeholder(path, ext));
        } else {
            send(ex, 404, "text/plain;charset=UTF-8", "404".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String type(String ext) {
        switch (ext) {
            case "htm":
            case "html":
            case "do":
                return "text/html;charset=UTF-8";
            case "png":
                return "image/png";
            case "jpg":
                return "image/jpeg";
            case "apk":
                return "application/vnd.android.package-archive";
            default:
                return "application/octet-stream";
        }
    }

    /** 缺少的图片：按路径取色的纯色占位图 */
    private static byte[] placeholder(String path, String ext) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, ext.equals("jpg") ? "jpeg" : "png", bytes);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HoswsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("hosws 替身已启动：" + s.baseUrl());
    }
}
