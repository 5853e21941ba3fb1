package net.lorsarix.obor.io

/**
 * A writer that takes a primitive or an array when performing write operations.
 *
 * @param T A primitve or other
 * @param TArray An array to carry the value(s)
 */
public interface NativeArrayWriter<T, TArray> {
    /**
     * @return The total number of octets write by this output
     */
    public fun totalWrite(): Long

    /**
     * Write a [T] value.
     */
    @Throws(WriterException::class)
    public fun write(value: T)

    /**
     * Write [TArray] containing all your values.
     * @param array The array with the value(s)
     * @param offset The offset to start reading in the array
     * @param count The amout of [T] to write.
     */
    @Throws(WriterException::class)
    public fun write(array: TArray, offset: Int, count: Int)
}
