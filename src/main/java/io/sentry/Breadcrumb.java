/*
 * Breadcrumb models one breadcrumb record and writes it as a JSON object through ObjectWriter. Its
 * time lives in one of two fields. The Date constructor fills timestamp, while the milliseconds
 * constructors, including the no-argument one that takes the current time, fill timestampMs.
 * equals, hashCode and serialize all read the time through getTimestamp(), so each of them fails
 * the same way when neither field is set. The copy constructor carries over both time fields, the
 * scalar fields, the level and copies of both maps.
 */
package io.sentry;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds the timestamp either as a Date or as epoch milliseconds; getTimestamp() resolves the Date
 * and caches it.
 */
public final class Breadcrumb implements JsonSerializable {
    /**
     * Public and mutable; a Date stored here takes precedence over timestampMs in getTimestamp().
     */
    public Date timestamp;
    /**
     * Null whenever the Date constructor was used, and never changed after construction.
     */
    public final Long timestampMs;
    public String message;
    public String type;
    public String category;
    public String origin;
    public SentryLevel level;
    /**
     * A concurrent map, so setData() may be called from several threads; it rejects null keys and
     * values.
     */
    public Map data = new ConcurrentHashMap<>();
    /**
     * Null unless assigned; like data, it is copied by the copy constructor but left out of equals
     * and hashCode.
     */
    public Map unknown;

    /**
     * A null Date leaves both time fields null, so getTimestamp() later throws
     * IllegalStateException.
     */
    public Breadcrumb(Date timestamp) {
        this.timestamp = timestamp;
        timestampMs = null;
    }

    public final Date getTimestamp() {
        if (timestamp != null) {
            // A clone is returned so callers cannot change the stored Date.
            return (Date) timestamp.clone();
        }
        if (timestampMs == null) {
            throw new IllegalStateException("No timestamp set for breadcrumb");
        }
        // For example, timestampMs 0 resolves to the epoch, which serialize writes as
        // 1970-01-01T00:00:00.000Z.
        Date converted = new Date(timestampMs);
        // After this assignment, later reads take the clone path above and no new conversion
        // happens.
        timestamp = converted;
        return (Date) converted.clone();
    }

    public final void setData(Object value, String key) {
        data.put(key, value);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // data and unknown are not compared, so two breadcrumbs with different data are equal when
        // these fields match.
        if (obj != null && Breadcrumb.class == obj.getClass()) {
            Breadcrumb breadcrumb = (Breadcrumb) obj;
            // Timestamps are compared through getTimestamp(), so both sides are resolved first; level
            // is compared by identity.
            return getTimestamp().getTime() == breadcrumb.getTimestamp().getTime() && Objects.equals(this.message, breadcrumb.message) && Objects.equals(this.type, breadcrumb.type) && Objects.equals(this.category, breadcrumb.category) && Objects.equals(this.origin, breadcrumb.origin) && this.level == breadcrumb.level;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Date.hashCode derives from getTime(), so breadcrumbs that are equal under equals hash
        // alike; data and unknown are left out here too.
        return Arrays.hashCode(new Object[]{getTimestamp(), this.message, this.type, this.category, this.origin, this.level});
    }

    @Override
    public final void serialize(ObjectWriter writer, ILogger logger) {
        writer.beginObject();
        // A Date goes through ObjectWriter's Date branch, giving an ISO-8601 UTC string with
        // milliseconds.
        writer.name("timestamp").value(logger, getTimestamp());
        if (this.message != null) {
            writer.name("message").value(this.message);
        }
        if (this.type != null) {
            writer.name("type").value(this.type);
        }
        // data is always written, even when empty; null optional fields are left out.
        writer.name("data").value(logger, this.data);
        if (this.category != null) {
            writer.name("category").value(this.category);
        }
        if (this.origin != null) {
            writer.name("origin").value(this.origin);
        }
        if (this.level != null) {
            // SentryLevel writes itself in lower case, so for example WARNING becomes "warning".
            writer.name("level").value(logger, this.level);
        }
        if (this.unknown != null) {
            // Entries of unknown become extra top-level keys of the same object.
            for (String key : (Set<String>) this.unknown.keySet()) {
                writer.name(key).value(logger, this.unknown.get(key));
            }
        }
        writer.endObject();
    }

    public Breadcrumb(long timestampMillis) {
        this.timestampMs = Long.valueOf(timestampMillis);
        this.timestamp = null;
    }

    public Breadcrumb(Breadcrumb breadcrumb) {
        // The Date reference is shared, not cloned; getTimestamp() only ever hands out clones of
        // it.
        this.timestamp = breadcrumb.timestamp;
        this.timestampMs = breadcrumb.timestampMs;
        this.message = breadcrumb.message;
        this.type = breadcrumb.type;
        this.category = breadcrumb.category;
        this.origin = breadcrumb.origin;
        // The empty default map stays when the copy yields null.
        Map copied = collections.CollectionHelpers.concurrentCopy(breadcrumb.data);
        if (copied != null) {
            this.data = copied;
        }
        // Unlike data, unknown takes whatever the copy returns, null included.
        this.unknown = collections.CollectionHelpers.concurrentCopy(breadcrumb.unknown);
        this.level = breadcrumb.level;
    }

    public Breadcrumb() {
        // Goes through the milliseconds constructor, so no Date is built until getTimestamp()
        // runs.
        this(System.currentTimeMillis());
    }
}
