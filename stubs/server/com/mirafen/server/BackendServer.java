/*
 * Each HTTP exchange goes through handle, which cuts the path down to a call name and serves
 * upload/getImage straight from the file store. Any other call has its JSON or multipart body read
 * into one parameter map plus any file parts. dispatch checks the token and routes each known call
 * to its handler, which reads and changes the in-memory users, couriers, orders, files and sms and
 * returns a Reply that handle writes as the JSON envelope. All of that state is guarded by the
 * server's own monitor: dispatch runs inside synchronized(this), and the public query methods and
 * the image lookup take the same lock. An order moves from NEW to REQUEST (grabbed) to COMPLETE,
 * or to CANCEL by its customer, and goes back from REQUEST to NEW when its courier gives it up.
 * Callers get a server from start, point the client at getPort, and call stop when done.
 */
package com.mirafen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the errand service's backend, which the app reaches over HTTP on made-up hosts
 * (www.service.example, www.helper.example, www.service-host.example, www.app.example,
 * www.app-server.example) under /service/service/...: a small working replacement that keeps
 * users, couriers, orders, uploaded files and sent SMS in memory.
 *
 * The app is pointed here with the JVM proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=getPort()), so requests arrive in absolute form; the host is ignored and the
 * call is chosen by the path after the last "/service/service/". JSON POST bodies (HttpUtil.request)
 * and multipart POSTs (HttpUtil.requestWithFile: URL-encoded text fields, file parts) are read;
 * a request that carries a token must have token == md5(uid + "YOUR_TOKEN_SALT" + pubDate).
 * Every answer is {"code":1|0,"msg":...,"data":...} with the data in the shapes the app's DTOs
 * read; GET upload/getImage?path=... answers a stored file's bytes.
 */
public class BackendServer {

