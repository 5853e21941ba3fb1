package net.lorsarix.obor.io

import kotlin.experimental.and
import kotlin.experimental.or

/**
 * A writer specific for Cbor objects. It is optimized to not call functionnal functions.
 */
public interface CborWriter : ByteWriter {

    /**
     * @param major The major type to write, it must be between 0 and 7 (included and shl'ed by 5), since no check are done!
     * @param value The value to write
     */
    public fun writeMajor8(major: Byte, value: Byte)

    /**
     * @param header The pre-encoded byte to write (ex: 0b101_11000 for a uint8 value)
     * @param value The value to write
     */
    public fun writeHeader8(header: Byte, value: Byte)

    /**
     * @param major The major type to write, it must be between 0 and 7 (included and shl'ed by 5), since no check are done!
     * @param value The value to write
     */
    public fun writeMajor16(major: Byte, value: Short)

    /**
     * @param header The pre-encoded byte to write (ex: 0b101_11001 for a uint16 value)
     * @param value The value to write
     */
    public fun writeHeader16(header: Byte, value: Short)

    /**
     * @param major The major type to write, it must be between 0 and 7 (included and shl'ed by 5), since no check are done!
     * @param value The value to write
     */
    public fun writeMajor32(major: Byte, value: Int)

    /**
     * @param header The pre-encoded byte to write (ex: 0b101_11010 for a uint32 value)
     * @param value The value to write
     */
    public fun writeHeader32(header: Byte, value: Int)

    /**
     * @param major The major type to write, it must be between 0 and 7 (included and shl'ed by 5), since no check are done!
     * @param value The value to write
     */
    public fun writeMajor64(major: Byte, value: Long)

    /**
     * @param header The pre-encoded byte to write (ex: 0b101_11011 for a uint64 value)
     * @param value The value to write
     */
    public fun writeHeader64(header: Byte, value: Long)


    /**
     * A implementation of a default CBOR writer which delegates the writing of the basic [Byte]
     * It works for numbers. And do not prevent from exceeding bounds.
     *
     */
    public open class ByWriter(writer: ByteWriter) : CborWriter, ByteWriter by writer {

        companion object {
            /**
             * With the low byte cleared, a Short passes this mask only when it is 0..255 unsigned;
             * negative values always keep the 16-bit form.
             */
            private const val SHORT_BYTE_MASK: Short = 0xFF.inv().toShort()
            private const val INT_SHORT_MASK: Int = 0xFFFF.inv()
            /**
             * Any Long with one of its upper 32 bits set, including every negative Long, fails
             * this mask and takes the 8-byte form.
             */
            private const val LONG_INT_MASK: Long = 0x00_00_00_00_FF_FF_FF_FF.inv()
        }

        // Holds the header plus at most 8 value bytes, so each head goes out in one write call. It
        // is reused by every call, so concurrent writes on one instance would overwrite each
        // other's bytes.
        private val buffer = ByteArray(9)

        override fun writeMajor8(major: Byte, value: Byte) {
            // A Byte of 128..255 unsigned is negative here, so it fails this test and gets the
            // follow byte with additional info 24.
            if (value in 0..23) write((major or value).toByte())
            else writeHeader8((major or 0x18).toByte(), value)
        }

        override fun writeHeader8(header: Byte, value: Byte) {
            buffer[0] = header
            buffer[1] = value
            write(buffer, 0, 2)
        }

        override fun writeMajor16(major: Byte, value: Short) {
            // Example: 500 has high byte 0x01, so it is written as major or 0x19, then 0x01 0xF4.
            // 200 falls through to writeMajor8 and becomes major or 0x18, then 0xC8.
            if ((value and SHORT_BYTE_MASK) == 0.toShort()) writeMajor8(major, value.toByte())
            else writeHeader16((major or 0x19).toByte(), value)
        }

        override fun writeHeader16(header: Byte, value: Short) {
            buffer[0] = header
            into(value, buffer, 1)
            write(buffer, 0, 3)
        }

        // Each width hands off to the narrower one while its upper half is zero, so the shortest
        // head is produced. For example, 10 passed through writeMajor64 ends as the single byte
        // major or 10.
        override fun writeMajor32(major: Byte, value: Int) {
            if ((value and INT_SHORT_MASK) == 0) writeMajor16(major, value.toShort())
            else writeHeader32((major or 0x1A).toByte(), value)
        }

        override fun writeHeader32(header: Byte, value: Int) {
            buffer[0] = header
            into(value, buffer, 1)
            write(buffer, 0, 5)
        }

        override fun writeMajor64(major: Byte, value: Long) {
            if ((value and LONG_INT_MASK) == 0L) writeMajor32(major, value.toInt())
            else writeHeader64((major or 0x1B).toByte(), value)
        }

        override fun writeHeader64(header: Byte, value: Long) {
            buffer[0] = header
            into(value, buffer, 1)
            write(buffer, 0, 9)
        }

        // Big-endian, most significant byte first, as CBOR requires for multi-byte arguments.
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
    }
}
