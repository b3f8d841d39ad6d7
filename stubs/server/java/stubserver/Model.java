/*
 * Stand-in for the shop's backend server used by the app here: the in-memory data (loaded from
 * stubs/server/seed.json) and the answer of every call, computed from it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Model {

    static final int PAGE_SIZE = 10;

    JSONObject seed;
    List<JSONObject> users, shops, goods, carts, orders, leads, follows, messages, notices, rooms;
    /** token -> user id */
    Map<String, String> sessions = new HashMap<>();
    int nextId;

    static Model load(File file) throws Exception {
        Model m = new Model();
        m.seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        m.users = rows(m.seed, "users");
        m.shops = rows(m.seed, "shops");
        m.goods = rows(m.seed, "goods");
        m.carts = rows(m.seed, "carts");
        m.orders = rows(m.seed, "orders");
        m.leads = rows(m.seed, "buyingLeads");
        m.follows = rows(m.seed, "follows");
        m.messages = rows(m.seed, "messages");
        m.notices = rows(m.seed, "notices");
        m.rooms = rows(m.seed, "chatRooms");
        m.nextId = m.seed.getInt("nextId");
        return m;
    }

    // ---- helpers ----

    static List<JSONObject> rows(JSONObject o, String key) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    /** First row whose field equals the value (compared as text), or null. */
    static JSONObject find(List<JSONObject> rows, String key, Object value) {
        for (JSONObject r : rows) {
            if (r.optString(key).equals(String.valueOf(value))) {
                return r;
            }
        }
        return null;
    }

    static JSONObject ok(String msg) throws Exception {
        return new JSONObject().put("state", "success").put("msg", msg);
    }

    static JSONObject err(String msg) throws Exception {
        return new JSONObject().put("state", "error").put("msg", msg);
    }

    /** Newest first, the page asked by pageNo (1-based). */
    static List<JSONObject> page(List<JSONObject> rows, Map<String, String> q) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> Integer.compare(b.optInt("id"), a.optInt("id")));
        int pageNo = Math.max(1, num(q.get("pageNo"), 1));
        int from = Math.min(sorted.size(), (pageNo - 1) * PAGE_SIZE);
        return sorted.subList(from, Math.min(sorted.size(), from + PAGE_SIZE));
    }

    static int num(String s, int def) {
        try {
            return (int) Double.parseDouble(s);
        } catch (Exception e) {
            return def;
        }
    }

    static double money(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5Upper(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, d));
    }

    static JSONArray array(List<JSONObject> rows) {
        return new JSONArray(rows);
    }

    static JSONObject copy(JSONObject o, String... drop) throws Exception {
        JSONObject c = new JSONObject(o.toString());
        for (String k : drop) {
            c.remove(k);
        }
        return c;
    }

    JSONObject shopOfUser(int userId) {
        return find(shops, "userId", userId);
    }

    /** Price the buyer pays: the promotion price when on sale (sold by the platform), else the top price. */
    static double price(JSONObject g) {
        return g.optInt("salesStatus") == 1 ? g.optDouble("salePrice") : g.optDouble("maxPrice");
    }

    /** Seller of goods: 0 (the platform) for promotion goods, else the manufacturer. */
    static int seller(JSONObject g) {
        return g.optInt("salesStatus") == 1 ? 0 : g.optInt("userId");
    }

    String sellerName(int sellerId) {
        JSONObject shop = shopOfUser(sellerId);
        return sellerId == 0 || shop == null ? seed.optString("platformName") : shop.optString("shopName");
    }

    boolean loggedIn(String token, String uid) {
        return token != null && uid != null && uid.equals(sessions.get(token));
    }

    // ---- user ----

    JSONObject login(Map<String, String> q) throws Exception {
        String name = q.getOrDefault("loginName", "");
        JSONObject u = find(users, "loginName", name);
        if (u == null || !md5Upper(name + u.getString("password")).equals(q.get("loginPassword"))) {
            return err("用户名或密码错误");
        }
        if (q.containsKey("deviceToken")) {
            u.put("deviceToken", q.get("deviceToken"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.optString("id"));
        JSONObject user = copy(u, "password", "loginName", "platformRoomID", "deviceToken");
        JSONObject shop = find(shops, "id", u.optInt("shopId"));
        return ok("登录成功").put("token", token).put("user", user)
                .put("platformRoomID", u.optString("platformRoomID"))
                .put("shop", shop == null ? JSONObject.NULL : copy(shop));
    }

    JSONObject chgUserBaseInfo(Map<String, String> q) throws Exception {
        JSONObject u = find(users, "id", q.get("id"));
        if (u == null) {
            return err("用户不存在");
        }
        u.put("contact", q.getOrDefault("contact", "")).put("phone", q.getOrDefault("phone", ""));
        return ok("修改成功");
    }

    JSONObject version() throws Exception {
        return ok("").put("obj", seed.getJSONObject("version"));
    }

    // ---- goods and shops ----

    JSONObject goodsInfo(String id) throws Exception {
        JSONObject g = find(goods, "id", id);
        if (g == null) {
            return err("商品不存在");
        }
        JSONArray pics = new JSONArray();
        JSONArray p = g.getJSONArray("pics");
        for (int i = 0; i < p.length(); i++) {
            pics.put(new JSONObject().put("srcPicUrl", p.getString(i)));
        }
        return ok("").put("obj", copy(g, "pics", "attributes", "detail")).put("picsList", pics);
    }

    JSONObject goodsAttributes(Map<String, String> q) throws Exception {
        JSONObject g = find(goods, "id", q.get("goodsId"));
        return g == null ? err("商品不存在") : ok("").put("list", g.getJSONArray("attributes"));
    }

    JSONObject goodsDetail(Map<String, String> q) throws Exception {
        JSONObject g = find(goods, "id", q.get("id"));
        return g == null ? err("商品不存在") : ok("").put("obj", new JSONObject().put("detail", g.getString("detail")));
    }

    JSONObject shopInfo(Map<String, String> q) throws Exception {
        JSONObject s = find(shops, "id", q.get("id"));
        return s == null ? err("店铺不存在") : ok("").put("obj", copy(s));
    }

    JSONObject shopGoods(Map<String, String> q) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : goods) {
            if (g.optString("shopId").equals(q.get("shopId"))
                    && (!q.containsKey("agentStatus") || g.optString("agentStatus").equals(q.get("agentStatus")))) {
                rows.add(new JSONObject().put("id", g.getInt("id")).put("titlePicUrl", g.optString("titlePicUrl"))
                        .put("goodsName", g.optString("goodsName")).put("minPrice", g.optDouble("minPrice"))
                        .put("maxPrice", g.optDouble("maxPrice")));
            }
        }
        return ok("").put("list", array(page(rows, q)));
    }

    // ---- follows ----

    JSONObject follow(Map<String, String> q) throws Exception {
        JSONObject shop = find(shops, "id", q.get("shopId"));
        if (shop == null) {
            return err("店铺不存在");
        }
        for (JSONObject f : follows) {
            if (f.optString("userId").equals(q.get("userId")) && f.optInt("shopId") == shop.getInt("id")) {
                return err("您已收藏过该店铺");
            }
        }
        follows.add(new JSONObject().put("id", nextId++).put("userId", num(q.get("userId"), 0)).put("shopId", shop.getInt("id")));
        return ok("收藏成功");
    }

    JSONObject unfollow(Map<String, String> q) throws Exception {
        JSONObject f = find(follows, "id", q.get("id"));
        if (f == null || !f.optString("userId").equals(q.get("userId"))) {
            return err("收藏记录不存在");
        }
        follows.remove(f);
        return ok("已取消收藏");
    }

    JSONObject followList(Map<String, String> q) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject f : follows) {
            JSONObject shop = find(shops, "id", f.optInt("shopId"));
            if (f.optString("userId").equals(q.get("userId")) && shop != null) {
                list.put(new JSONObject().put("id", f.getInt("id")).put("shopId", shop.getInt("id"))
                        .put("shopLogo", shop.optString("brandLogo")).put("shopName", shop.optString("shopName")));
            }
        }
        return ok("").put("list", list);
    }

    // ---- cart and orders ----

    JSONObject cartAdd(Map<String, String> q) throws Exception {
        JSONObject g = find(goods, "id", q.get("goodsId"));
        int n = num(q.get("goodsNum"), 0);
        if (g == null || n <= 0) {
            return err("商品或数量有误");
        }
        String attr = q.getOrDefault("goodsAttr", "");
        for (JSONObject c : carts) {
            if (c.optString("dealerId").equals(q.get("dealerId")) && c.optInt("goodsId") == g.getInt("id")
                    && c.optString("goodsAttr").equals(attr)) {
                c.put("goodsNum", c.optInt("goodsNum") + n);
                return ok("已加入购物车");
            }
        }
        carts.add(new JSONObject().put("id", nextId++).put("dealerId", num(q.get("dealerId"), 0))
                .put("goodsId", g.getInt("id")).put("goodsAttr", attr).put("goodsNum", n));
        return ok("已加入购物车");
    }

    JSONObject cartList(Map<String, String> q) throws Exception {
        Map<Integer, JSONObject> groups = new java.util.LinkedHashMap<>();
        for (JSONObject c : carts) {
            JSONObject g = find(goods, "id", c.optInt("goodsId"));
            if (!c.optString("dealerId").equals(q.get("dealerId")) || g == null) {
                continue;
            }
            int seller = seller(g);
            if (!groups.containsKey(seller)) {
                groups.put(seller, new JSONObject().put("manufacturerId", seller).put("name", sellerName(seller))
                        .put("list", new JSONArray()));
            }
            groups.get(seller).getJSONArray("list").put(new JSONObject().put("id", c.getInt("id"))
                    .put("goodsId", g.getInt("id")).put("goodsAttr", c.optString("goodsAttr"))
                    .put("goodsName", g.optString("goodsName")).put("goodsNum", c.optInt("goodsNum"))
                    .put("priceForFront", price(g)).put("titlePicUrl", g.optString("titlePicUrl")));
        }
        return ok("").put("list", new JSONArray(groups.values()));
    }

    JSONObject cartDelete(Map<String, String> q) throws Exception {
        boolean removed = false;
        for (String id : q.getOrDefault("ids", "").split(",")) {
            removed |= carts.remove(find(carts, "id", id.trim()));
        }
        return removed ? ok("删除成功") : err("购物车记录不存在");
    }

    JSONObject saveOrder(Map<String, String> q) throws Exception {
        JSONObject o;
        try {
            o = new JSONObject(q.getOrDefault("order", ""));
        } catch (Exception e) {
            return err("订单数据有误");
        }
        int buyer = num(o.optString("buyerId"), 0);
        JSONArray oids = new JSONArray();
        JSONArray list = o.optJSONArray("orderList");
        for (int i = 0; list != null && i < list.length(); i++) {
            Object el = list.get(i);
            JSONObject item = el instanceof JSONObject ? (JSONObject) el : new JSONObject(el.toString());
            JSONArray goodsItems = item.optJSONArray("goodsItems");
            JSONArray lines = new JSONArray();
            double total = 0;
            for (int j = 0; goodsItems != null && j < goodsItems.length(); j++) {
                JSONObject gi = goodsItems.getJSONObject(j);
                JSONObject g = find(goods, "id", num(gi.optString("goodsId"), 0));
                int n = num(gi.optString("buyNum"), 0);
                if (g == null || n <= 0) {
                    continue;
                }
                double m = money(price(g) * n);
                total += m;
                lines.put(new JSONObject().put("goodsId", g.getInt("id")).put("goodsAttr", gi.optString("goodsAttr"))
                        .put("price", price(g)).put("buyNum", n).put("money", m).put("comment", gi.optString("comment")));
                carts.remove(find(carts, "id", num(gi.optString("shopCartId"), -1)));
            }
            if (lines.length() == 0) {
                continue;
            }
            int id = nextId++;
            String no = new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + id;
            orders.add(new JSONObject().put("id", id).put("orderNo", no).put("buyerId", buyer)
                    .put("sellerId", num(item.optString("sellerId"), 0)).put("createDate", now())
                    .put("orderStatus", 1).put("payStatus", 0).put("payType", "").put("payDate", "")
                    .put("recipientsStatus", 0).put("recipientsDate", "").put("money", money(total)).put("items", lines));
            oids.put(id);
        }
        return oids.length() == 0 ? err("订单数据有误") : ok("订单提交成功, 请尽快付款").put("oids", oids);
    }

    static String orderStatusLabel(int s) {
        switch (s) {
            case 1: return "<font color='red'>待付款</font>";
            case 2: return "<font color='blue'>待收货</font>";
            case 4: return "<font color='green'>已完成</font>";
            case -1: return "<font color='gray'>已取消</font>";
            default: return "处理中";
        }
    }

    JSONObject orderRow(JSONObject o) throws Exception {
        JSONArray items = o.getJSONArray("items");
        JSONObject first = find(goods, "id", items.getJSONObject(0).optInt("goodsId"));
        int num = 0;
        for (int i = 0; i < items.length(); i++) {
            num += items.getJSONObject(i).optInt("buyNum");
        }
        JSONObject shop = shopOfUser(o.optInt("sellerId"));
        return new JSONObject().put("id", o.getInt("id")).put("orderNo", o.optString("orderNo"))
                .put("goodsNum", num).put("sellerId", o.optInt("sellerId"))
                .put("titlePicUrl", first == null ? "" : first.optString("titlePicUrl"))
                .put("goodsSummary", first == null ? "" : first.optString("goodsName"))
                .put("orderStatus", o.optInt("orderStatus")).put("orderStatusLabel", orderStatusLabel(o.optInt("orderStatus")))
                .put("payStatus", o.optInt("payStatus")).put("recipientsStatus", o.optInt("recipientsStatus"))
                .put("money", o.optDouble("money")).put("createDateFormat", o.optString("createDate"))
                .put("sellerPhone", shop == null || o.optInt("sellerId") == 0 ? seed.optString("platformPhone") : shop.optString("shopPhone"));
    }

    JSONObject orderList(Map<String, String> q) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        double total = 0;
        for (JSONObject o : orders) {
            if (!o.optString("buyerId").equals(q.get("buyerId"))) continue;
            boolean keep = true;
            for (String k : new String[]{"orderStatus", "payStatus", "recipientsStatus"}) {
                keep &= !q.containsKey(k) || o.optString(k).equals(q.get(k));
            }
            String date = o.optString("createDate");
            keep &= !q.containsKey("startDate") || date.compareTo(q.get("startDate")) >= 0;
            keep &= !q.containsKey("endDate") || date.compareTo(q.get("endDate")) <= 0;
            keep &= !q.containsKey("sellerName") || sellerName(o.optInt("sellerId")).contains(q.get("sellerName"));
            if (keep) {
                rows.add(o);
                total += o.optDouble("money");
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : page(rows, q)) {
            list.put(orderRow(o));
        }
        return ok("").put("count", rows.size()).put("totalMoney", money(total)).put("list", list);
    }

    JSONObject orderDetail(String id) throws Exception {
        JSONObject o = find(orders, "id", id);
        if (o == null) {
            return err("订单不存在");
        }
        int sellerId = o.optInt("sellerId");
        JSONObject shop = shopOfUser(sellerId);
        JSONObject seller = find(users, "id", sellerId);
        JSONObject obj = orderRow(o).put("realPayMoney", o.optDouble("money"))
                .put("sellerName", sellerId == 0 || shop == null ? seed.optString("platformName")
                        : shop.optString("shopName") + "<br/>联系人: " + (seller == null ? "" : seller.optString("contact")))
                .put("payStatusLabel", o.optInt("payStatus") == 1 ? "<font color='green'>已付款</font>" : "<font color='red'>未付款</font>")
                .put("payTypeLabel", o.optString("payType").isEmpty() ? "--" : o.optString("payType"))
                .put("payDateFormat", o.optString("payDate"))
                .put("recipientsStatusLabel", o.optInt("recipientsStatus") == 1 ? "<font color='green'>已确认收货</font>" : "未确认收货")
                .put("recipientsDateFormat", o.optString("recipientsDate"));
        JSONArray list = new JSONArray();
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            JSONObject g = find(goods, "id", it.optInt("goodsId"));
            list.put(new JSONObject().put("goodsTitlePicUrl", g == null ? "" : g.optString("titlePicUrl"))
                    .put("goodsNo", g == null ? "" : g.optString("goodsNo")).put("goodsName", g == null ? "" : g.optString("goodsName"))
                    .put("money", it.optDouble("money")).put("goodsAttr", it.optString("goodsAttr"))
                    .put("price", it.optDouble("price")).put("goodsTotal", it.optInt("buyNum")).put("comment", it.optString("comment")));
        }
        return ok("").put("obj", obj).put("list", list);
    }

    JSONObject orderPayStatus(Map<String, String> q) throws Exception {
        JSONObject o = find(orders, "orderNo", q.get("orderNo"));
        return o == null ? err("订单不存在") : ok("").put("payStatus", o.optInt("payStatus"));
    }

    JSONObject confirmRecipients(Map<String, String> q) throws Exception {
        JSONObject o = find(orders, "id", q.get("oid"));
        if (o == null || !o.optString("buyerId").equals(q.get("did"))) {
            return err("订单不存在");
        }
        if (o.optInt("payStatus") != 1 || o.optInt("recipientsStatus") != 0 || o.optInt("orderStatus") == -1) {
            return err("该订单当前不能确认收货");
        }
        o.put("recipientsStatus", 1).put("orderStatus", 4).put("recipientsDate", now());
        return ok("确认收货成功");
    }

    // ---- buying leads ----

    JSONObject leadList(Map<String, String> q) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : leads) {
            if (l.optString("userId").equals(q.get("userId"))) {
                rows.add(copy(l, "content", "photos"));
            }
        }
        return ok("").put("list", array(page(rows, q)));
    }

    JSONObject leadGet(Map<String, String> q) throws Exception {
        JSONObject l = find(leads, "id", q.get("id"));
        if (l == null) {
            return err("求购信息不存在");
        }
        JSONArray photos = new JSONArray();
        JSONArray p = l.getJSONArray("photos");
        for (int i = 0; i < p.length(); i++) {
            photos.put(new JSONObject().put("srcPicUrl", p.getString(i)));
        }
        return ok("").put("obj", copy(l, "photos")).put("photoList", photos);
    }

    JSONObject leadSave(Map<String, String> q) throws Exception {
        JSONObject l;
        if (q.containsKey("id")) {
            l = find(leads, "id", q.get("id"));
            if (l == null || !l.optString("userId").equals(q.get("userId"))) {
                return err("求购信息不存在");
            }
        } else {
            l = new JSONObject().put("id", nextId++).put("userId", num(q.get("userId"), 0)).put("status", 1).put("viewTotal", 0);
            leads.add(l);
        }
        JSONArray photos = new JSONArray();
        for (String p : q.getOrDefault("photos", "").split("\\|")) {
            if (!p.isEmpty()) photos.put(p);
        }
        String date = q.getOrDefault("expiredDate", "");
        l.put("subject", q.getOrDefault("subject", "")).put("goodsCategory", q.getOrDefault("goodsCategory", ""))
                .put("minPrice", q.getOrDefault("minPrice", "")).put("maxPrice", q.getOrDefault("maxPrice", ""))
                .put("expiredDateFormat", date.length() > 10 ? date.substring(0, 10) : date)
                .put("content", q.getOrDefault("content", "")).put("photos", photos);
        return ok("保存成功");
    }

    JSONObject leadDelete(Map<String, String> q) throws Exception {
        JSONObject l = find(leads, "id", q.get("id"));
        if (l == null || !l.optString("userId").equals(q.get("uid"))) {
            return err("求购信息不存在");
        }
        leads.remove(l);
        return ok("删除成功");
    }

    JSONObject leadStatus(Map<String, String> q) throws Exception {
        JSONObject l = find(leads, "id", q.get("id"));
        if (l == null || !l.optString("userId").equals(q.get("userId"))) {
            return err("求购信息不存在");
        }
        l.put("status", num(q.get("status"), 1));
        return ok("设置成功");
    }

    // ---- messages and notices ----

    JSONObject messageList(Map<String, String> q) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : messages) {
            if (m.optString("receiveUserId").equals(q.get("receiveUserId"))) rows.add(m);
        }
        return ok("").put("list", array(page(rows, q)));
    }

    JSONObject messageDelete(Map<String, String> q) throws Exception {
        JSONObject m = find(messages, "id", q.get("mid"));
        if (m == null || !m.optString("receiveUserId").equals(q.get("ruid"))) {
            return err("消息不存在");
        }
        messages.remove(m);
        return ok("删除成功");
    }

    /** The message detail uses its own form: status, and state 0 for success. */
    JSONObject messageContent(String id) throws Exception {
        JSONObject m = find(messages, "id", id);
        if (m == null) {
            return new JSONObject().put("state", 1).put("msg", "消息不存在");
        }
        return new JSONObject().put("state", 0).put("msg", "").put("obj", m.optString("messageContent"));
    }

    JSONObject noticeList(Map<String, String> q) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : notices) {
            rows.add(copy(n, "content"));
        }
        return ok("").put("list", array(page(rows, q)));
    }

    JSONObject noticeInfo(Map<String, String> q) throws Exception {
        JSONObject n = find(notices, "id", q.get("id"));
        return n == null ? err("公告不存在") : ok("").put("obj", n);
    }

    // ---- chat rooms ----

    JSONObject roomList(Map<String, String> q) throws Exception {
        JSONArray list = new JSONArray();
        String key = q.getOrDefault("dealerName", "");
        for (JSONObject r : rooms) {
            int partner = r.optInt("manufacturerUserId");
            JSONObject shop = shopOfUser(partner);
            String name = shop == null ? "" : shop.optString("shopName");
            if (r.optString("dealerUserId").equals(q.get("duid")) && name.contains(key)) {
                list.put(new JSONObject().put("chatRoomId", r.optString("chatRoomId")).put("manufacturerUserId", partner)
                        .put("dealerName", name).put("dealerLogo", shop == null ? "" : shop.optString("brandLogo"))
                        .put("dealerNewMsg", r.optInt("dealerNewMsg")).put("manuNewMsg", r.optInt("manuNewMsg")));
            }
        }
        return ok("").put("list", list);
    }

    JSONObject createRoom(Map<String, String> q) throws Exception {
        JSONObject maker = find(users, "id", q.get("muid"));
        if (maker == null || maker.optInt("type") != 1 || find(users, "id", q.get("duid")) == null) {
            return err("用户不存在");
        }
        JSONObject room = null;
        for (JSONObject r : rooms) {
            if (r.optString("dealerUserId").equals(q.get("duid")) && r.optString("manufacturerUserId").equals(q.get("muid"))) {
                room = r;
            }
        }
        if (room == null) {
            room = new JSONObject().put("chatRoomId", "room-" + q.get("duid") + "-" + q.get("muid"))
                    .put("dealerUserId", num(q.get("duid"), 0)).put("manufacturerUserId", maker.getInt("id"))
                    .put("dealerNewMsg", 0).put("manuNewMsg", 0);
            rooms.add(room);
        }
        JSONObject shop = shopOfUser(maker.getInt("id"));
        return ok("").put("roomId", room.optString("chatRoomId"))
                .put("sellerName", shop == null ? maker.optString("name") : shop.optString("shopName"))
                .put("sellerLogo", shop == null ? "" : shop.optString("brandLogo"));
    }

    JSONObject roomMsgStatus(Map<String, String> q) throws Exception {
        JSONObject r = find(rooms, "chatRoomId", q.get("chatRoomId"));
        if (r == null) {
            return err("聊天室不存在");
        }
        for (String k : new String[]{"dealerNewMsg", "manuNewMsg"}) {
            if (q.containsKey(k)) r.put(k, num(q.get(k), 0));
        }
        return ok("");
    }

    // ---- home page ----

    String homePage() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'>"
                + "<meta name='viewport' content='width=device-width'><title>首页</title></head><body>");
        sb.append("<h3>精选商品</h3>");
        for (JSONObject g : goods) {
            sb.append("<div><a href='javascript:void(0)' onclick='APP.goods(").append(g.optInt("id")).append(")'>")
                    .append("<img src='").append(g.optString("titlePicUrl")).append("' width='64' height='64'/> ")
                    .append(esc(g.optString("goodsName"))).append(" ¥").append(String.format("%.2f", price(g))).append("</a></div>");
        }
        sb.append("<h3>推荐店铺</h3>");
        for (JSONObject s : shops) {
            if (s.optInt("type") != 1) continue;
            sb.append("<div><a href='javascript:void(0)' onclick='APP.shop(").append(s.optInt("id")).append(")'>")
                    .append("<img src='").append(s.optString("brandLogo")).append("' width='48' height='48'/> ")
                    .append(esc(s.optString("shopName"))).append("</a></div>");
        }
        return sb.append("</body></html>").toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
