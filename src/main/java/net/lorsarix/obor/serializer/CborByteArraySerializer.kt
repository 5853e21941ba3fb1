/*
 * Serializes a ByteArray as a CBOR byte string by calling CborEncoder.encodeByteArray or
 * CborDecoder.decodeByteArray directly. Given any other encoder or decoder, it throws
 * IllegalStateException before reading or writing anything.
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

/**
 * Serializer for a [ByteArray] as a CBOR byte string (major type 2), usable only with this
 * library's CBOR codec.
 */
object CborByteArraySerializer : KSerializer<ByteArray> {
    /**
     * check throws IllegalStateException with a message naming this serializer and the class it
     * was given.
     */
    private fun checkDecoder(decoder: Decoder) {
        check(decoder is CborDecoder) { "${serializerName<CborByteArraySerializer>()} can only be used with Obor's library. Expected: ${CborDecoder::class} found ${decoder::class}" }
    }
    private fun checkEncoder(encoder: Encoder) {
        check(encoder is CborEncoder) { "${serializerName<CborByteArraySerializer>()} can only be used with Obor's library. Expected: ${CborEncoder::class} found ${encoder::class}" }
    }
    /**
     * A STRING primitive descriptor under the serializer's simple name; the bytes never pass
     * through decodeString.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serializerName<CborByteArraySerializer>(), PrimitiveKind.STRING)
    /**
     * apply runs the check and returns the same decoder, so the cast after it cannot fail.
     */
    override fun deserialize(decoder: Decoder): ByteArray = (decoder.apply(::checkDecoder) as CborDecoder).decodeByteArray()
    override fun serialize(encoder: Encoder, value: ByteArray) = (encoder.apply(::checkEncoder) as CborEncoder).encodeByteArray(value)
}
