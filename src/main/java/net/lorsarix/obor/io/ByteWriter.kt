package net.lorsarix.obor.io

/**
 * A writer of bytes, one at a time, from a range of an array, or a whole array.
 */
public interface ByteWriter : NativeArrayWriter<Byte, ByteArray> {
    /**
     * Write every byte of [byteArray].
     */
    @Throws(WriterException::class)
    public fun write(byteArray: ByteArray)
}
