/*
 * Encodes kotlinx.serialization values as CBOR heads and payloads through a CborWriter. A class
 * becomes a map keyed by property name, or an array in declaration order under @CborTuple, with
 * the definite count descriptor.elementsCount. Lists and maps get a definite head, or an
 * indefinite one closed by a break when the size passed in is negative. beginStructure and
 * beginCollection write the head and return a child encoder on the same writer, whose
 * encodeElement writes each key just before its value. The companion's constants are the initial
 * bytes that CborDecoder checks against.
 */
package net.lorsarix.obor.codec

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.AbstractEncoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule
import net.lorsarix.obor.annotations.CborTag
import net.lorsarix.obor.annotations.CborTuple
import net.lorsarix.obor.io.CborWriter

/**
 * Writes values as CBOR through a [CborWriter]. Each structure it begins gets an encoder of its
 * own, which writes the property names as keys when [keys] is set, and closes with a break when
 * it was begun with an indefinite length.
 */
public class CborEncoder private constructor(
    private val writer: CborWriter,
    private val keys: Boolean,
    private val indefinite: Boolean,
) : AbstractEncoder() {
    public constructor(writer: CborWriter) : this(writer, false, false)

    override val serializersModule: SerializersModule = EmptySerializersModule()

    /**
     * Returning true writes every element, nulls and default values included, which keeps the pair
     * count equal to elementsCount.
     */
    override fun encodeElement(descriptor: SerialDescriptor, index: Int): Boolean {
        if (keys) encodeString(descriptor.getElementName(index))
        return true
    }

    override fun beginStructure(descriptor: SerialDescriptor): CompositeEncoder {
        encodeTag(descriptor)
        val tuple = descriptor.annotations.any { it is CborTuple }
        // The count comes from the descriptor, not from the values; Point's two properties give
        // A2.
        writer.writeMajor32(if (tuple) ARRAY else MAP, descriptor.elementsCount)
        return CborEncoder(writer, !tuple, false)
    }

    override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): CompositeEncoder {
        val major = if (descriptor.kind == StructureKind.MAP) MAP else ARRAY
        // A negative size writes the indefinite head, such as 9F for an array, and the child's
        // endStructure then adds the BREAK. For maps, collectionSize counts entries, which is the
        // CBOR pair count.
        if (collectionSize < 0) writer.write((major.toInt() or 0x1F).toByte())
        else writer.writeMajor32(major, collectionSize)
        return CborEncoder(writer, false, collectionSize < 0)
    }

    override fun endStructure(descriptor: SerialDescriptor) {
        // Only indefinite structures end with a break; definite ones end when their count runs
        // out.
        if (indefinite) writer.write(BREAK)
    }

    override fun encodeInline(descriptor: SerialDescriptor): Encoder = apply { encodeTag(descriptor) }

    private fun encodeTag(descriptor: SerialDescriptor) {
        // The tag head takes the shortest argument: tag 5 is C5, while tag 24 needs a byte of its
        // own, D8 18.
        descriptor.annotations.filterIsInstance<CborTag>().firstOrNull()?.let { writer.writeMajor64(TAG, it.tag) }
    }

    override fun encodeNull() = writer.write(NULL)
    override fun encodeBoolean(value: Boolean) = writer.write(if (value) TRUE else FALSE)
    override fun encodeByte(value: Byte) = encodeLong(value.toLong())
    override fun encodeShort(value: Short) = encodeLong(value.toLong())
    override fun encodeInt(value: Int) = encodeLong(value.toLong())
    override fun encodeLong(value: Long) {
        // Negative values store -1 - value, which cannot overflow: Long.MIN_VALUE maps to
        // Long.MAX_VALUE, and -300 maps to 299, giving 39 01 2B.
        if (value >= 0) writer.writeMajor64(UNSIGNED, value) else writer.writeMajor64(NEGATIVE, -1 - value)
    }
    /**
     * Floats always keep 32 bits after FA and doubles 64 bits after FB; neither is shortened.
     */
    override fun encodeFloat(value: Float) = writer.writeHeader32(FLOAT32, value.toRawBits())
    override fun encodeDouble(value: Double) = writer.writeHeader64(FLOAT64, value.toRawBits())
    override fun encodeChar(value: Char) = encodeString(value.toString())
    /**
     * The head carries the UTF-8 byte count: "héllo" is 6 bytes, so its head is 66.
     */
    override fun encodeString(value: String) = value.encodeToByteArray().let { bytes ->
        writer.writeMajor32(TEXT, bytes.size)
        writer.write(bytes)
    }
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) = encodeString(enumDescriptor.getElementName(index))

    public fun encodeByteArray(bytes: ByteArray) {
        writer.writeMajor32(BYTES, bytes.size)
        writer.write(bytes)
    }

    /**
     * The signed conversions keep the bit pattern, and the expected 18 FF for 255u shows it is
     * written back as unsigned.
     */
    public fun encodeUByte(value: UByte) = writer.writeMajor8(UNSIGNED, value.toByte())
    public fun encodeUShort(value: UShort) = writer.writeMajor16(UNSIGNED, value.toShort())
    public fun encodeUInt(value: UInt) = writer.writeMajor32(UNSIGNED, value.toInt())
    public fun encodeULong(value: ULong) = writer.writeMajor64(UNSIGNED, value.toLong())

    /**
     * The negative forms write the value as the argument of major type 1: the CBOR integer is
     * -1 - value.
     */
    public fun encodeNegativeUByte(value: UByte) = writer.writeMajor8(NEGATIVE, value.toByte())
    public fun encodeNegativeUShort(value: UShort) = writer.writeMajor16(NEGATIVE, value.toShort())
    public fun encodeNegativeUInt(value: UInt) = writer.writeMajor32(NEGATIVE, value.toInt())
    public fun encodeNegativeULong(value: ULong) = writer.writeMajor64(NEGATIVE, value.toLong())

    /**
     * Each constant is either a major type with argument 0 or a complete simple-value byte; ARRAY
     * or-ed with 2 gives the head 82.
     */
    internal companion object {
        const val UNSIGNED: Byte = 0x00
        const val NEGATIVE: Byte = 0x20
        const val BYTES: Byte = 0x40
        const val TEXT: Byte = 0x60
        const val ARRAY: Byte = 0x80.toByte()
        const val MAP: Byte = 0xA0.toByte()
        const val TAG: Byte = 0xC0.toByte()
        const val FALSE: Byte = 0xF4.toByte()
        const val TRUE: Byte = 0xF5.toByte()
        const val NULL: Byte = 0xF6.toByte()
        const val FLOAT32: Byte = 0xFA.toByte()
        const val FLOAT64: Byte = 0xFB.toByte()
        const val BREAK: Byte = 0xFF.toByte()
    }
}
