/*
 * Encodes CBOR headers directly into the backing array of an ExpandableByteArray, always choosing
 * the shortest form. Each writeMajor method tests whether the value fits the next smaller width
 * and passes it down, ending at writeMajor8, which packs 0 to 23 into the initial byte itself.
 * Larger values go to a writeHeader method, which writes the header and then the value in
 * big-endian order. Each writeHeader method calls ensureCapacity with its byte count before
 * indexing at size, and raises size only after every byte is written. Plain byte writes are
 * forwarded to the vector unchanged.
 */
package net.lorsarix.obor.io.specific

import net.lorsarix.obor.io.ByteWriter
import net.lorsarix.obor.io.CborWriter
import kotlin.experimental.and
import kotlin.experimental.or

public class CborWriterExpandableByteArray(private val vector: ExpandableByteArray) : CborWriter, ByteWriter {
    companion object {
        /**
         * Each mask keeps only the bits above the next smaller width, so a zero result means the
         * value fits that width. For example, 0x1_0000_0000 leaves a bit set under LONG_INT_MASK
         * and is written in nine bytes.
         */
        private const val SHORT_BYTE_MASK: Short = 0xFF.inv().toShort()
        private const val INT_SHORT_MASK: Int = 0xFFFF.inv()
        private const val LONG_INT_MASK: Long = 0x00_00_00_00_FF_FF_FF_FF.inv()
    }

    override fun writeMajor8(major: Byte, value: Byte) {
        // major is already shifted, so OR-ing combines it with the value: major 0x20 with value 5
        // gives 0x25. A Byte holding 200 is -56 and fails the range test, so it takes the two-byte
        // 0x18 form.
        if (value in 0..23) vector.write((major or value).toByte())
        else writeHeader8((major or 0x18).toByte(), value)
    }

    override fun writeHeader8(header: Byte, value: Byte) {
        vector.ensureCapacity(2)
        // Bytes go at the current size, which is the next free index in the array; capacity for
        // them was already ensured.
        vector.array[vector.size] = header
        vector.array[vector.size + 1] = value
        vector.size += 2
    }

    override fun writeMajor16(major: Byte, value: Short) {
        // For example, 0x00FF passes the mask and reaches writeMajor8 as -1, which is then written
        // as 0x18 0xFF. 0x0100 fails the mask and is written as 0x19 0x01 0x00.
        if ((value and SHORT_BYTE_MASK) == 0.toShort()) writeMajor8(major, value.toByte())
        else writeHeader16((major or 0x19).toByte(), value)
    }

    override fun writeHeader16(header: Byte, value: Short) {
        vector.ensureCapacity(3)
        vector.array[vector.size] = header
        into(value, vector.array, vector.size + 1)
        vector.size += 3
    }

    override fun writeMajor32(major: Byte, value: Int) {
        if ((value and INT_SHORT_MASK) == 0) writeMajor16(major, value.toShort())
        else writeHeader32((major or 0x1A).toByte(), value)
    }

    override fun writeHeader32(header: Byte, value: Int) {
        vector.ensureCapacity(5)
        vector.array[vector.size] = header
        into(value, vector.array, vector.size + 1)
        vector.size += 5
    }

    override fun writeMajor64(major: Byte, value: Long) {
        // A value up to 0xFFFFFFFF drops to the 32-bit path. Any value with its upper 32 bits set,
        // including a negative Long, takes the 0x1B form.
        if ((value and LONG_INT_MASK) == 0L) writeMajor32(major, value.toInt())
        else writeHeader64((major or 0x1B).toByte(), value)
    }

    override fun writeHeader64(header: Byte, value: Long) {
        vector.ensureCapacity(9)
        vector.array[vector.size] = header
        into(value, vector.array, vector.size + 1)
        vector.size += 9
    }

    /**
     * The high byte goes first, which gives big-endian order. The mask with 0xFF drops any sign
     * bits that shr carries down.
     */
    private inline fun into(value: Short, buffer: ByteArray, offset: Int) {
        buffer[0 + offset] = ((value.toInt() shr 8) and 0xFF).toByte()
        buffer[1 + offset] = ((value.toInt()) and 0xFF).toByte()
    }

    private inline fun into(value: Int, buffer: ByteArray, offset: Int) {
        buffer[0 + offset] = ((value shr 24) and 0xFF).toByte()
        buffer[1 + offset] = ((value shr 16) and 0xFF).toByte()
        buffer[2 + offset] = ((value shr 8) and 0xFF).toByte()
        buffer[3 + offset] = ((value) and 0xFF).toByte()
    }

    private inline fun into(value: Long, buffer: ByteArray, offset: Int) {
        buffer[0 + offset] = ((value shr 56) and 0xFF).toByte()
        buffer[1 + offset] = ((value shr 48) and 0xFF).toByte()
        buffer[2 + offset] = ((value shr 40) and 0xFF).toByte()
        buffer[3 + offset] = ((value shr 32) and 0xFF).toByte()
        buffer[4 + offset] = ((value shr 24) and 0xFF).toByte()
        buffer[5 + offset] = ((value shr 16) and 0xFF).toByte()
        buffer[6 + offset] = ((value shr 8) and 0xFF).toByte()
        buffer[7 + offset] = (value and 0xFF).toByte()
    }

    override fun write(byteArray: ByteArray) {
        vector.write(byteArray)
    }

    override fun write(value: Byte) {
        vector.write(value)
    }

    override fun write(array: ByteArray, offset: Int, count: Int) {
        vector.write(array, offset, count)
    }

    override fun totalWrite(): Long = vector.totalWrite()
}
