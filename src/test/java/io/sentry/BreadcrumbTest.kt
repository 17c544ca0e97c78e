/*
 * Checks how Breadcrumb keeps its timestamp, its data map and its copies, how it compares, and its
 * JSON form. json renders a breadcrumb through ObjectWriter into a string, so the serialize test
 * can compare exact text.
 */
package io.sentry

import java.io.StringWriter
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BreadcrumbTest {
    private fun json(x: Breadcrumb) = StringWriter().also { x.serialize(ObjectWriter(it), null) }.toString()

    @Test
    fun timestamps() {
        assertEquals(1700L, Breadcrumb(1700L).getTimestamp().time)
        val d = Breadcrumb(Date(5000))
        assertEquals(Date(5000), d.getTimestamp())
        // Each getTimestamp call is expected to return a new Date equal to the stored one, never
        // the same instance twice.
        assertNotSame(d.getTimestamp(), d.getTimestamp())
        val t0 = System.currentTimeMillis()
        assert(Breadcrumb().getTimestamp().time in t0..System.currentTimeMillis())
        assertEquals("No timestamp set for breadcrumb", assertThrows(IllegalStateException::class.java) { Breadcrumb(null as Date?).getTimestamp() }.message)
    }

    @Test
    fun dataAndCopy() {
        val src = Breadcrumb(1L).apply { setData(42, "n") }
        assertEquals(42, src.data["n"])
        assertThrows(NullPointerException::class.java) { src.setData(null, "k") }
        assertThrows(NullPointerException::class.java) { src.setData("v", null) }
        val cp = Breadcrumb(src)
        assertEquals(src, cp)
        src.setData("w", "k2")
        // The copy still has only n after the source gains k2, so the copy must own a separate
        // data map.
        assertEquals(setOf("n"), cp.data.keys)
    }

    @Test
    fun equality() {
        val p = Breadcrumb(1000L).apply { message = "m"; level = SentryLevel.ERROR }
        val q = Breadcrumb(Date(1000)).apply { message = "m"; level = SentryLevel.ERROR }
        // One built from 1000 ms and one from Date(1000) must be equal and hash alike; a different
        // level or category breaks equality.
        assertEquals(p.hashCode(), q.hashCode())
        assertEquals(p, q)
        q.level = SentryLevel.DEBUG
        assertNotEquals(p, q)
        q.level = SentryLevel.ERROR
        q.category = "other"
        assertNotEquals(p, q)
    }

    @Test
    fun serialize() {
        val x = Breadcrumb(0L).apply { message = "hi"; category = "ui.click"; level = SentryLevel.WARNING; setData(1, "n"); unknown = hashMapOf("extra" to "x") }
        assertEquals("""{"timestamp":"1970-01-01T00:00:00.000Z","message":"hi","data":{"n":1},"category":"ui.click","level":"warning","extra":"x"}""", json(x))
        // A breadcrumb with only a timestamp still writes an empty data object, while message,
        // category and level are left out.
        assertEquals("""{"timestamp":"1970-01-01T00:00:00.000Z","data":{}}""", json(Breadcrumb(0L)))
    }
}
