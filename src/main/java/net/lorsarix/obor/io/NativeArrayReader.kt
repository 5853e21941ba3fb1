package net.lorsarix.obor.io

/**
 * A reader that returns a primitive or an array when performing read operations.
 *
 * @param T A primitve or other
 * @param TArray An array to carry the value(s)
 */
public interface NativeArrayReader<T, TArray> {
    /**
     * @return The total number of octets read by this input
     */
    public fun totalRead(): Long

    /**
     * Read a [T].
     * @return A [T] value.
     */
    @Throws(ReaderException::class)
    public fun read(): T

    /**
     * Read [count] [T] objects.
     * @param count The number of _type_ to read.
     * @return A [TArray] containing each read values.
     */
    @Throws(ReaderException::class)
    public fun read(count: Int): TArray

    /**
     * Skips [count] [T] values.
     * @param count The number of _type_ to skip.
     */
    @Throws(ReaderException::class)
    public fun skip(count: Int)
}
