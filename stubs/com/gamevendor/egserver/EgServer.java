package com.gamevendor.egserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the EG account and pay server (a game's server) behind NetWorkMgr's
 * https://safeapi.gamevendor.example/... addresses. It listens on 127.0.0.1:443 with the
 * certificate that the build makes (-Deg.server.keystore, -Deg.server.password); the JVM reaches
 * it through -Djdk.net.hosts.file and trusts it through -Djavax.net.ssl.trustStore. Everything
 * lives in memory: accounts and their password hashes, device and third-party users, bindings,
 * the verification codes it "sends" (it prints them), EG point balances, goods prices, orders and
 * the settings that param/confirm hands out. Whoever starts it sets settings, balances and prices.
 * Answers use the JSON shapes that EGParserJson reads and the error codes of EGSDKMgr.
 */
public class EgServer {
    public static final int OK = 0, NO_USER = 2002, NAME_TAKEN = 2004, WRONG_PASSWORD = 2007, ALREADY_BOUND = 2009,
            NO_ACCOUNT = 2010, PHONE_NOT_BOUND = 2014, EMAIL_NOT_BOUND = 2016, WRONG_EMAIL = 2017, BAD_TOKEN = 3000,
            NO_ORDER = 4001, ORDER_STATUS = 4002, NOT_ENOUGH = 4003, NO_PRICE = 4017, WRONG_CODE = 6001, NOT_ALLOWED = 7001;

    private static EgServer instance;

    public static class User {
        public final String uid;
        public final String shortUid;
        public String username;
        public String password;
        public String email;
        public String phone;
        public int egPoints;
        String token;
        boolean isNew;

        User(String uid, String shortUid) {
            this.uid = uid;
            this.shortUid = shortUid;
        }
    }

    private static class Order {
        final String id;
        final User user;
        final String goodsId;
        boolean paid;

        Order(String id, User user, String goodsId) {
            this.id = id;
            this.user = user;
            this.goodsId = goodsId;
        }
    }

    /** The settings that param/confirm hands out, such as "thirdpay". */
    public final Map<String, String> settings = new LinkedHashMap<String, String>();
    public String googleKey;
    /** The path of each request answered since reset(), oldest first. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();
    private final Map<String, String> prices = new HashMap<String, String>();
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> thirdUsers = new HashMap<String, User>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final Random random = new Random();
    private HttpsServer server;

    /** Starts the server once for this process and answers it; reset() gives it a fresh state. */
    public static synchronized EgServer start() throws Exception {
        if (instance == null) {
            instance = new EgServer();
            instance.reset();
            instance.listen();
        }
        return instance;
    }

    private void listen() throws Exception {
        char[] password = System.getProperty("eg.server.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("eg.server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "EgServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public synchronized void reset() {
        settings.clear();
        settings.put("thirdpay", "no");
        googleKey = "eg-google-play-public-key";
        requests.clear();
        prices.clear();
        users.clear();
        thirdUsers.clear();
        codes.clear();
        orders.clear();
    }

    public synchronized void setPrice(String goodsId, String price) {
        prices.put(goodsId, price);
    }

    /** An account, as if registered with this password hash. */
    public synchronized User addAccount(String username, String passwordHash) {
        User user = newUser();
        user.username = username;
        user.password = passwordHash;
        return user;
    }

    /** The account with this name, or null. */
    public synchronized User user(String username) {
        for (User user : users) {
            if (username.equals(user.username)) {
                return user;
            }
        }
        return null;
    }

    /** The user made by fast_login for this third-party id ("1" device, "2" Facebook, "4" Google), or null. */
    public synchronized User thirdUser(String thirdType, String thirdUid) {
        return thirdUsers.get(thirdType + ":" + thirdUid);
    }

    /** The last code sent to this phone, or null. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
            p.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            synchronized (this) {
                requests.add(path);
                answer = answer(path, p);
            }
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        System.out.println("EG server: " + path + " -> " + answer.optInt("code", -1));
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        User user = byUid(p.get("uid"));
        boolean tokenOk = user != null && user.token != null && user.token.equals(p.get("access_token"));
        switch (path) {
            case "/gameusersdk/param/confirm": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> setting : settings.entrySet()) {
                    list.put(new JSONObject().put("paramKey", setting.getKey()).put("paramValue", setting.getValue()));
                }
                return reply(OK, new JSONObject().put("paramInfoList", list));
            }
            case "/gamepaysdk/pay/sdk/google_key/get":
                return reply(OK, new JSONObject().put("key", googleKey));
            case "/gameusersdk/user/regist": {
                if (user(p.get("username")) != null) {
                    return reply(NAME_TAKEN, null);
                }
                User created = newUser();
                created.username = p.get("username");
                created.password = p.get("password");
                return reply(OK, null);
            }
            case "/gameusersdk/user/login": {
                User found = "1".equals(p.get("type")) ? byField(p.get("login_name"), true)
                        : "2".equals(p.get("type")) ? byField(p.get("login_name"), false) : user(p.get("login_name"));
                if (found == null) {
                    return reply(NO_USER, null);
                }
                return found.password.equals(p.get("password")) ? userInfo(found) : reply(WRONG_PASSWORD, null);
            }
            case "/gameusersdk/user/fast_login": {
                String key = p.get("third_type") + ":" + p.get("third_uid");
                User found = thirdUsers.get(key);
                if (found == null) {
                    found = newUser();
                    found.isNew = true;
                    thirdUsers.put(key, found);
                }
                return userInfo(found);
            }
            case "/gameusersdk/user/regist_bind":
                if (!tokenOk) {
                    return reply(BAD_TOKEN, null);
                } else if (user.username != null) {
                    return reply(ALREADY_BOUND, null);
                } else if (user(p.get("username")) != null) {
                    return reply(NAME_TAKEN, null);
                }
                user.username = p.get("username");
                user.password = p.get("password");
                return reply(OK, null);
            case "/gameusersdk/email/bind":
            case "/gameusersdk/email/get":
                if (!tokenOk) {
                    return reply(BAD_TOKEN, null);
                } else if (user.username == null) {
                    return reply(NO_ACCOUNT, null);
                } else if (path.endsWith("/get")) {
                    return user.email == null ? reply(EMAIL_NOT_BOUND, null) : reply(OK, new JSONObject().put("email", user.email));
                } else if (user.email != null) {
                    return reply(ALREADY_BOUND, null);
                }
                user.email = p.get("email");
                return reply(OK, null);
            case "/gameusersdk/user/email_reset_password": {
                User found = user(p.get("username"));
                if (found == null) {
                    return reply(NO_USER, null);
                } else if (found.email == null) {
                    return reply(EMAIL_NOT_BOUND, null);
                } else if (!found.email.equals(p.get("email"))) {
                    return reply(WRONG_EMAIL, null);
                }
                // Only prints the address: no mail leaves this process and the stored password
                // stays unchanged, so an email reset can't be finished against this server.
                System.out.println("EG server: password reset mail sent to " + found.email);
                return reply(OK, null);
            }
            case "/gameusersdk/code/get_code": {
                User found = user(p.get("username"));
                if (found == null) {
                    return reply(NO_USER, null);
                } else if (!p.get("phone_number").equals(found.phone)) {
                    return reply(PHONE_NOT_BOUND, null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(found.phone, code);
                System.out.println("EG server: code " + code + " sent to " + found.phone);
                return reply(OK, null);
            }
            case "/gameusersdk/user/check_code":
                return reply(codeMatches(p.get("phone_num"), p.get("code")) ? OK : WRONG_CODE, null);
            case "/gameusersdk/user/phonenum_reset_password": {
                User found = byField(p.get("phonenum"), true);
                if (!codeMatches(p.get("phonenum"), p.get("code"))) {
                    return reply(WRONG_CODE, null);
                } else if (found == null) {
                    return reply(PHONE_NOT_BOUND, null);
                }
                codes.remove(found.phone);
                found.password = p.get("new_password");
                return reply(OK, null);
            }
            case "/gamepaysdk/pay/sdk/get_egpoint":
                return tokenOk ? reply(OK, new JSONObject().put("egPoint", String.valueOf(user.egPoints))) : reply(BAD_TOKEN, null);
            case "/gamepaysdk/pay/sdk/good/price": {
                String price = prices.get(p.get("good_id"));
                return price == null ? reply(NO_PRICE, null) : reply(OK, new JSONObject().put("price", price));
            }
            case "/gamepaysdk/purchase_order/create": {
                if (user == null) {
                    return reply(NO_USER, null);
                }
                Order order = new Order("EG" + System.currentTimeMillis() + random.nextInt(1000), user, p.get("goods_id"));
                orders.put(order.id, order);
                return reply(OK, new JSONObject().put("orderId", order.id));
            }
            case "/gamepaysdk/pay/sdk/purchase_order/eg_pay": {
                Order order = orders.get(p.get("order_id"));
                if (!tokenOk) {
                    return reply(BAD_TOKEN, null);
                } else if (order == null || order.user != user) {
                    return reply(NO_ORDER, null);
                } else if (order.paid) {
                    return reply(ORDER_STATUS, null);
                } else if (!p.get("password").equals(user.password)) {
                    return reply(WRONG_PASSWORD, null);
                } else if (prices.get(order.goodsId) == null) {
                    return reply(NO_PRICE, null);
                }
                int points = new BigDecimal(prices.get(order.goodsId)).movePointRight(2).intValue();
                if (points > user.egPoints) {
                    return reply(NOT_ENOUGH, null);
                }
                user.egPoints -= points;
                order.paid = true;
                return reply(OK, null);
            }
            case "/gamepaysdk/pay/sdk/google/notify": {
                if (!tokenOk) {
                    return reply(BAD_TOKEN, null);
                }
                Order order = orders.get(new JSONObject(p.get("signed_data")).optString("developerPayload"));
                if (order == null || order.user != user) {
                    return reply(NO_ORDER, null);
                } else if (order.paid) {
                    return reply(ORDER_STATUS, null);
                }
                order.paid = true;
                return reply(OK, null);
            }
            default:
                return reply(NOT_ALLOWED, null);
        }
    }

    private JSONObject reply(int code, JSONObject result) throws JSONException {
        JSONObject answer = new JSONObject().put("code", code).put("reason", code == OK ? "success" : "error " + code);
        return result == null ? answer : answer.put("result", result);
    }

    /** A login answer: a new token and the user's bindings. */
    private JSONObject userInfo(User user) throws JSONException {
        user.token = UUID.randomUUID().toString();
        JSONObject info = new JSONObject().put("isBindPhone", flag(user.phone != null)).put("isBindEmail", flag(user.email != null))
                .put("isBindEgAccount", flag(user.username != null)).put("isRegistEvent", flag(user.isNew))
                .put("shortUid", user.shortUid).put("uid", user.uid)
                .put("username", user.username == null ? "" : user.username).put("accessToken", user.token);
        user.isNew = false;
        return reply(OK, new JSONObject().put("userinfo", info));
    }

    private User newUser() {
        int n = users.size() + 1;
        User user = new User(String.valueOf(1000000000L + n), String.valueOf(10000 + n));
        users.add(user);
        return user;
    }

    private User byUid(String uid) {
        for (User user : users) {
            if (user.uid.equals(uid)) {
                return user;
            }
        }
        return null;
    }

    private User byField(String value, boolean phone) {
        for (User user : users) {
            if (value != null && value.equals(phone ? user.phone : user.email)) {
                return user;
            }
        }
        return null;
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private static String flag(boolean value) {
        return value ? "1" : "0";
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && form.length() > 0) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
