package net.lorsarix.obor.io.specific

import net.lorsarix.obor.io.ByteWriter

/**
 * A byte buffer that grows as it is written. Only the first [size] bytes of [array] are written.
 */
public class ExpandableByteArray : ByteWriter {
    public var array: ByteArray = ByteArray(16)
        private set
    public var size: Int = 0

    /**
     * Make room for [count] more bytes past [size], at least doubling the array when it grows.
     */
    public fun ensureCapacity(count: Int) {
        if (size + count > array.size) array = array.copyOf(maxOf(array.size * 2, size + count))
    }

    override fun write(value: Byte) {
        ensureCapacity(1)
        array[size++] = value
    }

    override fun write(array: ByteArray, offset: Int, count: Int) {
        ensureCapacity(count)
        array.copyInto(this.array, size, offset, offset + count)
        size += count
    }

    override fun write(byteArray: ByteArray) {
        write(byteArray, 0, byteArray.size)
    }

    override fun totalWrite(): Long = size.toLong()

    /**
     * @return A copy of the bytes written so far.
     */
    public fun toByteArray(): ByteArray = array.copyOf(size)
}
