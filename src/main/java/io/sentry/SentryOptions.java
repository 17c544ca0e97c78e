/*
 * SentryOptions holds SDK-wide settings with defaults: a LogcatLogger, an EnvelopeSerializer, a
 * 2000 ms shutdown timeout, a 15000 ms flush timeout, no spotlight connection URL and an empty
 * observer list. Only the logger and the URL have setters.
 */
package io.sentry;

import io.sentry.android.core.LogcatLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Settings shared by the SDK's parts. */
public class SentryOptions {
    private ILogger logger = new LogcatLogger();
    private ISerializer serializer = new EnvelopeSerializer();
    private long shutdownTimeoutMillis = 2000;
    private long flushTimeoutMillis = 15000;
    private String spotlightConnectionUrl;
    /**
     * Copy-on-write iteration runs over a snapshot, so observers can be added while others are
     * being notified without ConcurrentModificationException.
     */
    private final List<IScopeObserver> scopeObservers = new CopyOnWriteArrayList<>();

    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        // A null logger is ignored, so getLogger() never returns null.
        if (logger != null) {
            this.logger = logger;
        }
    }

    public ISerializer getSerializer() {
        return serializer;
    }

    public long getShutdownTimeoutMillis() {
        return shutdownTimeoutMillis;
    }

    public long getFlushTimeoutMillis() {
        return flushTimeoutMillis;
    }

    public String getSpotlightConnectionUrl() {
        return spotlightConnectionUrl;
    }

    public void setSpotlightConnectionUrl(String spotlightConnectionUrl) {
        this.spotlightConnectionUrl = spotlightConnectionUrl;
    }

    /**
     * The live list is returned, so callers register observers by adding to it directly.
     */
    public List<IScopeObserver> getScopeObservers() {
        return scopeObservers;
    }
}
