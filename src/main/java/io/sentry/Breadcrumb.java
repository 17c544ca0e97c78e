package io.sentry;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Holds the timestamp either as a Date or as epoch milliseconds; a() resolves the Date and caches
 * it.
 */
public final class Breadcrumb implements JsonSerializable {
    public Date b;
    public final Long a;
    public String c;
    public String d;
    public String f;
    public String B;
    public t1_2 C;
    /**
     * A concurrent map, so b() may be called from several threads; it rejects null keys and
     * values.
     */
    public Map e = new ConcurrentHashMap<>();
    public Map D;

    public Breadcrumb(Date timestamp) {
        this.b = timestamp;
        a = null;
    }

    public final Date a() {
        if (b != null) {
            // A clone is returned so callers cannot change the stored Date.
            return (Date) b.clone();
        }
        if (a == null) {
            throw new IllegalStateException("No timestamp set for breadcrumb");
        }
        Date converted = io.sentry.android.replay.util.h_2.w(a);
        b = converted;
        return (Date) converted.clone();
    }

    public final void b(Object value, String key) {
        e.put(key, value);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && Breadcrumb.class == obj.getClass()) {
            Breadcrumb breadcrumb = (Breadcrumb) obj;
            // Timestamps are compared through a(), so both sides are resolved first; C is compared
            // by identity.
            return a().getTime() == breadcrumb.a().getTime() && io.sentry.android.replay.util.h_2.r(this.c, breadcrumb.c) && io.sentry.android.replay.util.h_2.r(this.d, breadcrumb.d) && io.sentry.android.replay.util.h_2.r(this.f, breadcrumb.f) && io.sentry.android.replay.util.h_2.r(this.B, breadcrumb.B) && this.C == breadcrumb.C;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{a(), this.c, this.d, this.f, this.B, this.C});
    }

    @Override
    public final void serialize(ObjectWriter writer, ILogger logger) {
        writer.f();
        writer.v("timestamp").o(logger, a());
        if (this.c != null) {
            writer.v("message").h(this.c);
        }
        if (this.d != null) {
            writer.v("type").h(this.d);
        }
        // data is always written, even when empty; null optional fields are left out.
        writer.v("data").o(logger, this.e);
        if (this.f != null) {
            writer.v("category").h(this.f);
        }
        if (this.B != null) {
            writer.v("origin").h(this.B);
        }
        if (this.C != null) {
            writer.v("level").o(logger, this.C);
        }
        if (this.D != null) {
            // Entries of D become extra top-level keys of the same object.
            for (String key : (Set<String>) this.D.keySet()) {
                com.google.android.gms.internal.ads.a_2.s(this.D, key, writer, key, logger);
            }
        }
        writer.e();
    }

    public Breadcrumb(long timestampMillis) {
        this.a = Long.valueOf(timestampMillis);
        this.b = null;
    }

    public Breadcrumb(Breadcrumb breadcrumb) {
        this.b = breadcrumb.b;
        this.a = breadcrumb.a;
        this.c = breadcrumb.c;
        this.d = breadcrumb.d;
        this.f = breadcrumb.f;
        this.B = breadcrumb.B;
        // The empty default map stays when the copy yields null.
        Map copied = collections.CollectionHelpers.concurrentCopy(breadcrumb.e);
        if (copied != null) {
            this.e = copied;
        }
        this.D = collections.CollectionHelpers.concurrentCopy(breadcrumb.D);
        this.C = breadcrumb.C;
    }

    public Breadcrumb() {
        this(System.currentTimeMillis());
    }
}
