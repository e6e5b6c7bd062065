/*
 * Stand-in data for the servers the app calls (its backend and the exchanges' public APIs): the
 * market table of stubs/market.json, and a price history per coin made from it, hourly for 31 days
 * back, ending at the table's price.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Market {
    public static final long HOUR = 3600_000L;

    public static class Coin {
        public final String symbol;
        public final String name;
        public final double usdt;
        public final double change24h;
        public final double volume;

        Coin(JsonObject o) {
            symbol = o.get("symbol").getAsString();
            name = o.get("name").getAsString();
            usdt = o.get("usdt").getAsDouble();
            change24h = o.get("change24h").getAsDouble();
            volume = o.get("volume").getAsDouble();
        }
    }

    public final Map<String, Coin> coins = new LinkedHashMap<>();
    public final double eurUsd;
    public final int iconsVersion;
    /** The time of the newest history point: the hour the servers started in. */
    public final long now = System.currentTimeMillis() / HOUR * HOUR;

    public Market(Path file) throws IOException {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("coins")) {
            Coin coin = new Coin(e.getAsJsonObject());
            coins.put(coin.symbol, coin);
        }
        eurUsd = root.get("eurUsd").getAsDouble();
        iconsVersion = root.get("iconsVersion").getAsInt();
    }

    /** stubs/market.json, found from the working directory (the project or one of its folders). */
    public static Market load() throws IOException {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null && !Files.exists(dir.resolve("stubs/market.json"))) {
            dir = dir.getParent();
        }
        if (dir == null) {
            throw new IOException("stubs/market.json not found");
        }
        return new Market(dir.resolve("stubs/market.json"));
    }

    public double btcUsdt() {
        return coins.get("BTC").usdt;
    }

    public double priceBtc(Coin coin) {
        return coin.usdt / btcUsdt();
    }

    /**
     * The coin's USDT price `hours` hours before now: a steady trend that gives the table's 24h
     * change, with a small daily swing.
     */
    public double usdtAt(Coin coin, double hours) {
        double trend = 1 + coin.change24h / 100 * (-hours / 24);
        double swing = 1 + 0.01 * Math.sin(hours * Math.PI / 12) * Math.min(1, hours);
        return coin.usdt * Math.max(0.05, trend) * swing;
    }

    /** Percent change of the USDT price over the last `hours` hours. */
    public double percentChange(Coin coin, double hours) {
        double before = usdtAt(coin, hours);
        return (coin.usdt - before) * 100 / before;
    }

    /** The hourly points with from <= time <= to, as [time, usdt price, btc price]. */
    public List<double[]> history(Coin coin, long from, long to) {
        List<double[]> points = new ArrayList<>();
        for (long t = now - 31 * 24 * HOUR; t <= now; t += HOUR) {
            if (t >= from && t <= to) {
                double hours = (now - t) / (double) HOUR;
                double usdt = usdtAt(coin, hours);
                double btc = coin.symbol.equals("BTC") ? 1 : usdt / usdtAt(coins.get("BTC"), hours);
                points.add(new double[]{t, usdt, btc});
            }
        }
        return points;
    }

    public static JsonArray array(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            if (v instanceof Number) a.add((Number) v);
            else a.add(String.valueOf(v));
        }
        return a;
    }
}
