/*
 * Pins the bytes of Obor's custom serializers and checks that each round-trips. Each must also
 * reject another format's encoder and decoder with IllegalStateException. The unsigned serializers
 * are checked at every argument width, with the Negative forms writing the argument of major type
 * 1.
 */
package net.lorsarix.obor.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.modules.EmptySerializersModule
import net.lorsarix.obor.Obor
import net.lorsarix.obor.hex
import net.lorsarix.obor.unhex
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class SerializerTest {
    // Another format's encoder and decoder, which the serializers must refuse.
    private val foreignEncoder = object : AbstractEncoder() {
        override val serializersModule = EmptySerializersModule()
    }
    private val foreignDecoder = object : AbstractDecoder() {
        override val serializersModule = EmptySerializersModule()
        override fun decodeElementIndex(descriptor: SerialDescriptor) = CompositeDecoder.DECODE_DONE
    }

    /**
     * Encoding must give exactly hex, decoding hex must give value back, and both directions must
     * refuse the foreign codecs.
     */
    private fun <T> assertCbor(serializer: KSerializer<T>, value: T, hex: String) {
        assertEquals(hex, Obor.encodeToByteArray(serializer, value).hex())
        assertEquals(value, Obor.decodeFromByteArray(serializer, hex.unhex()))
        assertFailsWith<IllegalStateException> { serializer.serialize(foreignEncoder, value) }
        assertFailsWith<IllegalStateException> { serializer.deserialize(foreignDecoder) }
    }

    @Test
    fun unsignedIntegers() {
        // 255 needs one extra byte, 18 FF; the larger maximums need two, four and eight bytes.
        assertCbor(CborUnsignedSerializer.UByte, 255u, "18 FF")
        assertCbor(CborUnsignedSerializer.UShort, 500u, "19 01 F4")
        assertCbor(CborUnsignedSerializer.UInt, 0xFFFFFFFFu, "1A FF FF FF FF")
        assertCbor(CborUnsignedSerializer.ULong, ULong.MAX_VALUE, "1B FF FF FF FF FF FF FF FF")
        // Major type 1 with argument 9 gives 29, which is the CBOR integer -10.
        assertCbor(CborUnsignedSerializer.UByteNegative, 9u, "29")
        assertCbor(CborUnsignedSerializer.UShortNegative, 500u, "39 01 F4")
        // 0x10000 does not fit in two bytes, so the head widens to 3A.
        assertCbor(CborUnsignedSerializer.UIntNegative, 0x10000u, "3A 00 01 00 00")
        assertCbor(CborUnsignedSerializer.ULongNegative, ULong.MAX_VALUE, "3B FF FF FF FF FF FF FF FF")
    }

    @Test
    fun listOfStringsIsAnIndefiniteArray() {
        assertCbor(CborListStringSerializer, listOf("a", "b"), "9F 61 61 61 62 FF")
        // The decoder also accepts a definite array of 2, so both forms read back.
        assertEquals(listOf("a", "b"), Obor.decodeFromByteArray(CborListStringSerializer, "82 61 61 61 62".unhex()))
    }

    @Test
    fun byteStrings() {
        // 42 is a byte string of 2 bytes; assertContentEquals is needed because ByteArray equality
        // compares references.
        assertContentEquals(byteArrayOf(1, -1), Obor.decodeFromByteArray(CborByteArraySerializer, "42 01 FF".unhex()))
        assertEquals("42 01 FF", Obor.encodeToByteArray(CborByteArraySerializer, byteArrayOf(1, -1)).hex())
        assertFailsWith<IllegalStateException> { CborByteArraySerializer.serialize(foreignEncoder, byteArrayOf()) }
        assertFailsWith<IllegalStateException> { CborByteArraySerializer.deserialize(foreignDecoder) }
        val list = Obor.encodeToByteArray(CborListByteArraySerializer, listOf(byteArrayOf(7), byteArrayOf()))
        assertEquals("82 41 07 40", list.hex())
        // Mapping to hex compares contents, since ByteArray elements would compare by reference;
        // 41 07 is one byte and 40 is an empty string.
        assertEquals(listOf("07", ""), Obor.decodeFromByteArray(CborListByteArraySerializer, list).map { it.hex() })
    }
}
