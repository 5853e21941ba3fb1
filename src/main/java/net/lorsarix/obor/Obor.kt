/*
 * Obor is the format's entry point, and each call builds its own buffer and codec, so no state
 * carries over between calls. Encoding runs a root CborEncoder into a fresh growable buffer
 * through a CborWriterExpandableByteArray, then copies out what was written. Decoding wraps the
 * input array in a CborReaderByteArray and runs a root CborDecoder over it.
 */
package net.lorsarix.obor

import kotlinx.serialization.BinaryFormat
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.EmptySerializersModule
import kotlinx.serialization.modules.SerializersModule
import net.lorsarix.obor.codec.CborDecoder
import net.lorsarix.obor.codec.CborEncoder
import net.lorsarix.obor.io.specific.CborReaderByteArray
import net.lorsarix.obor.io.specific.CborWriterExpandableByteArray
import net.lorsarix.obor.io.specific.ExpandableByteArray

/**
 * The CBOR format: `Obor.encodeToByteArray(value)` and `Obor.decodeFromByteArray<T>(bytes)`.
 */
public object Obor : BinaryFormat {
    /**
     * Empty, so no contextual or polymorphic serializers are registered; each codec also holds its
     * own empty module.
     */
    override val serializersModule: SerializersModule = EmptySerializersModule()

    /**
     * toByteArray trims the result to the bytes written and drops the buffer's unused capacity.
     */
    override fun <T> encodeToByteArray(serializer: SerializationStrategy<T>, value: T): ByteArray =
        ExpandableByteArray().also { CborEncoder(CborWriterExpandableByteArray(it)).encodeSerializableValue(serializer, value) }.toByteArray()

    override fun <T> decodeFromByteArray(deserializer: DeserializationStrategy<T>, bytes: ByteArray): T =
        CborDecoder(CborReaderByteArray(bytes)).decodeSerializableValue(deserializer)
}
