package net.lorsarix.obor.io

/**
 * A reader specific for Cbor objects: the bytes of [NativeArrayReader], text, a peeked head and
 * big-endian arguments.
 */
public interface CborReader : NativeArrayReader<Byte, ByteArray> {
    /**
     * Read [count] bytes and decode them as UTF-8 text.
     */
    @Throws(ReaderException::class)
    public fun readString(count: Int): String

    /**
     * @return The next byte, held so that later peeks return it again until [consume] is called.
     */
    @Throws(ReaderException::class)
    public fun peek(): Byte

    /**
     * Drop the byte held by [peek].
     */
    public fun consume()

    @Throws(ReaderException::class)
    public fun nextByte(): Byte

    /**
     * Read 2 bytes, most significant first.
     */
    public fun nextShort(): Short

    /**
     * Read 4 bytes, most significant first.
     */
    public fun nextInt(): Int

    /**
     * Read 8 bytes, most significant first.
     */
    public fun nextLong(): Long
}
