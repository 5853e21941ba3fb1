/*
 * Round-trips data classes through Obor and pins the exact bytes where the layout matters: a class
 * as a keyed map, a @CborTuple class as an array, and nullable, list, map and enum properties. It
 * also checks that a second CborWriter gives the same output. Malformed input must fail with
 * SerializationException.
 */
package net.lorsarix.obor.codec

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import net.lorsarix.obor.Obor
import net.lorsarix.obor.annotations.CborTuple
import net.lorsarix.obor.hex
import net.lorsarix.obor.io.CborWriter
import net.lorsarix.obor.io.specific.ExpandableByteArray
import net.lorsarix.obor.unhex
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class OborTest {
    @Serializable
    data class Point(val x: Int, val y: Int)

    @Serializable
    @CborTuple
    data class Tuple(val first: Short, val second: Char)

    enum class Color { RED, GREEN }

    @Serializable
    data class Everything(
        val text: String,
        val ratio: Double,
        val small: Float,
        val flag: Boolean,
        val missing: String?,
        val present: Byte?,
        val longs: List<Long>,
        val counts: Map<String, Int>,
        val color: Color,
        val tuple: Tuple,
    )

    @Test
    fun classIsAMapOfItsProperties() {
        val bytes = Obor.encodeToByteArray(Point(1, -2))
        /**
         * A2 is a map of 2 pairs, each key a 1-byte text head 61 followed by the name. 1 fits in
         * its head as 01, and -2 is NEGATIVE with argument 1, giving 21.
         */
        assertEquals("A2 61 78 01 61 79 21", bytes.hex())
        assertEquals(Point(1, -2), Obor.decodeFromByteArray<Point>(bytes))
    }

    @Test
    fun everyKindRoundTrips() {
        // The values cover each argument width: -100 takes one extra byte, -70000 four, and the
        // Long extremes eight. "héllo" is 6 UTF-8 bytes for 5 characters, and the null is written
        // as F6.
        val value = Everything(
            "héllo", -2.5, 1.5f, true, null, -100, listOf(0, Long.MIN_VALUE, Long.MAX_VALUE),
            mapOf("a" to 1, "b" to -70000), Color.GREEN, Tuple(-300, 'z'),
        )
        val bytes = Obor.encodeToByteArray(value)
        assertEquals(value, Obor.decodeFromByteArray<Everything>(bytes))
        // The tuple is the last value: an array of 2, -300 and "z".
        assertEquals("82 39 01 2B 61 7A", bytes.copyOfRange(bytes.size - 6, bytes.size).hex())
    }

    @Test
    fun encoderWritesTheSameThroughAnyCborWriter() {
        val bytes = ExpandableByteArray()
        // 100 and 1000 need 1- and 2-byte arguments, so both head widths are compared.
        CborEncoder(CborWriter.ByWriter(bytes)).encodeSerializableValue(Point.serializer(), Point(100, 1000))
        assertEquals(Obor.encodeToByteArray(Point(100, 1000)).hex(), bytes.toByteArray().hex())
    }

    @Test
    fun wrongInputFails() {
        // A text head where the Int of x is expected.
        assertFailsWith<SerializationException> { Obor.decodeFromByteArray<Point>("A2 61 78 61 31 61 79 21".unhex()) }
        // A key that names no property.
        assertFailsWith<SerializationException> { Obor.decodeFromByteArray<Point>("A2 61 7A 01 61 79 21".unhex()) }
        // An array where the class's map is expected.
        assertFailsWith<SerializationException> { Obor.decodeFromByteArray<Point>("82 01 21".unhex()) }
        // F6 is neither TRUE nor FALSE, so decodeBoolean's exact check throws.
        assertFailsWith<SerializationException> { Obor.decodeFromByteArray<Boolean>("F6".unhex()) }
        // A 32-bit float head where decodeDouble accepts only FB.
        assertFailsWith<SerializationException> { Obor.decodeFromByteArray<Double>("FA 3F C0 00 00".unhex()) }
    }
}
