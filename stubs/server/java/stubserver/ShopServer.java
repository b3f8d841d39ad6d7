/*
 * Stand-in for the shop's backend server used by the app here. Every API host (api.*.example:8080)
 * is this one backend, routed by path; port 80 serves the image hosts (img.*.example) and the home
 * page (www.shopfront.example). stubs/hosts points those names at 127.0.0.1.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ShopServer {

    static final File SEED = new File("stubs/server/seed.json");
    static final File IMG_DIR = new File("stubs/server/img");

    private static HttpServer api, web;
    private static Model model;
    private static File uploadDir;

    public static synchronized void start() {
        if (api != null) {
            return;
        }
        try {
            reset();
            uploadDir = Files.createTempDirectory("shop-upload").toFile();
            InetAddress local = InetAddress.getByName("127.0.0.1");
            api = HttpServer.create(new InetSocketAddress(local, 8080), 0);
            api.createContext("/", ShopServer::handleApi);
            api.start();
            web = HttpServer.create(new InetSocketAddress(local, 80), 0);
            web.createContext("/", ShopServer::handleWeb);
            web.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Reloads the model from the seed, dropping sessions and everything written since. */
    public static synchronized void reset() {
        try {
            model = Model.load(SEED);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Shop stand-in server: API on 127.0.0.1:8080, images and home page on 127.0.0.1:80");
    }

    // ---- API (port 8080) ----

    private static void handleApi(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        int code = 200;
        JSONObject out;
        synchronized (ShopServer.class) {
            try {
                if (path.startsWith("/shop/admin/") && !model.loggedIn(ex.getRequestHeaders().getFirst("token"),
                        ex.getRequestHeaders().getFirst("uid"))) {
                    code = 401;
                    out = Model.err("请先登录");
                } else {
                    out = route(method, path, q, ex.getRequestHeaders().getFirst("Content-Type"), body);
                    if (out == null) {
                        code = 404;
                        out = Model.err("接口不存在");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                out = new JSONObject();
            }
        }
        send(ex, code, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject route(String method, String path, Map<String, String> q, String type, byte[] body)
            throws Exception {
        String call = method + " " + path;
        if (path.startsWith("/customer/content/")) {
            return model.messageContent(path.substring("/customer/content/".length()));
        }
        if (call.startsWith("GET /shop/admin/order/")) {
            return model.orderDetail(path.substring("/shop/admin/order/".length()));
        }
        if (call.startsWith("GET /goods/")) {
            return model.goodsInfo(path.substring("/goods/".length()));
        }
        switch (call) {
            case "POST /user/login": return model.login(q);
            case "GET /pub/and_buyer_ver_check": return model.version();
            case "POST /pub/fileupload": return upload(type, body);
            case "GET /shop/goods_attribute_set_list": return model.goodsAttributes(q);
            case "GET /goods_detail_guide": return model.goodsDetail(q);
            case "GET /shop/shop_info": return model.shopInfo(q);
            case "GET /shop/goods_page_list": return model.shopGoods(q);
            case "POST /shoppingcart": return model.cartAdd(q);
            case "GET /shoppingcart/list": return model.cartList(q);
            case "DELETE /shoppingcart": return model.cartDelete(q);
            case "POST /save_order": return model.saveOrder(q);
            case "GET /notice_info_page_list": return model.noticeList(q);
            case "GET /notice_info": return model.noticeInfo(q);
            case "POST /shop/admin/user_attention_shop": return model.follow(q);
            case "DELETE /shop/admin/user_attention_shop": return model.unfollow(q);
            case "GET /shop/admin/user_focus_shop_list": return model.followList(q);
            case "GET /shop/admin/order_page_list/1": return model.orderList(q);
            case "GET /shop/admin/chk_order_statue": return model.orderPayStatus(q);
            case "POST /shop/admin/confirm_recipients": return model.confirmRecipients(q);
            case "GET /shop/admin/buying_leads_page_list": return model.leadList(q);
            case "GET /shop/admin/buying_leads": return model.leadGet(q);
            case "POST /shop/admin/buying_leads": return model.leadSave(q);
            case "DELETE /shop/admin/buying_leads": return model.leadDelete(q);
            case "POST /shop/admin/set_buylead_status": return model.leadStatus(q);
            case "POST /shop/admin/chg_user_base_info": return model.chgUserBaseInfo(q);
            case "GET /shop/admin/message_page_list": return model.messageList(q);
            case "DELETE /shop/admin/message": return model.messageDelete(q);
            case "GET /shop/admin/chat_room_list_for_dealer": return model.roomList(q);
            case "GET /shop/admin/create_chat_room": return model.createRoom(q);
            case "POST /shop/admin/set_user_chatroom_msg_status": return model.roomMsgStatus(q);
            default: return null;
        }
    }

    /** UTF-8 decoded query parameters (the app sends all its parameters here, whatever the method). */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Keeps the file part of a multipart/form-data body and answers its path on the image hosts. */
    private static JSONObject upload(String type, byte[] body) throws Exception {
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return Model.err("没有上传文件");
        }
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = indexOf(body, headEnd, at);
            int next = indexOf(body, delim, at + delim.length);
            if (start < 0 || next < 0) break;
            String head = new String(body, at, start - at, StandardCharsets.UTF_8);
            int f = head.indexOf("filename=\"");
            if (f >= 0) {
                String fileName = head.substring(f + 10, head.indexOf('"', f + 10));
                int dot = fileName.lastIndexOf('.');
                String ext = dot < 0 ? "" : fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
                String name = "up" + (model.nextId++) + ext;
                byte[] data = java.util.Arrays.copyOfRange(body, start + 4, next - 2);
                Files.write(new File(uploadDir, name).toPath(), data);
                return Model.ok("上传成功").put("url", "/upload/" + name);
            }
            at = next;
        }
        return Model.err("没有上传文件");
    }

    static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- images and home page (port 80) ----

    private static void handleWeb(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ex.getRequestBody().readAllBytes();
        if (path.equals("/mobile/index.html")) {
            String html;
            synchronized (ShopServer.class) {
                html = model.homePage();
            }
            send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = null;
        if (path.startsWith("/img/")) {
            file = new File(IMG_DIR, path.substring(5));
        } else if (path.startsWith("/upload/")) {
            file = new File(uploadDir, path.substring(8));
        }
        if (file == null || path.lastIndexOf('/') > path.indexOf('/', 1) || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
