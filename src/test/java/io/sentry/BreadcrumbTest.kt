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
        assertEquals(1700L, Breadcrumb(1700L).a().time)
        val d = Breadcrumb(Date(5000))
        assertEquals(Date(5000), d.a())
        assertNotSame(d.a(), d.a())
        val t0 = System.currentTimeMillis()
        assert(Breadcrumb().a().time in t0..System.currentTimeMillis())
        assertEquals("No timestamp set for breadcrumb", assertThrows(IllegalStateException::class.java) { Breadcrumb(null as Date?).a() }.message)
    }

    @Test
    fun dataAndCopy() {
        val src = Breadcrumb(1L).apply { b(42, "n") }
        assertEquals(42, src.e["n"])
        assertThrows(NullPointerException::class.java) { src.b(null, "k") }
        assertThrows(NullPointerException::class.java) { src.b("v", null) }
        val cp = Breadcrumb(src)
        assertEquals(src, cp)
        src.b("w", "k2")
        assertEquals(setOf("n"), cp.e.keys)
    }

    @Test
    fun equality() {
        val p = Breadcrumb(1000L).apply { c = "m"; C = t1_2.ERROR }
        val q = Breadcrumb(Date(1000)).apply { c = "m"; C = t1_2.ERROR }
        assertEquals(p.hashCode(), q.hashCode())
        assertEquals(p, q)
        q.C = t1_2.DEBUG
        assertNotEquals(p, q)
        q.C = t1_2.ERROR
        q.f = "other"
        assertNotEquals(p, q)
    }

    @Test
    fun serialize() {
        val x = Breadcrumb(0L).apply { c = "hi"; f = "ui.click"; C = t1_2.WARNING; b(1, "n"); D = hashMapOf("extra" to "x") }
        assertEquals("""{"timestamp":"1970-01-01T00:00:00.000Z","message":"hi","data":{"n":1},"category":"ui.click","level":"warning","extra":"x"}""", json(x))
        assertEquals("""{"timestamp":"1970-01-01T00:00:00.000Z","data":{}}""", json(Breadcrumb(0L)))
    }
}
