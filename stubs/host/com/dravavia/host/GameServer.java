package com.dravavia.host;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.jaltevia.core.EncryptUtils;
import com.jaltevia.core.Md5Utils;
import com.jaltevia.core.StringTable;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's server (not a copy of any real server): a small in-memory HTTP server on
 * 127.0.0.1, at the port of the SDK's base-URL setting. It answers every path the SDK calls, each
 * answer computed from the request: accounts, guest accounts by device id, minor accounts, tokens,
 * verify codes (printed as sent), QR login tickets, invite codes, the product list, purchase
 * reports (decrypted with the SDK's key setting), pre-registration reports (signature checked),
 * events, the help desk's unread count, and Adjust's session (an adid). It prints each request.
 */
public class GameServer {

    private static final String API = "/nft-portal/sdk/api/v1/";
    private static final String TOKEN_HEAD = "Bearer ";
    private static GameServer running;

    static class Account {
        String userId;
        String email;
        String password;
        String userName;
        String deviceId;
        String inviteCode;
        boolean invited;
        int unread = 1; // the help desk's welcome message
    }

    final String baseUrl;
    private final String appId;
    private final String key;
    private final String preRegistKey = UUID.randomUUID().toString().replace("-", "");
    private final List<String> preRegistItems = Arrays.asList("preregist_reward");
    private final Map<String, String> products = new TreeMap<>(); // product id -> goodsType
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, Account> byMinorName = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byInviteCode = new HashMap<>();
    private final Map<String, Account> tickets = new HashMap<>();
    private final Set<String> rewardedTokens = new HashSet<>();
    private final Set<String> chargedUsers = new HashSet<>();
    public final List<JSONObject> events = new ArrayList<>();
    public final List<JSONObject> reports = new ArrayList<>();
    private final Random random = new Random();
    private int requests;
    private int nextUserId = 10001;

    private GameServer(Context context) throws Exception {
        Bundle settings = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        baseUrl = settings.getString("karma_base_url");
        appId = settings.getString("karma_app_id");
        key = settings.getString("karma_key");
        products.put("gems_100", "0");
        products.put("gems_500", "0");
        products.put("vip_month", "1");
        products.put("preregist_reward", "0");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(baseUrl).getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once, on the port of the base-URL setting. */
    public static synchronized GameServer start(Context context) throws Exception {
        if (running == null) {
            running = new GameServer(context);
        }
        return running;
    }

    public synchronized int requestCount() {
        return requests;
    }

    /** A login ticket, as the other screen of a QR code login shows it. */
    public synchronized String newTicket() {
        String ticket = "ticket-" + UUID.randomUUID();
        tickets.put(ticket, null);
        return ticket;
    }

    private synchronized void handle(HttpExchange exchange) {
        try {
            requests++;
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            String body = buffer.toString(StandardCharsets.UTF_8);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Account account = auth == null || !auth.startsWith(TOKEN_HEAD) ? null
                    : byToken.get(auth.substring(TOKEN_HEAD.length()));
            JSONObject answer;
            if (path.startsWith(API) || path.startsWith("/sdk/android/")) {
                System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " " + body);
                answer = route(path.startsWith(API) ? path.substring(API.length()) : path,
                        body.isEmpty() ? new JSONObject() : new JSONObject(body), account,
                        exchange.getRequestHeaders().getFirst("device"));
                System.out.println("[server]   -> " + answer);
            } else {
                answer = adjust(path, body + "&" + exchange.getRequestURI().getRawQuery());
            }
            byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            System.out.println("[server] error " + e);
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the client has gone
            }
        } finally {
            exchange.close();
        }
    }

    private static JSONObject answer(int code, String message, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put(StringTable.strings[74], code);
        answer.put(StringTable.strings[214], message);
        answer.putOpt("data", data);
        return answer;
    }

    private static JSONObject fail(int code, String message) throws Exception {
        return answer(code, message, null);
    }

    private JSONObject route(String path, JSONObject body, Account account, String device) throws Exception {
        switch (path) {
            case "pay/info/iap":
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> product : products.entrySet()) {
                    list.put(new JSONObject().put(StringTable.strings[294], product.getKey())
                            .put("goodsType", product.getValue()));
                }
                return answer(200, "success", null).put(StringTable.strings[157], list);
            case "init":
                JSONObject deviceInfo = new JSONObject(decrypt(device));
                if (!appId.equals(deviceInfo.optString(StringTable.strings[31]))) {
                    return fail(403, "unknown app " + deviceInfo.optString(StringTable.strings[31]));
                }
                return answer(200, "success", new JSONObject()
                        .put("preRegistItems", new JSONArray(preRegistItems)).put("preRegistKey", preRegistKey));
            case "user/register":
                return setEmail(null, body);
            case "user/code":
                return sendCode(body);
            case "user/login":
                Account user = byEmail.get(body.optString("email"));
                if (user == null) {
                    return fail(404, "account not found");
                }
                if (!user.password.equals(body.optString("password"))) {
                    return fail(401, "wrong password");
                }
                return login(user);
            case "user/guest":
                String deviceId = body.optString("deviceId");
                if (!byDevice.containsKey(deviceId)) {
                    Account guest = newAccount();
                    guest.deviceId = deviceId;
                    byDevice.put(deviceId, guest);
                }
                return login(byDevice.get(deviceId));
            case "sdk/event":
            case "game/event":
            case "game/role":
                events.add(body.put("path", path));
                return answer(200, "success", new JSONObject().put("count", events.size()));
            case "google/report":
                return report(body);
            case "/sdk/android/v1/registry/report.json":
                return preRegist(body);
            default:
                if (account == null) {
                    return fail(401, "unknown token");
                }
                return withAccount(path, body, account);
        }
    }

    private JSONObject withAccount(String path, JSONObject body, Account account) throws Exception {
        switch (path) {
            case "user/token":
                return login(account);
            case "user/minor":
                String name = body.optString("name");
                if (name.isEmpty() || body.optString("password").isEmpty()) {
                    return fail(400, "minor account name and password are required");
                }
                Account minor = byMinorName.get(account.userId + "/" + name);
                if (minor == null) {
                    minor = newAccount();
                    minor.userName = name;
                    minor.password = body.optString("password");
                    byMinorName.put(account.userId + "/" + name, minor);
                } else if (!minor.password.equals(body.optString("password"))) {
                    return fail(401, "wrong password");
                }
                return login(minor);
            case "user/qrcode":
                String ticket = body.optString("ticket");
                if (!tickets.containsKey(ticket)) {
                    return fail(404, "unknown ticket");
                }
                if (tickets.get(ticket) != null) {
                    return fail(409, "ticket already used");
                }
                tickets.put(ticket, account);
                return login(account);
            case "user/bind":
                if (account.email != null) {
                    return fail(409, "account already bound to " + account.email);
                }
                return setEmail(account, body);
            case "user/name":
                if (body.optString("userName").trim().isEmpty()) {
                    return fail(400, "empty user name");
                }
                account.userName = body.optString("userName");
                return answer(200, "success", user(account));
            case "user/info":
                return answer(200, "success", user(account));
            case "user/cptoken":
                return answer(200, "success", new JSONObject()
                        .put("cpToken", Md5Utils.md5(account.userId + UUID.randomUUID())));
            case "user/weburl":
                return answer(200, "success", new JSONObject()
                        .put("url", baseUrl + "web/account?ticket=" + newTicket()));
            case "invite/code":
                if (account.inviteCode == null) {
                    account.inviteCode = "INV" + account.userId;
                    byInviteCode.put(account.inviteCode, account);
                }
                return answer(200, "success", new JSONObject().put("inviteCode", account.inviteCode)
                        .put("inviteUrl", baseUrl + "invite/" + account.inviteCode));
            case "invite/report":
                Account inviter = byInviteCode.get(body.optString("inviteCode"));
                if (inviter == null) {
                    return fail(404, "unknown invite code");
                }
                if (inviter == account) {
                    return fail(400, "own invite code");
                }
                if (account.invited) {
                    return fail(409, "invite already reported");
                }
                account.invited = true;
                return answer(200, "success", null);
            case "cs/unread":
                return answer(200, "success", new JSONObject().put("count", account.unread));
            default:
                return fail(404, "no such path " + path);
        }
    }

    private Account newAccount() {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.userName = "player" + account.userId;
        return account;
    }

    private static JSONObject user(Account account) throws Exception {
        return new JSONObject().put("userId", account.userId).put("userName", account.userName)
                .putOpt("email", account.email).put("guest", account.email == null && account.deviceId != null);
    }

    private JSONObject login(Account account) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.values().remove(account);
        byToken.put(token, account);
        return answer(200, "success", user(account).put("token", token).put("tokenHead", TOKEN_HEAD));
    }

    /** Gives the account (a new one when null) the request's email and password, once they are valid. */
    private JSONObject setEmail(Account account, JSONObject body) throws Exception {
        String email = body.optString("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(400, "invalid email");
        }
        if (byEmail.containsKey(email)) {
            return fail(409, "email already registered");
        }
        if (body.optString("password").length() < 6) {
            return fail(400, "password too short");
        }
        account = account == null ? newAccount() : account;
        account.email = email;
        account.password = body.optString("password");
        byEmail.put(email, account);
        return answer(200, "success", user(account));
    }

    private JSONObject sendCode(JSONObject body) throws Exception {
        String address = body.optString("address");
        if (address.isEmpty()) {
            return fail(400, "no address");
        }
        // In this stub the code is only printed and never stored, so no later request checks it,
        // unlike a real server, which would deliver the code and verify it.
        String code = String.format("%06d", random.nextInt(1000000));
        System.out.println("[server]   verify code " + code + " sent to " + address);
        return answer(200, "code sent to " + address, null);
    }

    private String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance(EncryptUtils.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private JSONObject report(JSONObject body) throws Exception {
        JSONObject order = new JSONObject(decrypt(body.optString("data")));
        System.out.println("[server]   report " + order.toString(2));
        reports.add(order);
        JSONObject google = new JSONObject(order.optString(StringTable.strings[52], "{}"));
        // the v2 report names the product as Play's sku list, "[sku]"
        String productId = order.optString(StringTable.strings[294]).replaceAll("^\\[(.*)\\]$", "$1");
        JSONObject result;
        if (!products.containsKey(productId)) {
            result = fail(404, "unknown product " + productId);
        } else if (google.optInt("purchaseState", -1) != 0) {
            result = fail(402, "purchase not completed");
        } else {
            result = answer(200, "success", null)
                    .put("isFirstCharge", chargedUsers.add(order.optString(StringTable.strings[21])));
        }
        return result.put(StringTable.strings[54], result.getInt(StringTable.strings[74]));
    }

    private JSONObject preRegist(JSONObject body) throws Exception {
        StringBuilder origin = new StringBuilder();
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String name = keys.next();
            sorted.put(name, body.getString(name));
        }
        String sign = sorted.remove("sign");
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            origin.append(entry.getKey()).append(entry.getValue());
        }
        if (!Md5Utils.md5(origin + preRegistKey).equals(sign)) {
            return fail(401, "bad sign");
        }
        if (!preRegistItems.contains(body.optString("productId"))) {
            return fail(404, "not a pre-registration reward: " + body.optString("productId"));
        }
        if (!rewardedTokens.add(body.optString("purchaseToken"))) {
            return fail(409, "reward already sent");
        }
        return answer(200, "success", null);
    }

    // Adjust's session and attribution: the adid is derived from the device's ids in the request
    private JSONObject adjust(String path, String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(Uri.decode(kv[0]), Uri.decode(kv[1]));
            }
        }
        // In this stub the adid is an MD5 of the app token and device id, and attribution is
        // always organic, unlike Adjust, whose backend assigns the adid and attributes each
        // install to its source.
        String device = params.containsKey("gps_adid") ? params.get("gps_adid") : params.get("android_uuid");
        String adid = Md5Utils.md5(params.get("app_token") + device);
        System.out.println("[server] adjust " + path + " -> adid " + adid);
        return new JSONObject().put("adid", adid).put("message", "tracked " + path)
                .put("attribution", new JSONObject().put("tracker_token", "organic").put("network", "Organic"));
    }
}
