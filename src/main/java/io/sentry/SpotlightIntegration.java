/*
 * createConnection builds POST connections for envelope uploads, and closeAndDisconnect tears them
 * down. An instance only captures the options and their logger when it is constructed. Both fields
 * are volatile, so a reassignment is seen by other threads.
 */
package io.sentry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends envelopes to a local Spotlight server; options and logger are read from Kotlin as platform types. */
public final class SpotlightIntegration {
    public volatile SentryOptions options;
    public volatile ILogger logger;

    public SpotlightIntegration(SentryOptions options) {
        this.options = options;
        // The logger is read once here, so a later SentryOptions.setLogger does not change this
        // field.
        logger = options.getLogger();
    }

    public static HttpURLConnection createConnection(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The header declares a gzip body, so whatever is written to this connection must be
        // gzip-compressed.
        c.setRequestProperty("Content-Encoding", "gzip");
        c.setRequestProperty("Content-Type", "application/x-sentry-envelope");
        // Both timeouts are one second, bounding the connect and each read.
        c.setConnectTimeout(1000);
        c.setReadTimeout(1000);
        return c;
    }

    /** Closes the response stream and disconnects; never throws. */
    public static void closeAndDisconnect(HttpURLConnection c) {
        // A null error stream or a failing getResponseCode lands in the catch, and disconnect
        // still runs.
        try {
            (c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()).close();
        } catch (Exception ignored) {
        }
        c.disconnect();
    }
}
