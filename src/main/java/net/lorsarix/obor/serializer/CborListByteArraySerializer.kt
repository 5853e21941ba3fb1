package net.lorsarix.obor.serializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer

/**
 * Serializer for a list of [ByteArray], each a CBOR byte string, in a CBOR array.
 */
object CborListByteArraySerializer : KSerializer<List<ByteArray>> by ListSerializer(CborByteArraySerializer)
