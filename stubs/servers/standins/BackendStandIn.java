/*
 * Stand-in for the app's own REST backend (the calls of api/RestService): accounts with expiring
 * access tokens and refresh tokens, each account's alerts, push tokens and launch reports of
 * devices, EUR/USD rates, the icons version, and coin values and percent changes computed from the
 * price history of standins.Market. State lives in memory. Every answer is HTTP 200 with the
 * MyResponse envelope ({"result": ...} or {"error": {code, message}}), except HTTP 401 for a call
 * without a valid access token. The app reaches it through the system property coinalarm.backend.url.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStandIn implements AutoCloseable {
    /**
     * Every path must start with this prefix, and the rest is the call name that answer switches
     * on: /coinalarm/api/v1/rates becomes "v1/rates".
     */
    private static final String PREFIX = "/coinalarm/api/";
    /**
     * 30 × 24 hours, or 720 hours. It is only written into refreshExpireDate by jwt. refreshTokens
     * stores no time, so a known refresh token is accepted at any later call.
     */
    private static final long REFRESH_LIFETIME = 30L * 24 * Market.HOUR;

    private final Market market;
    private final HttpServer server;

    /** How long a new access token is valid; tests may shorten it. */
    public volatile long accessTokenLifetimeMillis = Market.HOUR;

    /**
     * Maps each access token to its login and expiry time in epoch millis. Entries are never
     * removed; authenticate compares expiresAt with the clock on each call.
     */
    private final Map<String, Session> accessTokens = new ConcurrentHashMap<>();
    /**
     * Maps each refresh token to its login. A refresh answers with the same refresh token and a
     * new access token.
     */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** Alerts per account login, by id. */
    public final Map<String, Map<Integer, JsonObject>> alerts = new ConcurrentHashMap<>();
    /** Push token per device id. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    /** Query strings of the launch reports, oldest first. */
    public final List<Map<String, String>> launches = Collections.synchronizedList(new ArrayList<>());
    /**
     * A single counter shared by all accounts, so alert ids are unique across the whole server. It
     * is only advanced inside the synchronized addAlert.
     */
    private int nextAlertId = 1;
    /**
     * It is advanced under the same monitor as addAlert, so the first account is user1, then
     * user2, and so on.
     */
    private int nextLogin = 1;

    private static class Session {
        /**
         * Accounts are known only by this generated login; every per-account map is keyed by it.
         */
        final String login;
        final long expiresAt;

        Session(String login, long expiresAt) {
            this.login = login;
            this.expiresAt = expiresAt;
        }
    }

    private static class Failure extends Exception {
        /**
         * Goes into the error envelope with HTTP status 200. The codes used are 4 for a missing
         * field or bad body, 5 for a bad date or unknown rate pair, 10 for an unknown call, 24 for
         * an unknown alert or coin, 403 for an unknown refresh token and 404 for a path outside
         * PREFIX.
         */
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public BackendStandIn(Market market, int port) throws IOException {
        this.market = market;
        // Binds to the loopback interface only. A backlog of 0 lets the system pick its default,
        // and a port of 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        // Reads the port actually bound, which differs from the constructor's argument when that
        // argument was 0.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Makes every access token issued so far expire now. */
    public void expireAccessTokens() {
        // An expiresAt of 0 is earlier than any current time, so authenticate rejects these
        // tokens. Refresh tokens still work, which lets the app's refresh path run.
        accessTokens.replaceAll((token, session) -> new Session(session.login, 0));
    }

    /** The alerts of the only or newest account, by id. */
    public Map<Integer, JsonObject> alertsOfNewestAccount() {
        // nextLogin - 1 is the last login handed out. Before any account exists this is "user0",
        // which accountAlerts adds as an empty map.
        return accountAlerts("user" + (nextLogin - 1));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // The whole body is read before routing, so each call gets it as one string, which is
        // empty when none was sent.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject reply = new JsonObject();
        int status = 200;
        try {
            if (!path.startsWith(PREFIX)) {
                throw new Failure(404, "unknown path " + path);
            }
            String call = path.substring(PREFIX.length());
            String login = null;
            // Calls under auth/ and public/ skip the token check; every other call needs a valid
            // Bearer access token.
            if (!call.startsWith("auth/") && !call.startsWith("public/")) {
                login = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
                if (login == null) {
                    // Leaving status at 401 skips answer entirely, and the fixed body below
                    // replaces whatever reply holds.
                    status = 401;
                }
            }
            if (status == 200) {
                reply.add("result", answer(call, login, query, body));
            }
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("code", f.code);
            error.addProperty("message", f.getMessage());
            reply.add("error", error);
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("message", "bad request: " + e);
            reply.add("error", error);
        }
        byte[] bytes = (status == 401 ? "{\"error\":{\"code\":401,\"message\":\"Unauthorized\"}}" : reply.toString())
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The length is known in advance because the whole answer is already in bytes.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String authenticate(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        // "Bearer " is 7 characters, so for "Bearer abc" the token looked up is "abc".
        Session session = accessTokens.get(header.substring(7));
        return session != null && session.expiresAt > System.currentTimeMillis() ? session.login : null;
    }

    private JsonElement answer(String call, String login, Map<String, String> q, String body) throws Failure {
        switch (call) {
            case "auth/createAccount": {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                // Only the password is checked, and its value is not stored; the login is
                // generated here rather than taken from the request.
                if (!request.has("password") || request.get("password").getAsString().isEmpty()) {
                    throw new Failure(4, "password is required");
                }
                String newLogin;
                synchronized (this) {
                    newLogin = "user" + nextLogin++;
                }
                String refresh = UUID.randomUUID().toString();
                refreshTokens.put(refresh, newLogin);
                return jwt(newLogin, refresh);
            }
            case "public/token/refresh": {
                String refresh = q.get("refreshToken");
                // The null check comes first because ConcurrentHashMap.get(null) throws
                // NullPointerException.
                String owner = refresh == null ? null : refreshTokens.get(refresh);
                if (owner == null) {
                    throw new Failure(403, "unknown refresh token");
                }
                return jwt(owner, refresh);
            }
            case "v1/getNotifications": {
                JsonObject result = new JsonObject();
                JsonArray list = new JsonArray();
                // Each account's map is a LinkedHashMap, so alerts are listed in creation order.
                // An update keeps an alert in its original place.
                accountAlerts(login).values().forEach(list::add);
                result.add("notificationsList", list);
                return result;
            }
            case "v1/createNotification2":
                // The alert is stored exactly as sent, with its id property set or overwritten by
                // addAlert.
                return successData(addAlert(login, JsonParser.parseString(body).getAsJsonObject()));
            case "v1/updateNotificationByID": {
                JsonObject alert = JsonParser.parseString(body).getAsJsonObject();
                int id = alert.get("id").getAsInt();
                // Throws code 24 for an unknown id before anything is stored. The put then
                // replaces the whole stored object with the request body.
                existingAlert(login, id);
                accountAlerts(login).put(id, alert);
                return successData(id);
            }
            case "v1/updateAlertActiveByID": {
                JsonObject alert = existingAlert(login, Integer.parseInt(q.get("alertId")));
                // Boolean.parseBoolean gives false for anything other than "true" (in any case),
                // including a missing isActive.
                alert.addProperty("active", Boolean.parseBoolean(q.get("isActive")));
                return success();
            }
            case "v1/deleteNotificationByID": {
                existingAlert(login, Integer.parseInt(q.get("alertId")));
                accountAlerts(login).remove(Integer.parseInt(q.get("alertId")));
                return success();
            }
            case "v1/deleteAllNotifications":
                accountAlerts(login).clear();
                return success();
            case "v1/migrateNotifications": {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                // Each alert gets a fresh id. If one alert lacks a required field, the call fails
                // with the alerts before it already added.
                for (JsonElement alert : request.getAsJsonArray("alertResponseDtos")) {
                    addAlert(login, alert.getAsJsonObject());
                }
                return success();
            }
            case "v1/rates":
                return rates(q.get("currencySymbol"), q.get("ratesSymbol"));
            case "v1/iconsVersion": {
                JsonObject version = new JsonObject();
                version.addProperty("iconsVersion", market.iconsVersion);
                JsonObject result = new JsonObject();
                result.add("iconsVersion", version);
                return result;
            }
            case "v1/coin/percents":
                // coin throws code 24 for an unknown or missing coinSymbol before any price work
                // is done.
                return percents(coin(q.get("coinSymbol")), q.get("pairSymbol"));
            case "v1/coin/values":
                return values(coin(q.get("coinSymbol")), q.get("pairSymbol"), q.get("lastUpdateDate"), body);
            case "v1/sendPushToken":
                if (q.get("deviceId") == null || q.get("token") == null) {
                    throw new Failure(4, "deviceId and token are required");
                }
                pushTokens.put(q.get("deviceId"), q.get("token"));
                return success();
            case "v1/launchApp": {
                launches.add(q);
                JsonObject result = new JsonObject();
                // String.valueOf turns a missing deviceId into "null", which is then looked up as
                // a device id. The answer is true until a push token is sent for that device.
                result.addProperty("needToRefreshPushToken", !pushTokens.containsKey(String.valueOf(q.get("deviceId"))));
                return result;
            }
            default:
                throw new Failure(10, "unknown method " + call);
        }
    }

    private JsonObject jwt(String login, String refresh) {
        long now = System.currentTimeMillis();
        String access = UUID.randomUUID().toString();
        // The access token's expiry is fixed when it is issued, so changing
        // accessTokenLifetimeMillis later affects only tokens issued after the change.
        accessTokens.put(access, new Session(login, now + accessTokenLifetimeMillis));
        JsonObject jwt = new JsonObject();
        jwt.addProperty("accessToken", access);
        jwt.addProperty("refreshToken", refresh);
        // Both dates are written in UTC as "yyyy-MM-dd HH:mm:ss", via format.
        jwt.addProperty("expireDate", format(now + accessTokenLifetimeMillis));
        jwt.addProperty("refreshExpireDate", format(now + REFRESH_LIFETIME));
        jwt.addProperty("generatedLogin", login);
        return jwt;
    }

    private Map<Integer, JsonObject> accountAlerts(String login) {
        // Creates the account's map on first use, so an account that has never stored an alert
        // reads as empty rather than failing.
        return alerts.computeIfAbsent(login, l -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private JsonObject existingAlert(String login, int id) throws Failure {
        JsonObject alert = accountAlerts(login).get(id);
        if (alert == null) {
            throw new Failure(24, "no alert with id " + id);
        }
        return alert;
    }

    /**
     * Synchronized on this, the same monitor that guards nextLogin in createAccount.
     */
    private synchronized int addAlert(String login, JsonObject alert) throws Failure {
        if (!alert.has("coinSymbol") || !alert.has("exchangeName")) {
            throw new Failure(4, "coinSymbol and exchangeName are required");
        }
        int id = nextAlertId++;
        alert.addProperty("id", id);
        accountAlerts(login).put(id, alert);
        return id;
    }

    private static JsonObject success() {
        JsonObject result = new JsonObject();
        result.addProperty("status", "ok");
        return result;
    }

    private static JsonObject successData(int id) {
        JsonObject result = success();
        // The id is sent as a string because the app reads data as a String.
        result.addProperty("data", String.valueOf(id));
        return result;
    }

    private JsonObject rates(String currency, String rates) throws Failure {
        double value;
        // Only the EUR/USD pair is known, in either direction. With eurUsd = 1.25, EUR→USD gives
        // 1.25 and USD→EUR gives 1 / 1.25 = 0.8.
        if ("EUR".equals(currency) && "USD".equals(rates)) {
            value = market.eurUsd;
        } else if ("USD".equals(currency) && "EUR".equals(rates)) {
            value = 1 / market.eurUsd;
        } else {
            throw new Failure(5, "no rate for " + currency + "/" + rates);
        }
        JsonObject result = new JsonObject();
        result.addProperty("currencySymbol", currency);
        result.addProperty("ratesSymbol", rates);
        result.addProperty("ratesValue", value);
        result.addProperty("updateDate", format(market.now));
        return result;
    }

    private Market.Coin coin(String symbol) throws Failure {
        Market.Coin coin = symbol == null ? null : market.coins.get(symbol);
        if (coin == null) {
            throw new Failure(24, "unknown coin " + symbol);
        }
        return coin;
    }

    private JsonObject percents(Market.Coin coin, String pair) {
        JsonObject result = new JsonObject();
        result.addProperty("percentChange1h", change(coin, pair, 1));
        result.addProperty("percentChange24h", change(coin, pair, 24));
        result.addProperty("percentChange7d", change(coin, pair, 24 * 7));
        return result;
    }

    /** The change of the pair's price over the last `hours` hours, rounded to 2 places. */
    private double change(Market.Coin coin, String pair, int hours) {
        List<double[]> points = market.history(coin, market.now - hours * Market.HOUR, market.now);
        // Each history row is [time, priceUsd, priceBtc]. The BTC pair reads column 2, and any
        // other pair, including a missing one, reads USD.
        int column = "BTC".equals(pair) ? 2 : 1;
        double before = points.get(0)[column];
        double now = points.get(points.size() - 1)[column];
        // The percent is rounded to 2 places: with before = 100 and now = 103.456, (3.456 × 10000
        // / 100) = 345.6, which rounds to 346, giving 3.46. An empty history makes get(0) throw,
        // which handle turns into code 400.
        return Math.round((now - before) * 10000 / before) / 100.0;
    }

    private JsonObject values(Market.Coin coin, String pair, String lastUpdateDate, String body) throws Failure {
        List<long[]> intervals = new ArrayList<>();
        // An empty body yields no intervals, so the query date decides the range below.
        collectIntervals(body.isEmpty() ? new JsonArray() : JsonParser.parseString(body), intervals);
        if (intervals.isEmpty()) {
            // The "T" between date and time is replaced so utc() can parse the date. Without
            // lastUpdateDate, the range is the last 24 hours up to market.now.
            long from = lastUpdateDate == null ? market.now - 24 * Market.HOUR : parse(lastUpdateDate.replace('T', ' '));
            intervals.add(new long[]{from, market.now});
        }
        JsonArray values = new JsonArray();
        for (long[] interval : intervals) {
            // Points are appended interval by interval in request order, so overlapping intervals
            // repeat the points they share.
            for (double[] p : market.history(coin, interval[0], interval[1])) {
                JsonObject value = new JsonObject();
                value.addProperty("priceUsd", p[1]);
                value.addProperty("priceBtc", p[2]);
                value.addProperty("updateDate", format((long) p[0]));
                values.add(value);
            }
        }
        JsonObject result = new JsonObject();
        result.add("values", values);
        result.add("coinPercentsDto", percents(coin, pair));
        return result;
    }

    /** The date intervals of the body: a JSON array of [start, end] date string pairs. */
    private void collectIntervals(JsonElement element, List<long[]> intervals) throws Failure {
        if (!element.isJsonArray()) {
            throw new Failure(4, "the body must be a JSON array");
        }
        JsonArray array = element.getAsJsonArray();
        // An array of exactly two primitives is read as one [start, end] interval. Anything else
        // is searched recursively, so both [[a,b],[c,d]] and deeper nesting work. A flat array of
        // three dates fails with code 4, because each date reaches the isJsonArray check on its
        // own.
        if (array.size() == 2 && array.get(0).isJsonPrimitive() && array.get(1).isJsonPrimitive()) {
            intervals.add(new long[]{parse(array.get(0).getAsString()), parse(array.get(1).getAsString())});
        } else {
            for (JsonElement e : array) {
                collectIntervals(e, intervals);
            }
        }
    }

    private static SimpleDateFormat utc() {
        // A new SimpleDateFormat is built per call because the class keeps state while it works,
        // so no instance is shared between calls.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static String format(long millis) {
        return utc().format(new Date(millis));
    }

    private static long parse(String date) throws Failure {
        try {
            return utc().parse(date).getTime();
        } catch (ParseException e) {
            // Turns a parse error into code 5 instead of the generic 400.
            throw new Failure(5, "bad date " + date);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                // eq > 0 skips parts without "=" and parts with an empty name. "a=b=c" gives key
                // "a" with value "b=c", and a repeated key keeps its last value.
                if (eq > 0) {
                    // URLDecoder turns "+" into a space and decodes %-escapes, so the raw query is
                    // decoded only once, here.
                    q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }
}
