/*
 * Decodes CBOR from a CborReader for kotlinx.serialization. Every read peeks the head byte and
 * checks its major type against a CborEncoder constant before consuming it, so a mismatch throws
 * SerializationException and leaves the byte unread. beginStructure reads an optional tag and the
 * array or map head, then returns a child decoder on the same reader that knows the item count.
 * The child's decodeElementIndex counts elements, reads property-name keys, or stops at a break.
 * All children share one read position, so they must be driven in the order the serializer calls
 * them.
 */
package net.lorsarix.obor.codec

import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule
import net.lorsarix.obor.annotations.CborTag
import net.lorsarix.obor.annotations.CborTuple
import net.lorsarix.obor.codec.CborEncoder.Companion.ARRAY
import net.lorsarix.obor.codec.CborEncoder.Companion.BREAK
import net.lorsarix.obor.codec.CborEncoder.Companion.BYTES
import net.lorsarix.obor.codec.CborEncoder.Companion.FALSE
import net.lorsarix.obor.codec.CborEncoder.Companion.FLOAT32
import net.lorsarix.obor.codec.CborEncoder.Companion.FLOAT64
import net.lorsarix.obor.codec.CborEncoder.Companion.MAP
import net.lorsarix.obor.codec.CborEncoder.Companion.NEGATIVE
import net.lorsarix.obor.codec.CborEncoder.Companion.NULL
import net.lorsarix.obor.codec.CborEncoder.Companion.TAG
import net.lorsarix.obor.codec.CborEncoder.Companion.TEXT
import net.lorsarix.obor.codec.CborEncoder.Companion.TRUE
import net.lorsarix.obor.codec.CborEncoder.Companion.UNSIGNED
import net.lorsarix.obor.io.CborReader

/**
 * Reads what [CborEncoder] writes from a [CborReader]. Each structure it begins gets a decoder of
 * its own, which holds the structure's [size] in items (-1 when it ends at a break), how many of
 * them it has read, and whether each element comes after its property name.
 */
