/*
 * Checks the byte layer. Two CborWriter implementations must emit the same shortest-form heads.
 * CborReaderByteArray must peek, read text and big-endian numbers, count the bytes it reads, and
 * throw ReaderException past the end.
 */
package net.lorsarix.obor.io

import net.lorsarix.obor.hex
import net.lorsarix.obor.io.specific.CborReaderByteArray
import net.lorsarix.obor.io.specific.CborWriterExpandableByteArray
import net.lorsarix.obor.io.specific.ExpandableByteArray
import net.lorsarix.obor.unhex
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class IoTest {
    /**
     * One round of writeHeads, 21 bytes. The 32-bit call with 200 still shrinks to 18 C8, while -2
     * as a 64-bit argument is read as unsigned and needs all eight bytes.
     */
    private val heads = "19 01 F4 18 C8 2A FA 3F C0 00 00 3B FF FF FF FF FF FF FF FE 17 "

    // Written twice, so the second round lands past the array's first capacity of 16 bytes.
    private fun writeHeads(writer: CborWriter) = repeat(2) {
        writer.writeMajor16(0x00, 500)
        writer.writeMajor32(0x00, 200)
        writer.writeMajor64(0x20, 10)
        writer.writeHeader32(0xFA.toByte(), 1.5f.toRawBits())
        writer.writeMajor64(0x20, -2)
        writer.writeMajor8(0x00, 23)
    }

    @Test
    fun byWriterWritesShortestHeads() {
        val bytes = ExpandableByteArray()
        writeHeads(CborWriter.ByWriter(bytes))
        // trim drops the trailing space that heads keeps for concatenation.
        assertEquals((heads + heads).trim(), bytes.toByteArray().hex())
    }

    @Test
    fun expandableWriterWritesHeadsAndRawBytes() {
        val bytes = ExpandableByteArray()
        val writer = CborWriterExpandableByteArray(bytes)
        writeHeads(writer)
        writer.write(byteArrayOf(1, 2, 3), 1, 2)
        writer.write(byteArrayOf(4))
        assertEquals(heads + heads + "02 03 04", bytes.toByteArray().hex())
        // Two rounds of 21 bytes plus 3 raw bytes make 45.
        assertEquals(45L, writer.totalWrite())
    }

    @Test
    fun readerReadsBytesTextAndBigEndianValues() {
        // Twenty bytes in all, and each call below consumes its share, so the calls must stay in
        // this order.
        val reader = CborReaderByteArray("19 01 F4 C3 A9 61 FF 00 00 00 2A 00 00 00 00 00 00 01 00 07".unhex())
        assertEquals(0x19.toByte(), reader.peek())
        assertEquals(0x19.toByte(), reader.peek())
        reader.consume()
        assertEquals(500.toShort(), reader.nextShort())
        assertEquals("é", reader.readString(2))
        assertEquals(0x61.toByte(), reader.read())
        reader.skip(1)
        assertEquals(42, reader.nextInt())
        assertEquals(256L, reader.nextLong())
        assertEquals("07", reader.read(1).hex())
        // The peeked byte counts once it is consumed, so the total reaches 20.
        assertEquals(20L, reader.totalRead())
        assertFailsWith<ReaderException> { reader.read() }
        assertFailsWith<ReaderException> { reader.read(1) }
        assertFailsWith<ReaderException> { reader.readString(1) }
        assertFailsWith<ReaderException> { reader.skip(1) }
    }
}
