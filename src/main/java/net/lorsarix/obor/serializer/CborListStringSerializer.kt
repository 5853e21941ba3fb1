/*
 * Serializes a list of strings only through Obor's own CBOR encoder and decoder, and throws an
 * error for any other format. Decoding opens a structure with the shared descriptor, reads element
 * indices until the decoder reports DECODE_DONE, and appends each decoded string. Encoding opens a
 * collection and writes each string at its own index. Both paths call endStructure after their
 * loop, so the structure opened at the start is closed.
 */
package net.lorsarix.obor.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import net.lorsarix.obor.codec.CborDecoder
import net.lorsarix.obor.codec.CborEncoder
import net.lorsarix.obor.codec.ListStringsDescriptor

object CborListStringSerializer: KSerializer<List<String>> {
    override val descriptor: SerialDescriptor = ListStringsDescriptor(serializerName<CborListStringSerializer>())

    override fun deserialize(decoder: Decoder): List<String> {
        if (decoder !is CborDecoder) {
            error("${serializerName<CborListStringSerializer>()} can only be used with Obor's library. Expected: ${CborDecoder::class} found ${decoder::class}")
        }
        return mutableListOf<String>().also { list ->
            decoder.beginStructure(descriptor).apply {
                when (this) {
                    is CborDecoder -> {
                        while (true) {
                            // The index picks the element descriptor passed to
                            // decodeStringElement, and the loop stops only on DECODE_DONE, so an
                            // empty array gives an empty list.
                            val index = decodeElementIndex(CborListStringSerializer.descriptor)
                            if (index == CompositeDecoder.DECODE_DONE) break
                            list += decodeStringElement(CborListStringSerializer.descriptor.getElementDescriptor(index), index)
                        }
                    }
                    else -> {
                        TODO("Unreachable code reached.")
                    }
                }
                endStructure(descriptor)
            }
        }
    }

    override fun serialize(encoder: Encoder, value: List<String>) {
        if (encoder !is CborEncoder) {
            error("${serializerName<CborListStringSerializer>()} can only be used with Obor's library. Expected: ${CborEncoder::class} found ${encoder::class}")
        }
        // The size argument is -1 rather than value.size, and each string's element descriptor is
        // looked up by its index.
        encoder.beginCollection(descriptor, -1).apply {
            when (this) {
                is CborEncoder -> {
                    value.forEachIndexed { index, string ->
                        encodeStringElement(CborListStringSerializer.descriptor.getElementDescriptor(index), index, string)
                    }
                }

                else -> TODO("Unreachable code reached.")
            }
            // Runs after every string is written and closes the collection that beginCollection
            // opened.
            endStructure(descriptor)
        }
    }
}
