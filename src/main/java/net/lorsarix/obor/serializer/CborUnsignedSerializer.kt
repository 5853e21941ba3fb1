/*
 * Adapts Kotlin's unsigned integer types to kotlinx.serialization for Obor's CBOR codec through
 * eight singleton serializers: four plain and four Negative, one of each per width. Each one first
 * checks that it was handed the codec's own CborDecoder or CborEncoder. It then casts and passes
 * the value to the matching width-specific codec call, so no byte-level work happens here. The
 * Negative objects share value types and descriptor kinds with their plain counterparts and differ
 * only in calling the codec's negative-named encode and decode methods. Using any of them with
 * another format fails with an IllegalStateException at the first serialize or deserialize call.
 */
package net.lorsarix.obor.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import net.lorsarix.obor.codec.CborDecoder
import net.lorsarix.obor.codec.CborEncoder

@OptIn(ExperimentalUnsignedTypes::class)
sealed class CborUnsignedSerializer {
    /**
     * Inside this sealed class the bare name UByte resolves to this nested object. That is why the
     * value type is spelled kotlin.UByte and why serializerName<UByte>() receives the object
     * rather than the number type.
     */
    object UByte: CborUnsignedSerializer(), KSerializer<kotlin.UByte> {
        /**
         * check throws IllegalStateException with this message when the decoder belongs to another
         * format, such as a JSON decoder, before any read is attempted.
         */
        private fun checkDecoder(decoder: Decoder) {
            check(decoder is CborDecoder) { "${serializerName<UByte>()} can only be used with Obor's library. Expected: ${CborDecoder::class} found ${decoder::class}" }
        }
        private fun checkEncoder(encoder: Encoder) {
            check(encoder is CborEncoder) { "${serializerName<UByte>()} can only be used with Obor's library. Expected: ${CborEncoder::class} found ${encoder::class}" }
        }
        /**
         * PrimitiveKind has no unsigned entries, so this reports BYTE, the kind of the signed type
         * of the same width; the descriptor name comes from serializerName applied to this object.
         */
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serializerName<UByte>(), PrimitiveKind.BYTE)
        /**
         * apply runs the check and returns the same decoder, but the smart cast does not carry
         * past apply, so the explicit cast is still needed. A mismatched decoder therefore fails
         * in the check with the descriptive message rather than with a ClassCastException from the
         * cast.
         */
        override fun deserialize(decoder: Decoder): kotlin.UByte = (decoder.apply(::checkDecoder) as CborDecoder).decodeUByte()
        /**
         * Mirrors deserialize: it checks, casts and hands the value unchanged to encodeUByte.
         */
        override fun serialize(encoder: Encoder, value: kotlin.UByte) = (encoder.apply(::checkEncoder) as CborEncoder).encodeUByte(value)
    }
    /**
     * Same shape as UByte. Only the value type, its kind and the codec calls differ.
     */
    object UShort: CborUnsignedSerializer(), KSerializer<kotlin.UShort> {
        private fun checkDecoder(decoder: Decoder) {
            check(decoder is CborDecoder) { "${serializerName<UShort>()} can only be used with Obor's library. Expected: ${CborDecoder::class} found ${decoder::class}" }
        }
        private fun checkEncoder(encoder: Encoder) {
            check(encoder is CborEncoder) { "${serializerName<UShort>()} can only be used with Obor's library. Expected: ${CborEncoder::class} found ${encoder::class}" }
        }
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serializerName<UShort>(), PrimitiveKind.SHORT)
        /**
         * No widening or narrowing happens here; the value is returned from the codec's UShort
         * call exactly as the codec produces it.
         */
        override fun deserialize(decoder: Decoder): kotlin.UShort = (decoder.apply(::checkDecoder) as CborDecoder).decodeUShort()
        override fun serialize(encoder: Encoder, value: kotlin.UShort) = (encoder.apply(::checkEncoder) as CborEncoder).encodeUShort(value)
    }
    /**
     * Same pattern at 32 bits: INT kind, with decodeUInt and encodeUInt as the codec calls.
     */
    object UInt: CborUnsignedSerializer(), KSerializer<kotlin.UInt> {
        private fun checkDecoder(decoder: Decoder) {
            check(decoder is CborDecoder) { "${serializerName<UInt>()} can only be used with Obor's library. Expected: ${CborDecoder::class} found ${decoder::class}" }
        }
        private fun checkEncoder(encoder: Encoder) {
            check(encoder is CborEncoder) { "${serializerName<UInt>()} can only be used with Obor's library. Expected: ${CborEncoder::class} found ${encoder::class}" }
        }
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serializerName<UInt>(), PrimitiveKind.INT)
        override fun deserialize(decoder: Decoder): kotlin.UInt = (decoder.apply(::checkDecoder) as CborDecoder).decodeUInt()
        override fun serialize(encoder: Encoder, value: kotlin.UInt) = (encoder.apply(::checkEncoder) as CborEncoder).encodeUInt(value)
    }
    /**
     * Passes the ULong to encodeULong and returns it from decodeULong without converting it to a
     * signed Long in this code. Values above Long.MAX_VALUE therefore reach the codec as they are.
     */
    object ULong: CborUnsignedSerializer(), KSerializer<kotlin.ULong> {
        private fun checkDecoder(decoder: Decoder) {
            check(decoder is CborDecoder) { "${serializerName<ULong>()} can only be used with Obor's library. Expected: ${CborDecoder::class} found ${decoder::class}" }
        }
        private fun checkEncoder(encoder: Encoder) {
            check(encoder is CborEncoder) { "${serializerName<ULong>()} can only be used with Obor's library. Expected: ${CborEncoder::class} found ${encoder::class}" }
        }
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serializerName<ULong>(), PrimitiveKind.LONG)
        override fun deserialize(decoder: Decoder): kotlin.ULong = (decoder.apply(::checkDecoder) as CborDecoder).decodeULong()
        override fun serialize(encoder: Encoder, value: kotlin.ULong) = (encoder.apply(::checkEncoder) as CborEncoder).encodeULong(value)
    }


    /**
     * Uses the same value type and BYTE kind as UByte; only the codec calls differ. Choosing this
     * object or UByte for a property decides which codec method writes and reads the value.
     */
    object UByteNegative: CborUnsignedSerializer(), KSerializer<kotlin.UByte> {
        private fun checkDecoder(decoder: Decoder) {
            check(decoder is CborDecoder) { "${serializerName<UByteNegative>()} can only be used with Obor's library. Expected: ${CborDecoder::class} found ${decoder::class}" }
        }
        private fun checkEncoder(encoder: Encoder) {
            check(encoder is CborEncoder) { "${serializerName<UByteNegative>()} can only be used with Obor's library. Expected: ${CborEncoder::class} found ${encoder::class}" }
        }
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serializerName<UByteNegative>(), PrimitiveKind.BYTE)
        /**
         * Reads through decodeNegativeUByte, the decode-side partner of the encodeNegativeUByte
         * call below.
         */
        override fun deserialize(decoder: Decoder): kotlin.UByte = (decoder.apply(::checkDecoder) as CborDecoder).decodeNegativeUByte()
        override fun serialize(encoder: Encoder, value: kotlin.UByte) = (encoder.apply(::checkEncoder) as CborEncoder).encodeNegativeUByte(value)
    }
    object UShortNegative: CborUnsignedSerializer(), KSerializer<kotlin.UShort> {
        private fun checkDecoder(decoder: Decoder) {
            check(decoder is CborDecoder) { "${serializerName<UShortNegative>()} can only be used with Obor's library. Expected: ${CborDecoder::class} found ${decoder::class}" }
        }
        private fun checkEncoder(encoder: Encoder) {
            check(encoder is CborEncoder) { "${serializerName<UShortNegative>()} can only be used with Obor's library. Expected: ${CborEncoder::class} found ${encoder::class}" }
        }
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serializerName<UShortNegative>(), PrimitiveKind.SHORT)
        override fun deserialize(decoder: Decoder): kotlin.UShort = (decoder.apply(::checkDecoder) as CborDecoder).decodeNegativeUShort()
        override fun serialize(encoder: Encoder, value: kotlin.UShort) = (encoder.apply(::checkEncoder) as CborEncoder).encodeNegativeUShort(value)
    }
    /**
     * Same 32-bit shape as UInt, but with the negative-named codec calls.
     */
    object UIntNegative: CborUnsignedSerializer(), KSerializer<kotlin.UInt> {
        private fun checkDecoder(decoder: Decoder) {
            check(decoder is CborDecoder) { "${serializerName<UIntNegative>()} can only be used with Obor's library. Expected: ${CborDecoder::class} found ${decoder::class}" }
        }
        private fun checkEncoder(encoder: Encoder) {
            check(encoder is CborEncoder) { "${serializerName<UIntNegative>()} can only be used with Obor's library. Expected: ${CborEncoder::class} found ${encoder::class}" }
        }
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serializerName<UIntNegative>(), PrimitiveKind.INT)
        override fun deserialize(decoder: Decoder): kotlin.UInt = (decoder.apply(::checkDecoder) as CborDecoder).decodeNegativeUInt()
        override fun serialize(encoder: Encoder, value: kotlin.UInt) = (encoder.apply(::checkEncoder) as CborEncoder).encodeNegativeUInt(value)
    }
    /**
     * The 64-bit member of the negative group; like ULong, it hands the value to the codec without
     * conversion.
     */
    object ULongNegative: CborUnsignedSerializer(), KSerializer<kotlin.ULong> {
        private fun checkDecoder(decoder: Decoder) {
            check(decoder is CborDecoder) { "${serializerName<ULongNegative>()} can only be used with Obor's library. Expected: ${CborDecoder::class} found ${decoder::class}" }
        }
        private fun checkEncoder(encoder: Encoder) {
            check(encoder is CborEncoder) { "${serializerName<ULongNegative>()} can only be used with Obor's library. Expected: ${CborEncoder::class} found ${encoder::class}" }
        }
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serializerName<ULongNegative>(), PrimitiveKind.LONG)
        override fun deserialize(decoder: Decoder): kotlin.ULong = (decoder.apply(::checkDecoder) as CborDecoder).decodeNegativeULong()
        /**
         * As in every object here, the encoder is checked before the cast, so an encoder from
         * another format fails with this object's own name in the message.
         */
        override fun serialize(encoder: Encoder, value: kotlin.ULong) = (encoder.apply(::checkEncoder) as CborEncoder).encodeNegativeULong(value)
    }
}
