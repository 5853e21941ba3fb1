/*
 * Wraps raw bytes as required CBOR tag 22 and serializes them with CborByteArraySerializer, and
 * decodedValue reads them as Base64 text.
 */
package net.lorsarix.obor.tags

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.Serializable
import net.lorsarix.obor.annotations.CborTag
import net.lorsarix.obor.serializer.CborByteArraySerializer

/**
 * Tags instances of [ByteArray] to be Base64 encoded as string.
 */
@Serializable
@CborTag(tag = 22, required = true)
@JvmInline
value class CborBase64(
    @Serializable(with = CborByteArraySerializer::class) val bytes: ByteArray
) {
    /**
     * Padding may be present or absent, and bytes that are not valid Base64 make decode throw.
     */
    @OptIn(ExperimentalEncodingApi::class)
    fun decodedValue() = Base64.withPadding(Base64.PaddingOption.PRESENT_OPTIONAL).decode(bytes)
}
