/*
 * Reads CBOR input from an in-memory byte array through one cursor, position, which every read,
 * skip and next method moves forward and which totalRead reports as the count of octets read. The
 * read, readString and skip methods check the requested range against the array size and throw
 * ReaderException instead of moving past the end. peek takes its byte through read, so the cursor
 * has already moved past that byte. Repeated peeks return the held byte until consume drops it.
 */
package net.lorsarix.obor.io.specific

import net.lorsarix.obor.io.CborReader
import net.lorsarix.obor.io.ReaderException

public class CborReaderByteArray(private val bytes: ByteArray) : CborReader {

    private var position: Int = 0
    override fun totalRead(): Long = position.toLong()
    /**
     * Holds the byte returned by peek; null means no byte is held, so the next peek reads a new
     * one.
     */
    private var peek: Byte? = null

    override fun read(): Byte {
        if (position >= bytes.size) {
            throw ReaderException("Cannot read beyond the end of the byte array. (Size: ${bytes.size}, Index: $position)")
        }
        return bytes[position++]
    }

    override fun read(count: Int): ByteArray {
        if (count == 0) return byteArrayOf()
        // Reading exactly up to the end is allowed: with size 4 and position 1, a count of 3
        // passes and copies indices 1 to 3.
        if (position + count > bytes.size) {
            throw ReaderException("Cannot read beyond the end of the byte array. (Size: ${bytes.size}, Range: ${position until position + count})")
        }
        return bytes.copyOfRange(position, position + count).also { position += count }
    }

    override fun readString(count: Int): String {
        if (count == 0) return ""
        if (position + count > bytes.size) {
            throw ReaderException("Cannot read beyond the end of the byte array. (Size: ${bytes.size}, Range: ${position until position + count})")
        }
        // The end index is exclusive and the bytes are decoded as UTF-8. The cursor moves by count
        // bytes, not by the length of the resulting string.
        return bytes.decodeToString(position, position + count).also { position += count }
    }

    override fun skip(count: Int) {
        if (position + count > bytes.size) {
            throw ReaderException("Cannot skip beyond the end of the byte array. (Size: ${bytes.size}, Range: ${position until position + count})")
        }
        position += count
    }

    override fun peek(): Byte {
        // The byte stays held even after later reads, until consume clears it.
        return peek ?: read().also { peek = it }
    }

    override fun consume() {
        peek = null
    }

    override fun nextByte(): Byte = read()
    /**
     * Each byte is masked with 0xFF before shifting so a negative byte does not sign-extend into
     * the higher bits; for example, bytes 0x01 0xFF give 0x01FF, which is 511.
     */
    override fun nextShort(): Short = ((bytes[position + 0].toInt() and 0xFF shl 8) or (bytes[position + 1].toInt() and 0xFF)).toShort().also { position += 2 }
    override fun nextInt(): Int = ((bytes[position + 0].toInt() and 0xFF shl 24) or (bytes[position + 1].toInt() and 0xFF shl 16) or (bytes[position + 2].toInt() and 0xFF shl 8) or (bytes[position + 3].toInt() and 0xFF)).also { position += 4 }
    override fun nextLong(): Long = ((bytes[position + 0].toLong() and 0xFFL shl 56) or
        (bytes[position + 1].toLong() and 0xFFL shl 48) or (bytes[position + 2].toLong() and 0xFFL shl 40) or (bytes[position + 3].toLong() and 0xFFL shl 32) or
        (bytes[position + 4].toLong() and 0xFFL shl 24) or (bytes[position + 5].toLong() and 0xFFL shl 16) or (bytes[position + 6].toLong() and 0xFFL shl 8) or
        (bytes[position + 7].toLong() and 0xFFL)).also { position += 8 }

}
