/*
 * ObjectWriter writes compact JSON text to a Writer as calls arrive and buffers nothing itself.
 * Calls must follow JSON's shape: a name only inside an object, each name followed by one value,
 * and each container closed. The writer does not check this, so misuse yields invalid text. The
 * first deque holds one flag per open container, and afterName tells beforeValue that the next
 * value follows a colon. value(logger, Object) dispatches on the runtime type, recurses for maps,
 * collections and arrays, and lets JsonSerializable objects write themselves through this same
 * writer.
 */
package io.sentry;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** Streaming compact JSON writer; a stack of "first element" flags places the commas. */
public class ObjectWriter {
    private final Writer out;
    /**
     * Each open container pushes a one-element array so its flag can be flipped in place. At top
     * level the stack is empty and no commas are written.
     */
    private final Deque<boolean[]> first = new ArrayDeque<>();
    /**
     * Set by name() and cleared by the next beforeValue call, so the value after a colon gets no
     * comma.
     */
    private boolean afterName;

    public ObjectWriter(Writer out) {
        this.out = out;
    }

    public ObjectWriter beginObject() {
        return open('{');
    }

    public ObjectWriter endObject() {
        return close('}');
    }

    /**
     * For example, beginObject, name("a"), value("x"), name("b"), value("y"), endObject writes
     * {"a":"x","b":"y"}. The second name() finds its container's flag already false and writes the
     * comma before "b".
     */
    public ObjectWriter name(String name) {
        beforeValue();
        string(name);
        write(":");
        afterName = true;
        return this;
    }

    public ObjectWriter value(String value) {
        beforeValue();
        // A null String becomes the literal null, without quotes.
        if (value == null) {
            write("null");
        } else {
            string(value);
        }
        return this;
    }

    public ObjectWriter value(ILogger logger, Object value) {
        try {
            any(logger, value);
        } catch (RuntimeException e) {
            if (logger != null) {
                logger.log(SentryLevel.ERROR, "Failed serializing value of type " + value.getClass().getName(), e);
            }
            value(null);
        }
        return this;
    }

    private void any(ILogger logger, Object value) {
        if (value == null) {
            value(null);
        } else if (value instanceof String || value instanceof Character) {
            value(value.toString());
        } else if (value instanceof Number) {
            // The double only serves the NaN and infinity test; the text comes from toString. A
            // Long such as 9007199254740993 therefore keeps every digit, while Double.NaN becomes
            // null.
            double d = ((Number) value).doubleValue();
            raw(Double.isNaN(d) || Double.isInfinite(d) ? "null" : value.toString());
        } else if (value instanceof Boolean) {
            raw(value.toString());
        } else if (value instanceof Date) {
            value(isoDate((Date) value));
        } else if (value instanceof JsonSerializable) {
            ((JsonSerializable) value).serialize(this, logger);
        } else if (value instanceof Map) {
            beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys go through String.valueOf, so a null key becomes "null" and an Integer key
                // 1 becomes "1".
                name(String.valueOf(entry.getKey())).value(logger, entry.getValue());
            }
            endObject();
        } else if (value instanceof Collection) {
            open('[');
            for (Object item : (Collection<?>) value) {
                value(logger, item);
            }
            close(']');
        } else if (value.getClass().isArray()) {
            open('[');
            // Reflection reads primitive arrays too and boxes each element, so int[]{1, 2} writes
            // [1,2].
            for (int n = 0; n < Array.getLength(value); n++) {
                value(logger, Array.get(value, n));
            }
            close(']');
        } else if (value instanceof Enum) {
            // An enum that is JsonSerializable, such as SentryLevel, is caught by the earlier
            // branch, so only other enums reach name().
            value(((Enum<?>) value).name());
        } else {
            // Anything else is written as its quoted String.valueOf text.
            value(String.valueOf(value));
        }
    }

    /** The date as ISO-8601 in UTC with milliseconds, as timestamps are written. */
    public static String isoDate(Date date) {
        // A fresh formatter per call keeps callers on different threads from sharing one
        // SimpleDateFormat, which is not thread-safe. For example, the epoch formats as
        // 1970-01-01T00:00:00.000Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private void raw(String text) {
        beforeValue();
        write(text);
    }

    private ObjectWriter open(char bracket) {
        beforeValue();
        write(String.valueOf(bracket));
        first.push(new boolean[]{true});
        return this;
    }

    private ObjectWriter close(char bracket) {
        // Closing calls no beforeValue, so the bracket follows the last element with no comma, and
        // pop discards the container's flag.
        first.pop();
        write(String.valueOf(bracket));
        return this;
    }

    /** Writes the comma before a value, unless it follows a name or opens its container. */
    private void beforeValue() {
        if (afterName) {
            afterName = false;
        } else if (!first.isEmpty()) {
            if (!first.peek()[0]) {
                write(",");
            }
            first.peek()[0] = false;
        }
    }

    private void string(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            // Quote and backslash get a preceding backslash. Characters from 0x20 up, non-ASCII
            // included, pass through unchanged.
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                // Control characters become a six-character escape of backslash, the letter u and
                // four lowercase hex digits, so newline (0x0a) ends in 000a.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        write(sb.append('"').toString());
    }

    private void write(String text) {
        try {
            out.write(text);
        } catch (IOException e) {
            // IOException is wrapped as unchecked, so the public methods need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