public class CborDecoder private constructor(
    private val reader: CborReader,
    private val keys: Boolean,
    private val size: Long,
) : AbstractDecoder() {
    public constructor(reader: CborReader) : this(reader, false, 0)

    /**
     * Counts the indices handed out so far and is compared with size; in keyed maps it advances
     * once per key read.
     */
    private var index = 0

    override val serializersModule: SerializersModule = EmptySerializersModule()

    /**
     * Returns DONE once a definite structure has yielded size indices, or when an indefinite one
     * meets a break. Otherwise, for classes, it returns the position of the property the key
     * names, so keys may come in any order. Arrays and maps get 0, 1, 2 in sequence.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        if (size < 0) {
            // The break closes this structure, so it is consumed here and the parent never sees
            // it.
            if (reader.peek() == BREAK) return CompositeDecoder.DECODE_DONE.also { reader.consume() }
        } else if (index >= size) return CompositeDecoder.DECODE_DONE
        // A key that names no property makes getElementIndex return CompositeDecoder.UNKNOWN_NAME,
        // which the generated serializer rejects.
        return if (keys) descriptor.getElementIndex(decodeString()).also { index++ } else index++
    }

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        // A declared tag precedes the head, so it must be read first.
        decodeTag(descriptor)
        return when {
            // Lists and @CborTuple classes read an array head, and their child reads elements by
            // position with no keys.
            descriptor.kind == StructureKind.LIST || descriptor.annotations.any { it is CborTuple } ->
                CborDecoder(reader, false, head(ARRAY, "an array"))
            // A map of n pairs yields 2n indices, because key and value each take one; for
            // example, A2 gives a size of 4. An indefinite map keeps -1 so that a break ends it.
            descriptor.kind == StructureKind.MAP -> CborDecoder(reader, false, head(MAP, "a map").let { if (it < 0) it else it * 2 })
            else -> CborDecoder(reader, true, head(MAP, "a map"))
        }
    }

    /**
     * Inline classes may carry a CborTag too; the same decoder then reads the wrapped value.
     */
    override fun decodeInline(descriptor: SerialDescriptor): Decoder = apply { decodeTag(descriptor) }

    /**
     * Only the first CborTag annotation counts. A tag head on the input must carry exactly that
     * number even when the tag is optional: C1 before a class tagged 1 passes, C2 fails. A missing
     * tag passes only when required is false.
     */
    private fun decodeTag(descriptor: SerialDescriptor) {
        val tag = descriptor.annotations.filterIsInstance<CborTag>().firstOrNull() ?: return
        if (major(reader.peek()) == major(TAG)) {
            val found = head(TAG, "tag ${tag.tag}")
            if (found != tag.tag) throw SerializationException("Expected tag ${tag.tag} but found tag $found")
        } else if (tag.required) throw SerializationException("Expected tag ${tag.tag} but found ${found(reader.peek())}")
    }

    /**
     * Only peeks; when this returns false, decodeNull is called next and consumes the F6.
     */
    override fun decodeNotNullMark(): Boolean = reader.peek() != NULL
    override fun decodeNull(): Nothing? = null.also { simple(NULL, "null") }
    /**
     * Any byte other than TRUE must then be exactly FALSE, so an F6 here throws instead of reading
     * as false.
     */
    override fun decodeBoolean(): Boolean = (reader.peek() == TRUE).also { simple(if (it) TRUE else FALSE, "a boolean") }
    override fun decodeByte(): Byte = decodeLong().toByte()
    override fun decodeShort(): Short = decodeLong().toShort()
    override fun decodeInt(): Int = decodeLong().toInt()
    /**
     * A negative head with argument n gives -1 - n, so 0x21 reads as -2. Byte, Short and Int
     * narrow this Long.
     */
    override fun decodeLong(): Long =
        if (major(reader.peek()) == major(NEGATIVE)) -1 - head(NEGATIVE, "a negative integer") else head(UNSIGNED, "an integer")
    /**
     * Only the exact FA byte is accepted, so a double written with FB fails here.
     */
    override fun decodeFloat(): Float = simple(FLOAT32, "a float").let { Float.fromBits(reader.nextInt()) }
    override fun decodeDouble(): Double = simple(FLOAT64, "a double").let { Double.fromBits(reader.nextLong()) }
    override fun decodeChar(): Char = decodeString().single()
    /**
     * The argument is the UTF-8 byte count, not the character count: 62 C3 A9 reads as the single
     * character é.
     */
    override fun decodeString(): String = reader.readString(head(TEXT, "a text string").toInt())
    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = enumDescriptor.getElementIndex(decodeString())

    public fun decodeByteArray(): ByteArray = reader.read(head(BYTES, "a byte string").toInt())

    /**
     * These read the whole argument as unsigned. 1B FF…FF comes out of head as -1, and toULong
     * turns it back into ULong.MAX_VALUE.
     */
    public fun decodeUByte(): UByte = head(UNSIGNED, "an unsigned integer").toUByte()
    public fun decodeUShort(): UShort = head(UNSIGNED, "an unsigned integer").toUShort()
    public fun decodeUInt(): UInt = head(UNSIGNED, "an unsigned integer").toUInt()
    public fun decodeULong(): ULong = head(UNSIGNED, "an unsigned integer").toULong()

    /**
     * The negative forms return the argument of major type 1: the CBOR integer is -1 - value.
     */
    public fun decodeNegativeUByte(): UByte = head(NEGATIVE, "a negative integer").toUByte()
    public fun decodeNegativeUShort(): UShort = head(NEGATIVE, "a negative integer").toUShort()
    public fun decodeNegativeUInt(): UInt = head(NEGATIVE, "a negative integer").toUInt()
    public fun decodeNegativeULong(): ULong = head(NEGATIVE, "a negative integer").toULong()

    /**
     * Keeps the top three bits, so 0x39 and 0x20 both count as NEGATIVE.
     */
    private fun major(byte: Byte): Int = byte.toInt() and 0xE0

    private fun found(byte: Byte): String = "head 0x%02X".format(byte)

    /**
     * Consumes a head of [expected]'s major type and returns its argument, or -1 for an indefinite
     * length.
     */
    private fun head(expected: Byte, what: String): Long {
        val initial = reader.peek()
        // Peeking before consuming means a wrong major type throws with the byte still unread.
        if (major(initial) != major(expected)) throw SerializationException("Expected $what but found ${found(initial)}")
        reader.consume()
        // The low five bits choose the argument. Values 0–23 are the argument itself, 24–27 mean
        // 1, 2, 4 or 8 big-endian bytes follow, and 31 means indefinite length; 28–30 throw.
        // Example: 39 01 2B has info 25, so the argument is 0x012B = 299.
        return when (val info = initial.toInt() and 0x1F) {
            in 0..23 -> info.toLong()
            // The reader returns signed bytes, and the mask keeps 18 FF at 255 rather than -1.
            24 -> reader.nextByte().toLong() and 0xFF
            25 -> reader.nextShort().toLong() and 0xFFFF
            26 -> reader.nextInt().toLong() and 0xFFFFFFFFL
            // Not masked, so arguments of 2^63 and above come back as negative Longs.
            27 -> reader.nextLong()
            31 -> -1
            else -> throw SerializationException("Expected $what but found ${found(initial)}")
        }
    }

    private fun simple(expected: Byte, what: String) {
        val initial = reader.peek()
        // Compares the whole byte rather than the major type, since these simple values carry no
        // argument.
        if (initial != expected) throw SerializationException("Expected $what but found ${found(initial)}")
        reader.consume()
    }
}
