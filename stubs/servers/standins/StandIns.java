/*
 * Starts the stand-in servers (backend and exchanges) once per JVM on loopback, on ephemeral ports,
 * and sets the system properties that point the app at them.
 */
package standins;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class StandIns {
    private static Market market;
    private static BackendStandIn backend;
    private static ExchangesStandIn exchanges;

    private StandIns() {
    }

    public static synchronized void start() {
        if (backend != null) {
            return;
        }
        try {
            market = Market.load();
            backend = new BackendStandIn(market, 0);
            exchanges = new ExchangesStandIn(market, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("coinalarm.backend.url", backend.url());
        System.setProperty("coinalarm.exchanges.url", exchanges.url());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            backend.close();
            exchanges.close();
        }));
    }

    public static Market market() {
        start();
        return market;
    }

    public static BackendStandIn backend() {
        start();
        return backend;
    }

    public static ExchangesStandIn exchanges() {
        start();
        return exchanges;
    }
}
