/*
 * Checks that each tag type is written after its tag head and reads back. It also checks the
 * CborTag rule on input: a tag that is present must match, and a missing one passes only when the
 * tag is not required.
 */
package net.lorsarix.obor.tags

import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import net.lorsarix.obor.Obor
import net.lorsarix.obor.annotations.CborTag
import net.lorsarix.obor.hex
import net.lorsarix.obor.unhex
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class TagsTest {
    @Serializable
    data class Tagged(
        val dateTime: CborDateTime,
        val bigFloat: CborBigFloat,
        val base64Url: CborBase64Url,
        val base64: CborBase64,
        val base16: CborBase16,
        val dataItem: CborDataItem,
    )

    /**
     * Tag 1 and not required, so input may start with C1 or go straight to the map.
     */
    @Serializable
    @CborTag(tag = 1, required = false)
    data class Optional(val seconds: Int)

    @Test
    fun tagTypesAreWrittenAfterTheirTag() {
        val value = Tagged(
            CborDateTime("2013-03-21T20:04:00Z"), CborBigFloat(-1, 3), CborBase64Url("_w".encodeToByteArray()),
            CborBase64("TWE".encodeToByteArray()), CborBase16(byteArrayOf(0x0A, -1)), CborDataItem(byteArrayOf(1)),
        )
        val bytes = Obor.encodeToByteArray(value)
        /**
         * C0 is tag 0, and 74 is a text head of 20 bytes, the length of the string.
         */
        assertEquals("C0 74 " + "2013-03-21T20:04:00Z".encodeToByteArray().hex(), Obor.encodeToByteArray(value.dateTime).hex())
        /**
         * Tag 5 (C5) over an array of 2, holding -1 as 20 and 3 as 03.
         */
        assertEquals("C5 82 20 03", Obor.encodeToByteArray(value.bigFloat).hex())
        assertEquals("D5 42 5F 77", Obor.encodeToByteArray(value.base64Url).hex())
        assertEquals("D6 43 54 57 45", Obor.encodeToByteArray(value.base64).hex())
        assertEquals("D7 42 0A FF", Obor.encodeToByteArray(value.base16).hex())
        /**
         * 24 is above 23, so the tag takes a one-byte argument, D8 18, followed by the byte string
         * 41 01.
         */
        assertEquals("D8 18 41 01", Obor.encodeToByteArray(value.dataItem).hex())

        /**
         * The whole Tagged value is decoded from its keyed map, with each property read after its
         * own tag.
         */
        val decoded = Obor.decodeFromByteArray<Tagged>(bytes)
        assertEquals(value.dateTime, decoded.dateTime)
        assertEquals(value.bigFloat, decoded.bigFloat)
        assertEquals("FF", decoded.base64Url.decodedValue.hex())
        assertEquals("Ma", decoded.base64.decodedValue().decodeToString())
        assertEquals("0aff", decoded.base16.decoded())
        assertEquals("01", decoded.dataItem.bytes.hex())
    }

    @Test
    fun tagIsChecked() {
        val text = "61 61"
        // Fails with no tag at all, so CborDateTime's tag is required.
        assertFailsWith<SerializationException> { Obor.decodeFromByteArray<CborDateTime>(text.unhex()) }
        // C1 fails because it differs from tag 0, which CborDateTime writes.
        assertFailsWith<SerializationException> { Obor.decodeFromByteArray<CborDateTime>("C1 $text".unhex()) }
        assertFailsWith<SerializationException> { Obor.decodeFromByteArray<CborBigFloat>("82 20 03".unhex()) }
        // Optional accepts C1 or no tag; C2 fails below because an optional tag must still match
        // when present.
        assertEquals(Optional(5), Obor.decodeFromByteArray<Optional>("C1 A1 67 73 65 63 6F 6E 64 73 05".unhex()))
        assertEquals(Optional(5), Obor.decodeFromByteArray<Optional>("A1 67 73 65 63 6F 6E 64 73 05".unhex()))
        assertFailsWith<SerializationException> { Obor.decodeFromByteArray<Optional>("C2 A1 67 73 65 63 6F 6E 64 73 05".unhex()) }
    }
}