    /**
     * Mixed into every token hash, so a client must hash with the same text or every call that
     * carries a token fails.
     */
    private static final String SALT = "YOUR_TOKEN_SALT";
    /**
     * Found with lastIndexOf in handle, so the host and anything before the last prefix are
     * ignored: an absolute-form request for /x/service/service/user/login becomes user/login.
     */
    private static final String PREFIX = "/service/service/";
    /** Couriers within this distance of an order's start point, and orders within it of the asking position (nearOrder and queryOrder alike), are near. */
    private static final double NEAR_KM = 5.0;
    /** Calls a client may make without a token (the app sends none on them). */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("user/login", "user/regist",
            "systemSettings/sendMsg", "price/calculate", "courier/apply", "location/provinces",
            "location/cities", "upload/getImage"));
    /** Keys of the app's UserDTO and CourierDTO: only these are sent. */
    private static final List<String> USER_KEYS = Arrays.asList("id", "username");
    /**
     * pick copies every one of these keys, so a key a courier never got (status or vehicleType,
     * for example) goes out as JSON null rather than being left out.
     */
    private static final List<String> COURIER_KEYS = Arrays.asList("id", "userId", "status", "skill",
            "skillImagePath", "area", "career", "bank", "emergency", "emergencyContact", "vehicleType",
            "payAcountId", "enable", "photoImagePath", "idcardImagePath", "audit", "holdIdcardImagePath");
    /**
     * Indexed by Order.type (1 to 3) with slot 0 unused; getOrder sends the name as its msg.
     */
    private static final String[] TYPE_NAMES = {null, "delivery", "shopping", "agency"};
    /** Per order type: the DTO keys of a near-order row's startTime, endTime, shipperAddress, receiveAddress. */
    private static final String[][] ROW_KEYS = {null, {"pickTime", "pickTime", "shipperAddress", "receiverAddress"},
            {"bookTime", "deliveryTime", "sepcifiedShopAddress", "receiverAddress"},
            {"startTime", "endTime", "agencyAddress", "agencyAddress"}};
    /**
     * Insertion-ordered, so location/provinces lists the provinces in the order they are put
     * below; the four municipalities list themselves as their only city.
     */
    private static final Map<String, List<String>> PROVINCES = new LinkedHashMap<>();
    static {
        PROVINCES.put("北京市", Arrays.asList("北京市"));
        PROVINCES.put("上海市", Arrays.asList("上海市"));
        PROVINCES.put("天津市", Arrays.asList("天津市"));
        PROVINCES.put("重庆市", Arrays.asList("重庆市"));
        PROVINCES.put("广东省", Arrays.asList("广州市", "深圳市", "珠海市", "佛山市", "东莞市"));
        PROVINCES.put("江苏省", Arrays.asList("南京市", "苏州市", "无锡市", "常州市", "南通市"));
        PROVINCES.put("浙江省", Arrays.asList("杭州市", "宁波市", "温州市", "绍兴市", "嘉兴市"));
        PROVINCES.put("四川省", Arrays.asList("成都市", "绵阳市", "德阳市"));
        PROVINCES.put("湖北省", Arrays.asList("武汉市", "宜昌市", "襄阳市"));
    }

    /** One published order: its DTO (with the nested "order") and what the server tracks beside it. */
    private static class Order {
        /**
         * Taken from nextOrder, so ids start at 1 and are never reused.
         */
        int id;
        int type; // 1 delivery, 2 shopping, 3 agency
        String uid;
        /**
         * Null until a courier grabs the order; requestOrder sets it and a cancel by that courier
         * sets it back to null.
         */
        Long courierId;
        long pubTime;
        /**
         * The map the client posted, changed in place: publish adds id, orderNo, orderType,
         * orderStatus, customer and a position to its nested order, and that nested map holds the
         * status every later call reads and writes.
         */
        Map<String, Object> dto;

        /**
         * Null when the DTO has no map under "order"; publish always puts one there, so every
         * stored order has it.
         */
        Map<String, Object> order() {
            return map(dto.get("order"));
        }

        String status() {
            return (String) order().get("orderStatus");
        }
    }

    /** A multipart file part. */
    private record Upload(String filename, byte[] bytes) {
    }

    /** A reply before it is written as JSON. */
    private record Reply(int code, String msg, Object data) {
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Keyed by the uid string regist hands out; each record holds phone, pwd and username plus
     * whatever later calls add, such as a position, channelId or avatar.
     */
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /**
     * Keyed by the user's uid, not by the courier id, so a user has at most one courier record and
     * applying again updates it.
     */
    private final Map<String, Map<String, Object>> couriers = new LinkedHashMap<>(); // by uid
    /**
     * Insertion order is publish order, which ordersOf reverses to list the newest first.
     */
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    /**
     * Keyed by the path store returns.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String[]> sms = new ArrayList<>(); // {phone, text}
    /**
     * Only ever incremented, and only under the server's monitor, so each id is unique for the
     * life of the server.
     */
    private int nextUser = 1, nextCourier = 1, nextOrder = 1, nextFile = 1;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        // A failure to bind, such as a port already in use, is rethrown unchecked, so callers need
        // no throws clause.
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend on port " + port, e);
        }
    }

    /**
     * The port actually bound, which differs from the one asked for when that was 0.
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Stops with no grace delay, then interrupts the pool's worker threads.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every SMS sent through systemSettings/sendMsg, oldest first, as "phone:text". */
    public synchronized List<String> sentMessages() {
        // Built under the same lock dispatch holds, so it never sees a sendMsg half done; the list
        // returned is a fresh copy.
        List<String> all = new ArrayList<>();
        for (String[] m : sms) {
            all.add(m[0] + ":" + m[1]);
        }
        return all;
    }

    /** The text of the last SMS sent to that phone, or null. */
    public synchronized String lastMessage(String phone) {
        // Walks back from the end, so the newest message to that phone wins.
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i)[0].equals(phone)) {
                return sms.get(i)[1];
            }
        }
        return null;
    }

    /** The code in 【…】 of the last SMS sent to that phone, or null. */
    public String lastCode(String phone) {
        // lastMessage takes the lock, so this method need not. Java's \w is ASCII-only here, so
        // 【4821】 gives 4821 while a code in Chinese characters is not found, and only the first
        // bracketed code counts.
        String text = lastMessage(phone);
        Matcher m = Pattern.compile("【(\\w+)】").matcher(text == null ? "" : text);
        return m.find() ? m.group(1) : null;
    }

    /** A copy of what the server keeps of a user (phone, pwd, username, channelId, avatar, ...), or null. */
    public synchronized Map<String, Object> user(String uid) {
        // A copy, so changing the returned map leaves the server's record as it was.
        Map<String, Object> user = users.get(uid);
        return user == null ? null : new HashMap<>(user);
    }

    public static void main(String[] args) throws Exception {
        // The port comes from the system property backend.port, 8090 when it is unset.
        BackendServer s = start(Integer.getInteger("backend.port", 8090));
        System.out.println("backend on 127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // A path without the prefix is kept whole, leading slash included, so it matches no
            // call name and is refused in dispatch.
            int at = path.lastIndexOf(PREFIX);
            path = at < 0 ? path : path.substring(at + PREFIX.length());
            // Answered before the body is read and with no token check, and with raw bytes rather
            // than the JSON envelope.
            if (path.equals("upload/getImage")) {
                image(ex);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, Object> p = new HashMap<>();
            Map<String, Upload> uploads = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Reply reply;
            try {
                // A multipart body fills both p and uploads; any other non-empty body must be a
                // JSON object, which fills p; an empty body leaves p empty.
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, type, p, uploads);
                } else if (body.length > 0) {
                    // map() gives null for a JSON array or scalar, and putAll(null) then throws,
                    // which the catch below turns into a failed reply.
                    p.putAll(map(mapper.readValue(body, Map.class)));
                }
                // One lock around every handler, because the maps and counters are plain
                // collections; it is the monitor the public query methods share.
                synchronized (this) {
                    reply = dispatch(path, p, uploads);
                }
            } catch (Exception e) {
                // Any parse or handler error becomes code 0 with the exception's text, still sent
                // with HTTP status 200.
                reply = fail("请求错误: " + e);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("code", reply.code());
            json.put("msg", reply.msg());
            json.put("data", reply.data());
            // The LinkedHashMap keeps the envelope's keys in the order code, msg, data.
            send(ex, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(json));
        } finally {
            // Closing in finally releases the exchange even when writing the reply throws.
            ex.close();
        }
    }

    private void image(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        String path = null;
        // The raw query is split before decoding, so an encoded & inside the path stays part of
        // it; when path= appears more than once, the last one wins.
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith("path=")) {
                path = URLDecoder.decode(kv.substring(5), "UTF-8");
            }
        }
        byte[] bytes;
        // Only the lookup holds the lock; the bytes are written after it is released.
        synchronized (this) {
            bytes = path == null ? null : files.get(path);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = path.toLowerCase();
        // Chosen by file extension alone, ignoring case; any other name is sent as
        // application/octet-stream.
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".gif") ? "image/gif" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact body length is sent with the status, before any body bytes.
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** multipart/form-data: text parts (URL-encoded by the app) into p, file parts into uploads. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, Object> p,
                                       Map<String, Upload> uploads) throws IOException {
        // Takes the boundary with or without quotes, stopping at a quote or a semicolon.
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) {
            throw new IOException("multipart without boundary");
        }
        String delim = "--" + bm.group(1);
        // ISO-8859-1 maps each byte to one char and back unchanged, so string indexes equal byte
        // offsets and file bytes survive the round trip.
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            // A delimiter followed by -- closes the body.
            if (all.startsWith("--", start)) {
                break; // closing delimiter
            }
            // Skips the rest of the delimiter line to reach the first byte of the part's headers.
            start = all.indexOf("\r\n", start) + 2;
            // A part ends where a CRLF and the next delimiter begin; a body cut off before that
            // ends parsing with the parts read so far.
            int end = all.indexOf("\r\n" + delim, start);
            if (end < 0) {
                break;
            }
            String part = all.substring(start, end);
            // Headers and content are split at the first blank line.
            int split = part.indexOf("\r\n\r\n");
            // Header bytes are decoded again as UTF-8, so non-ASCII field and file names come out
            // right.
            String headers = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            String content = part.substring(split + 4);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            // A part with a filename is a file, even an empty one; a part with only a name is text
            // and is URL-decoded; a part with no name is skipped. When a name repeats, the last
            // part wins.
            if (name != null && filename != null) {
                uploads.put(name, new Upload(filename, content.getBytes(StandardCharsets.ISO_8859_1)));
            } else if (name != null) {
                p.put(name, URLDecoder.decode(content, "UTF-8"));
            }
            // Moves past the CRLF to the start of the next delimiter.
            pos = end + 2;
        }
    }

    private static String headerParam(String headers, String key) {
        // Requiring a semicolon or whitespace before the key stops "name" from matching inside
        // filename=.
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- dispatch

    private Reply dispatch(String path, Map<String, Object> p, Map<String, Upload> up) throws Exception {
        // A token, when sent, is checked on every call, the open ones included; without a token
        // only the OPEN calls get through. For uid 3 and pubDate 20 the token must be md5("3" +
        // SALT + "20"); a missing uid or pubDate is hashed as the text null.
        Object token = p.get("token");
        if (token != null) {
            if (!md5(p.get("uid") + SALT + p.get("pubDate")).equals(token)) {
                return fail("token校验失败");
            }
        } else if (!OPEN.contains(path)) {
            return fail("缺少token");
        }
        switch (path) {
            case "user/login": return login(p);
            case "user/regist": return regist(p);
            case "user/changePwd": return changePwd(p);
            case "user/updateChannelId": return updateChannelId(p);
            case "user/update": return updateUser(p, up);
            case "systemSettings/sendMsg": return sendMsg(p);
            case "price/calculate": return price(p);
            case "location/provinces": return ok("ok", new ArrayList<>(PROVINCES.keySet()));
            case "location/cities": return cities(p);
            case "courier/apply": return applyCourier(p, up);
            case "courier/getCourier": return getCourier(p);
            case "courier/enable": return enableCourier(p);
            case "courier/nearCourier": return nearCourier(p);
            // Delivery and shopping DTOs arrive as nested JSON objects; the agency DTO arrives as
            // JSON text in a multipart field and is parsed here, with its file in the agencyFile
            // part.
            case "delivery/publish": return publish(p, 1, map(p.get("delivery")), null);
            case "shopping/publish": return publish(p, 2, map(p.get("shopping")), null);
            case "agency/publishWithFile": return publish(p, 3,
                    p.get("agency") == null ? null : map(mapper.readValue(str(p, "agency"), Map.class)),
                    up.get("agencyFile"));
            case "order/nearOrder": return nearOrders(p, false);
            case "order/queryOrder": return nearOrders(p, true);
            case "order/requestOrder": return requestOrder(p);
            case "order/getOrder": return getOrder(p);
            case "order/cancel": return cancel(p);
            case "order/complete": return complete(p);
            case "order/queryOrderByUid": return ordersOf(p, false);
            case "order/queryOrderByCourierId": return ordersOf(p, true);
            default: return fail("未知接口: " + path);
        }
    }

    // ---------------------------------------------------------------- users

    private Reply login(Map<String, Object> p) {
        // Users are found by phone, not by uid, and the password must match exactly.
        Map<String, Object> user = byPhone(str(p, "phone"));
        if (user == null || !String.valueOf(user.get("pwd")).equals(str(p, "pwd"))) {
            return fail("用户名或密码错误");
        }
        // Records the client's clientId and deviceType on the user, replacing earlier values, and
        // answers with the uid string the app sends on later calls.
        user.put("clientId", str(p, "clientId"));
        user.put("deviceType", str(p, "deviceType"));
        return ok("登录成功", user.get("uid"));
    }

    private Reply regist(Map<String, Object> p) {
        String phone = str(p, "phone"), pwd = str(p, "pwd");
        if (blank(phone) || blank(pwd)) {
            return fail("手机号和密码不能为空");
        }
        if (byPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        // Uids are the decimal text of a counter, so the first user gets "1".
        String uid = String.valueOf(nextUser++);
        Map<String, Object> user = new HashMap<>();
        user.put("uid", uid);
        user.put("phone", phone);
        user.put("pwd", pwd);
        // A blank username falls back to the phone number.
        user.put("username", blank(str(p, "username")) ? phone : str(p, "username"));
        users.put(uid, user);
        return ok("注册成功", uid);
    }

    private Reply changePwd(Map<String, Object> p) {
        Map<String, Object> user = users.get(str(p, "uid"));
        if (user == null) {
            return fail("用户不存在");
        }
        // The old password must match before a non-blank new one replaces it.
        if (!String.valueOf(user.get("pwd")).equals(str(p, "pwd"))) {
            return fail("原密码错误");
        }
        if (blank(str(p, "newPwd"))) {
            return fail("新密码不能为空");
        }
        user.put("pwd", str(p, "newPwd"));
        return ok("修改成功", null);
    }

    private Reply updateChannelId(Map<String, Object> p) {
        Map<String, Object> user = users.get(str(p, "uid"));
        if (user == null) {
            return fail("用户不存在");
        }
        // A missing channelId stores null, clearing any earlier one.
        user.put("channelId", str(p, "channelId"));
        return ok("更新成功", null);
    }

    private Reply updateUser(Map<String, Object> p, Map<String, Upload> up) {
        Map<String, Object> user = users.get(str(p, "uid"));
        if (user == null) {
            return fail("用户不存在");
        }
        String phone = str(p, "phone");
        Map<String, Object> owner = byPhone(phone);
        // A phone held by another user is refused; the user's own phone or an unused one passes.
        if (!blank(phone) && owner != null && owner != user) {
            return fail("该手机号已被使用");
        }
        // Only non-blank fields overwrite, so this call cannot clear a field.
        for (String key : new String[]{"username", "gender", "phone", "realname", "city", "address", "career", "skill"}) {
            if (!blank(str(p, key))) {
                user.put(key, str(p, key));
            }
        }
        if (up.get("avatar") != null) {
            user.put("avatar", store(up.get("avatar")));
        }
        // Answers with the avatar path, the stored one when no new file came, or "" when there has
        // never been one.
        return ok("更新成功", user.get("avatar") == null ? "" : user.get("avatar"));
    }

    private Reply sendMsg(Map<String, Object> p) {
        String phone = str(p, "phone"), text = str(p, "msg");
        if (blank(phone) || blank(text)) {
            return fail("手机号和短信内容不能为空");
        }
        // Kept in arrival order for sentMessages, lastMessage and lastCode; nothing leaves the
        // server.
        sms.add(new String[]{phone, text});
        return ok("发送成功", null);
    }

    // ---------------------------------------------------------------- price and places

    /** base 10 (15 in 北京/上海) + 2 per km over 3 km + 1 per kg over 5 kg + 10 per hour. */
    private Reply price(Map<String, Object> p) {
        // All three must be present, numeric and not negative; numeric strings are accepted too,
        // through num.
        Double metres = dbl(p, "distance"), kg = dbl(p, "weight"), hours = dbl(p, "hour");
        if (metres == null || kg == null || hours == null || metres < 0 || kg < 0 || hours < 0) {
            return fail("计价参数错误");
        }
        String city = str(p, "city");
        // The city only has to contain 北京 or 上海, so 北京市 and 上海市 both qualify.
        double price = city != null && (city.contains("北京") || city.contains("上海")) ? 15 : 10;
        // Example: 上海, 5000 m, 6 kg and 0.5 h give 15 + 2·(5 − 3) + (6 − 5) + 10·0.5 = 25.0; the
        // total is then rounded to one decimal, so 12.34 becomes 12.3.
        price += 2 * Math.max(0, metres / 1000 - 3) + Math.max(0, kg - 5) + 10 * hours;
        return ok("ok", Math.round(price * 10) / 10.0);
    }

    private Reply cities(Map<String, Object> p) {
        // The province must match a key exactly, with its 省 or 市 suffix.
        List<String> list = PROVINCES.get(str(p, "province"));
        return list == null ? fail("未知的省份") : ok("ok", new ArrayList<>(list));
    }

    // ---------------------------------------------------------------- couriers

    private Reply applyCourier(Map<String, Object> p, Map<String, Upload> up) {
        Map<String, Object> user = users.get(str(p, "uid"));
        if (user == null) {
            return fail("请先登录");
        }
        // Checked in this order, and the reply names only the first blank field.
        String[][] required = {{"username", "真实姓名"}, {"idcard", "身份证号"}, {"phone", "手机号码"},
                {"address", "常住地址"}, {"emergency", "紧急联系人姓名"}, {"emergencyContact", "紧急联系人手机"}};
        for (String[] r : required) {
            if (blank(str(p, r[0]))) {
                return fail(r[1] + "不能为空");
            }
        }
        String[][] photos = {{"photoImg", "photoImagePath", "个人照片"}, {"idcardImg", "idcardImagePath", "身份证照片"},
                {"holdIdImg", "holdIdcardImagePath", "手持身份证照片"}};
        for (String[] ph : photos) {
            // Each photo must come as a non-empty file part.
            if (up.get(ph[0]) == null || up.get(ph[0]).bytes().length == 0) {
                return fail("请上传" + ph[2]);
            }
        }
        // Applying again keeps the courier's id and enable flag and overwrites the rest.
        Map<String, Object> c = couriers.get(user.get("uid"));
        if (c == null) {
            c = new HashMap<>();
            c.put("id", nextCourier++);
            // A new courier starts disabled until courier/enable is called.
            c.put("enable", "0");
            couriers.put((String) user.get("uid"), c);
        }
        c.put("userId", user.get("uid"));
        for (String key : new String[]{"career", "skill", "area", "bank", "emergency", "emergencyContact",
                "idcard", "phone", "address", "gender"}) {
            c.put(key, str(p, key));
        }
        // The applicant's real name arrives as username and is kept as realname on both the
        // courier and the user.
        c.put("realname", str(p, "username"));
        for (String[] ph : photos) {
            c.put(ph[1], store(up.get(ph[0])));
        }
        c.put("audit", "1"); // approved right away (Constant.USER_PARAMS_COURIER_STATUS_PASS)
        user.put("realname", str(p, "username"));
        return ok("申请成功", courierDTO(c));
    }

    private Reply getCourier(Map<String, Object> p) {
        Map<String, Object> c = couriers.get(str(p, "uid"));
        return c == null ? fail("您还不是帮友") : ok("ok", courierDTO(c));
    }

    private Reply enableCourier(Map<String, Object> p) {
        Map<String, Object> c = couriers.get(str(p, "uid"));
        if (c == null) {
            return fail("您还不是帮友");
        }
        Long asked = longOf(p, "courierId");
        // A courierId that is 0 or absent skips the check; any other value must be this user's
        // courier id.
        if (asked != null && asked != 0 && asked != ((Number) c.get("id")).longValue()) {
            return fail("帮友信息不符");
        }
        // The request's position becomes the user's, which is where nearCouriers looks for this
        // courier.
        notePosition(p);
        c.put("enable", "1");
        return ok("已开启帮友服务", courierDTO(c));
    }

    private Reply nearCourier(Map<String, Object> p) {
        // Recorded before the search, so the caller's stored position is updated as well; the
        // caller's own courier record, if any, is left out of the results.
        notePosition(p);
        double[] at = position(p);
        if (at == null) {
            return fail("缺少位置");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : nearCouriers(at, str(p, "uid"))) {
            list.add(courierDTO(c));
        }
        return ok("ok", list);
    }

    /** Approved couriers with a known position within NEAR_KM of at, nearest first. */
    private List<Map<String, Object>> nearCouriers(final double[] at, String exceptUid) {
        List<Map<String, Object>> near = new ArrayList<>();
        for (Map<String, Object> c : couriers.values()) {
            double[] where = courierPosition(c);
            // A courier needs audit "1", a stored position, a user other than exceptUid, and at
            // most 5000 m to at; the distance is worked out again while sorting.
            if ("1".equals(c.get("audit")) && where != null && !c.get("userId").equals(exceptUid)
                    && metres(at, where) <= NEAR_KM * 1000) {
                near.add(c);
            }
        }
        Collections.sort(near, Comparator.comparingDouble(c -> metres(at, courierPosition(c))));
        return near;
    }

    /** A courier is where its user last said it was. */
    private double[] courierPosition(Map<String, Object> c) {
        Map<String, Object> user = users.get(c.get("userId"));
        // Positions are kept as {longitude, latitude}, the order metres expects.
        return user == null || user.get("longitude") == null ? null
                : new double[]{(Double) user.get("longitude"), (Double) user.get("latitude")};
    }

    private Map<String, Object> courierDTO(Map<String, Object> c) {
        Map<String, Object> dto = pick(c, COURIER_KEYS);
        double[] where = courierPosition(c);
        // With no known position, longitude and latitude go out as null.
        dto.put("longitude", where == null ? null : where[0]);
        dto.put("latitude", where == null ? null : where[1]);
        dto.put("user", userDTO(users.get(c.get("userId"))));
        return dto;
    }

    private Map<String, Object> userDTO(Map<String, Object> user) {
        Map<String, Object> dto = pick(user, USER_KEYS);
        // The uid string becomes a number for the DTO's id, so "3" becomes 3.
        dto.put("id", Long.valueOf((String) user.get("uid")));
        return dto;
    }

    // ---------------------------------------------------------------- orders

    private Reply publish(Map<String, Object> p, int type, Map<String, Object> dto, Upload file) {
        Map<String, Object> user = users.get(str(p, "uid"));
        if (user == null) {
            return fail("请先登录");
        }
        if (dto == null) {
            return fail("订单内容为空");
        }
        Order o = new Order();
        o.id = nextOrder++;
        o.type = type;
        o.uid = (String) user.get("uid");
        o.pubTime = System.currentTimeMillis();
        o.dto = dto;
        // The posted nested order is reused and changed in place when present; otherwise a new one
        // is made.
        Map<String, Object> order = dto.get("order") == null ? new HashMap<>() : map(dto.get("order"));
        dto.put("order", order);
        order.put("id", o.id);
        // The publish day as yyyyMMdd followed by the id padded to five digits, so id 7 ends in
        // 00007.
        order.put("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date(o.pubTime)) + String.format("%05d", o.id));
        order.put("orderType", String.valueOf(type));
        order.put("orderStatus", "NEW");
        Map<String, Object> customer = order.get("customer") == null ? new HashMap<>() : map(order.get("customer"));
        customer.put("id", Long.valueOf(o.uid));
        order.put("customer", customer);
        // The start point comes from the DTO's from-coordinates or the order's own, else from the
        // request or the user's stored position; the order's coordinates are filled in only when
        // it had none.
        double[] from = fromPoint(o);
        if (from == null) {
            from = position(p);
        }
        if (from != null && order.get("longitude") == null) {
            order.put("longitude", from[0]);
            order.put("latitude", from[1]);
        }
        if (file != null) {
            // The attached file's path is kept on the DTO as attachPath.
            dto.put("attachPath", store(file));
        }
        // count is how many near couriers other than the publisher could take the order, and 0
        // when no start point is known.
        orders.put(o.id, o);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", o.id);
        data.put("count", from == null ? 0 : nearCouriers(from, o.uid).size());
        return ok("发布成功", data);
    }

    /** Where the errand starts: the delivery's sender, else the order's own coordinates. */
    private static double[] fromPoint(Order o) {
        // Coordinates may be numbers or numeric strings; both from-values must be present, else
        // the order's own pair is used.
        Double lng = num(o.dto.get("fromLongitude")), lat = num(o.dto.get("fromLatitude"));
        if (lng == null || lat == null) {
            lng = num(o.order().get("longitude"));
            lat = num(o.order().get("latitude"));
        }
        return lng == null || lat == null ? null : new double[]{lng, lat};
    }

    /** NEW orders within NEAR_KM, nearest first: all of them for nearOrder, those that pass its agencyType/district/day filters for queryOrder. */
    private Reply nearOrders(Map<String, Object> p, boolean filtered) {
        notePosition(p);
        // Without a position in the request or stored for the user, at is null, every distance is
        // null and the list comes back empty.
        final double[] at = position(p);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!"NEW".equals(o.status())) {
                continue;
            }
            Map<String, Object> row = nearRow(o, at);
            Long distance = (Long) row.get("distance");
            // Only orders with a known distance of at most 5000 m are kept.
            if (distance != null && distance <= NEAR_KM * 1000
                    && (!filtered || matches(o, row, str(p, "agencyType"), str(p, "district"), str(p, "day")))) {
                rows.add(row);
            }
        }
        // Nearest first, by the distance rounded to whole metres.
        Collections.sort(rows, Comparator.comparingLong(r -> (Long) r.get("distance")));
        return ok("ok", rows);
    }

    /** A NearOrderDTO: {order, startTime, endTime, shipperAddress, receiveAddress, distance}. */
    private Map<String, Object> nearRow(Order o, double[] at) {
        // The order type picks which DTO keys hold the times and addresses.
        String[] keys = ROW_KEYS[o.type];
        Object start = o.dto.get(keys[0]), end = o.dto.get(keys[1]);
        double[] where = fromPoint(o);
        // Rounded to whole metres; null when either position is unknown.
        Long distance = at == null || where == null ? null : Math.round(metres(at, where));
        // A copy of the nested order, so adding distance here leaves the stored DTO unchanged.
        Map<String, Object> order = new LinkedHashMap<>(o.order());
        order.put("distance", distance);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("order", order);
        // A missing start time falls back to the publish time in milliseconds, and a missing end
        // time to the start time.
        row.put("startTime", start == null ? o.pubTime : start);
        row.put("endTime", end == null ? row.get("startTime") : end);
        row.put("shipperAddress", o.dto.get(keys[2]));
        row.put("receiveAddress", o.dto.get(keys[3]));
        row.put("distance", distance);
        return row;
    }

    private static boolean matches(Order o, Map<String, Object> row, String agencyType, String district, String day) {
        if (!noFilter(agencyType)) {
            Object type = o.dto.get("agencyType");
            // A type filter keeps only agency orders whose agencyType starts with the filter text.
            if (o.type != 3 || type == null || !type.toString().startsWith(agencyType)) {
                return false;
            }
        }
        // A district filter needs the district in the shipper or receive address; a missing
        // address reads as the text null.
        if (!noFilter(district) && !(String.valueOf(row.get("shipperAddress")).contains(district)
                || String.valueOf(row.get("receiveAddress")).contains(district))) {
            return false;
        }
        // 今天, 明天 and 昨天 mean 0, +1 and −1 days from now; any other value, marked 99, means no day
        // filter.
        int offset = "今天".equals(day) ? 0 : "明天".equals(day) ? 1 : "昨天".equals(day) ? -1 : 99;
        if (offset != 99) {
            Calendar want = Calendar.getInstance();
            want.add(Calendar.DAY_OF_YEAR, offset);
            Calendar got = Calendar.getInstance();
            // startTime is read as milliseconds and compared by calendar year and day of year in
            // the JVM's default time zone.
            got.setTimeInMillis(((Number) row.get("startTime")).longValue());
            return want.get(Calendar.YEAR) == got.get(Calendar.YEAR)
                    && want.get(Calendar.DAY_OF_YEAR) == got.get(Calendar.DAY_OF_YEAR);
        }
        return true;
    }

    /** The spinners' first entries (类型, 区域, 时间) and 全部 mean no filter. */
    private static boolean noFilter(String value) {
        return blank(value) || Arrays.asList("类型", "区域", "时间", "全部").contains(value);
    }

    private Reply requestOrder(Map<String, Object> p) {
        String uid = str(p, "uid");
        Map<String, Object> c = couriers.get(uid);
        // Only an approved courier, one with audit "1", may grab an order.
        if (c == null || !"1".equals(c.get("audit"))) {
            return fail("您还不是帮友，请先申请");
        }
        Order o = orders.get(intOf(p, "orderId"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.uid.equals(uid)) {
            return fail("不能抢自己发布的订单");
        }
        if (!"NEW".equals(o.status())) {
            return fail("订单已被抢或已取消");
        }
        // Grabbing moves the order from NEW to REQUEST and ties it to this courier's id.
        o.order().put("orderStatus", "REQUEST");
        o.courierId = ((Number) c.get("id")).longValue();
        return ok("抢单成功", o.id);
    }

    private Reply getOrder(Map<String, Object> p) {
        if (users.get(str(p, "uid")) == null) {
            return fail("请先登录");
        }
        Order o = orders.get(intOf(p, "orderId"));
        // The reply's msg is the order type's name (delivery, shopping or agency) and its data is
        // the stored DTO itself.
        return o == null ? fail("订单不存在") : ok(TYPE_NAMES[o.type], o.dto);
    }

    /** The customer cancels the order (CANCEL); its courier gives it up (back to NEW). */
    private Reply cancel(Map<String, Object> p) {
        String uid = str(p, "uid");
        Order o = orders.get(intOf(p, "orderId"));
        if (o == null) {
            return fail("订单不存在");
        }
        String status = o.status();
        if (!"NEW".equals(status) && !"REQUEST".equals(status)) {
            return fail("订单已完成或已取消");
        }
        // The customer is checked first; a courier matches only by the courier id stored when the
        // order was grabbed.
        if (o.uid.equals(uid)) {
            o.order().put("orderStatus", "CANCEL");
        } else if (o.courierId != null && couriers.get(uid) != null
                && o.courierId.equals(((Number) couriers.get(uid).get("id")).longValue())) {
            o.order().put("orderStatus", "NEW");
            o.courierId = null;
        } else {
            return fail("无权取消该订单");
        }
        return ok("订单已取消", null);
    }

    /** The courier completes a grabbed order; the points are the fee rounded (at least 1). */
    private Reply complete(Map<String, Object> p) {
        Order o = orders.get(intOf(p, "orderId"));
        if (o == null) {
            return fail("订单不存在");
        }
        Map<String, Object> c = couriers.get(str(p, "uid"));
        // Only the courier holding the order may complete it, and only from REQUEST.
        if (c == null || o.courierId == null || !o.courierId.equals(((Number) c.get("id")).longValue())) {
            return fail("这不是您抢到的订单");
        }
        if (!"REQUEST".equals(o.status())) {
            return fail("订单状态不允许完成");
        }
        o.order().put("orderStatus", "COMPLETE");
        Double fee = num(o.order().get("fee"));
        // Example: a fee of 12.6 gives 13 points, 0.4 rounds to 0 and is raised to 1, and no fee
        // gives 1.
        return ok("订单已完成", (int) Math.max(1, Math.round(fee == null ? 0 : fee)));
    }

    /** The user's own orders, or (byCourier) the orders its courier grabbed; newest first. */
    private Reply ordersOf(Map<String, Object> p, boolean byCourier) {
        String uid = str(p, "uid");
        if (users.get(uid) == null) {
            return fail("请先登录");
        }
        Long courierId = null;
        if (byCourier) {
            Map<String, Object> c = couriers.get(uid);
            Long asked = longOf(p, "courierId");
            if (c == null) {
                // A user who never applied gets an empty list, not a failure.
                return ok("ok", new ArrayList<>());
            }
            courierId = ((Number) c.get("id")).longValue();
            // A courierId, when sent and not 0, must be the caller's own.
            if (asked != null && asked != 0 && !asked.equals(courierId)) {
                return fail("无权查看该帮友的订单");
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (byCourier ? courierId.equals(o.courierId) : o.uid.equals(uid)) {
                // Adding at the front reverses publish order, so the newest order comes first.
                list.add(0, o.dto);
            }
        }
        return ok("ok", list);
    }

    // ---------------------------------------------------------------- helpers

    /** Remembers the position a request reports as its user's (couriers are found by it). */
    private void notePosition(Map<String, Object> p) {
        Map<String, Object> user = users.get(str(p, "uid"));
        Double lng = dbl(p, "longitude"), lat = dbl(p, "latitude");
        // Nothing is stored unless the user exists and both coordinates parse.
        if (user != null && lng != null && lat != null) {
            user.put("longitude", lng);
            user.put("latitude", lat);
        }
    }

    /** The request's longitude/latitude, else its user's last known position. */
    private double[] position(Map<String, Object> p) {
        Double lng = dbl(p, "longitude"), lat = dbl(p, "latitude");
        if (lng != null && lat != null) {
            return new double[]{lng, lat};
        }
        Map<String, Object> user = users.get(str(p, "uid"));
        return user == null || user.get("longitude") == null ? null
                : new double[]{(Double) user.get("longitude"), (Double) user.get("latitude")};
    }

    /** Great-circle distance in metres between {lng, lat} points. */
    private static double metres(double[] a, double[] b) {
        double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
        double dLat = la2 - la1, dLng = Math.toRadians(b[0] - a[0]);
        // Haversine formula on a sphere of radius 6371 km: 0.01° of latitude is about 1112 m, so
        // NEAR_KM spans roughly 0.045° of latitude.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(la1) * Math.cos(la2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1, …) keeps asin in range when rounding pushes h just above 1.
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private Map<String, Object> byPhone(String phone) {
        for (Map<String, Object> u : users.values()) {
            // Scans in registration order; a null phone matches no one.
            if (phone != null && phone.equals(u.get("phone"))) {
                return u;
            }
        }
        return null;
    }

    /** Keeps an uploaded file; returns the path upload/getImage serves it under. */
    private String store(Upload u) {
        // Characters outside A–Z, a–z, 0–9, dot, underscore and dash become _, so 头像.png is kept
        // as __.png; a missing or empty name becomes file.
        String name = u.filename() == null || u.filename().isEmpty() ? "file" : u.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        // The counter in the path keeps equal names apart, as in upload/4/__.png.
        String path = "upload/" + (nextFile++) + "/" + name;
        files.put(path, u.bytes());
        return path;
    }

    private static Map<String, Object> pick(Map<String, Object> from, List<String> keys) {
        Map<String, Object> to = new LinkedHashMap<>();
        for (String k : keys) {
            // A key the source lacks is copied as null.
            to.put(k, from.get(k));
        }
        return to;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        // Anything that is not a Map, null included, gives null.
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        // Non-string values are turned into text, so a JSON number 5 reads as "5".
        return v == null ? null : v.toString();
    }

    private static Double num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            // Text such as " 3.5 " is trimmed and parsed; text that is not a number gives null
            // instead of an error.
            return v == null ? null : Double.valueOf(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Double dbl(Map<String, Object> p, String key) {
        return num(p.get(key));
    }

    private static Long longOf(Map<String, Object> p, String key) {
        Double d = dbl(p, key);
        // Truncates toward zero, so 3.9 becomes 3.
        return d == null ? null : d.longValue();
    }

    private static Integer intOf(Map<String, Object> p, String key) {
        Long l = longOf(p, key);
        // Narrowed to int to match the Integer keys of orders.
        return l == null ? null : l.intValue();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Reply ok(String msg, Object data) {
        return new Reply(1, msg, data);
    }

    /**
     * Failures always carry null data; code 1 marks success and 0 failure.
     */
    private static Reply fail(String msg) {
        return new Reply(0, msg, null);
    }

    /**
     * Package-visible, so code in this package can compute the token a request needs.
     */
    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            // %02x on a byte gives two lowercase hex digits even for negative bytes (−1 gives ff),
            // so the result is always 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
