/*
 * Stand-in for the exchanges' public ticker APIs that MarketsAPIModels read (Binance, Bitfinex,
 * Kucoin, Poloniex): one server on loopback renders the market table of stubs/market.json in each
 * exchange's JSON shape. The app reaches it through the system property coinalarm.exchanges.url,
 * which turns https://api.host/path into {url}/api.host/path.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves canned ticker JSON for four exchange APIs from one loopback HTTP server: each request is
 * counted, then routed by its path to a renderer, and a path with no renderer gets a 404 with a
 * JSON error body. Most renderers walk the market's coins through eachPair, so each coin appears
 * quoted in BTC and in USDT, and BTC itself only in USDT.
 */
public class ExchangesStandIn implements AutoCloseable {
    private final Market market;
    private final HttpServer server;
    /** Requests answered, for tests that check the app really asked. */
    public final AtomicInteger requests = new AtomicInteger();

    public ExchangesStandIn(Market market, int port) throws IOException {
        this.market = market;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = route(path, query == null ? "" : query);
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String route(String path, String query) {
        switch (path) {
            case "/api.binance.com/api/v3/ticker/24hr":
                return binanceTickers();
            case "/api.bitfinex.com/v2/tickers":
                return bitfinexTickers(query.startsWith("symbols=") ? query.substring(8) : "ALL");
            case "/api.bitfinex.com/v1/symbols":
                return bitfinexSymbols();
            case "/api.kucoin.com/api/v1/market/allTickers":
                return kucoinTickers();
            case "/api.kucoin.com/api/v1/currencies":
                return kucoinCurrencies();
            case "/api.poloniex.com/markets/price":
                return poloniexPrices();
            case "/api.poloniex.com/markets":
                return poloniexMarkets();
            default:
                return null;
        }
    }

    /** Each coin quoted in BTC and in USDT; BTC itself only in USDT. */
    private interface PairWriter {
        void write(Market.Coin coin, String quote, double price);
    }

    private void eachPair(PairWriter writer) {
        for (Market.Coin coin : market.coins.values()) {
            if (!coin.symbol.equals("BTC")) {
                writer.write(coin, "BTC", market.priceBtc(coin));
            }
            writer.write(coin, "USDT", coin.usdt);
        }
    }

    private String binanceTickers() {
        JsonArray tickers = new JsonArray();
        eachPair((coin, quote, price) -> {
            // Each ticker object carries only these five fields, far fewer than the real 24hr
            // ticker reply.
            JsonObject t = new JsonObject();
            t.addProperty("symbol", coin.symbol + quote);
            t.addProperty("lastPrice", String.valueOf(price));
            t.addProperty("priceChangePercent", String.valueOf(coin.change24h));
            t.addProperty("priceChange", String.valueOf(price * coin.change24h / (100 + coin.change24h)));
            t.addProperty("volume", String.valueOf(coin.volume));
            tickers.add(t);
        });
        return tickers.toString();
    }

    /** [SYMBOL, BID, BID_SIZE, ASK, ASK_SIZE, DAILY_CHANGE, DAILY_CHANGE_RELATIVE, LAST_PRICE, VOLUME, HIGH, LOW] */
    private String bitfinexTickers(String symbols) {
        List<String> wanted = Arrays.asList(symbols.split(","));
        JsonArray tickers = new JsonArray();
        eachPair((coin, quote, price) -> {
            String symbol = "t" + coin.symbol + (quote.equals("USDT") ? "USD" : quote);
            if (symbols.equals("ALL") || wanted.contains(symbol)) {
                double change = price * coin.change24h / (100 + coin.change24h);
                // Bid and ask sit a fixed 0.1% either side of the price, both sizes are a fixed
                // 10, and high and low are a fixed 3% away, whereas the real tickers carry live
                // order-book and daily figures.
                tickers.add(Market.array(symbol, price * 0.999, 10, price * 1.001, 10, change,
                        coin.change24h / 100, price, coin.volume, price * 1.03, price * 0.97));
            }
        });
        return tickers.toString();
    }

    private String bitfinexSymbols() {
        JsonArray symbols = new JsonArray();
        eachPair((coin, quote, price) -> symbols.add(coin.symbol.toLowerCase() + (quote.equals("USDT") ? "usd" : "btc")));
        return symbols.toString();
    }

    private String kucoinTickers() {
        JsonArray tickers = new JsonArray();
        eachPair((coin, quote, price) -> {
            JsonObject t = new JsonObject();
            t.addProperty("symbol", coin.symbol + "-" + quote);
            t.addProperty("last", String.valueOf(price));
            t.addProperty("vol", String.valueOf(coin.volume));
            t.addProperty("volValue", String.valueOf(coin.volume * price));
            t.addProperty("changePrice", String.valueOf(price * coin.change24h / (100 + coin.change24h)));
            t.addProperty("changeRate", String.valueOf(coin.change24h / 100));
            tickers.add(t);
        });
        JsonObject data = new JsonObject();
        data.addProperty("time", System.currentTimeMillis());
        data.add("ticker", tickers);
        return envelope(data);
    }

    private String kucoinCurrencies() {
        JsonArray currencies = new JsonArray();
        for (Market.Coin coin : market.coins.values()) {
            JsonObject c = new JsonObject();
            c.addProperty("name", coin.symbol);
            c.addProperty("fullName", coin.name);
            currencies.add(c);
        }
        return envelope(currencies);
    }

    /** Kucoin's reply envelope. */
    private static String envelope(com.google.gson.JsonElement data) {
        JsonObject root = new JsonObject();
        root.addProperty("code", "200000");
        root.add("data", data);
        return root.toString();
    }

    private String poloniexPrices() {
        JsonArray prices = new JsonArray();
        eachPair((coin, quote, price) -> {
            JsonObject p = new JsonObject();
            p.addProperty("symbol", coin.symbol + "_" + quote);
            p.addProperty("price", String.valueOf(price));
            p.addProperty("dailyChange", String.valueOf(coin.change24h / 100));
            prices.add(p);
        });
        return prices.toString();
    }

    private String poloniexMarkets() {
        JsonArray markets = new JsonArray();
        eachPair((coin, quote, price) -> {
            JsonObject m = new JsonObject();
            m.addProperty("symbol", coin.symbol + "_" + quote);
            m.addProperty("baseCurrencyName", coin.name);
            m.addProperty("quoteCurrencyName", quote);
            markets.add(m);
        });
        return markets.toString();
    }
}
