package com.sellalin.elegant.coinalarm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP access to the exchanges' public APIs. The system property "coinalarm.exchanges.url"
 * (e.g. http://127.0.0.1:8081) points every exchange host at one server: https://api.host/path
 * becomes {property}/api.host/path. Without it the exchanges' own hosts are used.
 */
public class ExchangeWebClient {
    public static final String EXCHANGES_URL_PROPERTY = "coinalarm.exchanges.url";

    /**
     * GET of url + params; returns the body, or throws IOException on a failed connection or a
     * non-2xx answer.
     */
    public static String httpsGet(String url, String params) throws IOException {
        String target = url + params;
        String base = System.getProperty(EXCHANGES_URL_PROPERTY);
        if (base != null && !base.isEmpty()) {
            target = base + "/" + target.replaceFirst("^https?://", "");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + target);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
