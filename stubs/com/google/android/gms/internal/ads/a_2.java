// Stand-in for the ads library's JSON helper: writes one map entry under a name.
package com.google.android.gms.internal.ads;

import io.sentry.ObjectWriter;
import io.sentry.ILogger;

import java.util.Map;

public final class a_2 {
    private a_2() {
    }

    public static void s(Map map, Object key, ObjectWriter writer, String name, ILogger logger) {
        writer.name(name).value(logger, map.get(key));
    }
}
