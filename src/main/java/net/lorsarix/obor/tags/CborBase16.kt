package net.lorsarix.obor.tags

import kotlinx.serialization.Serializable
import net.lorsarix.obor.annotations.CborTag
import net.lorsarix.obor.serializer.CborByteArraySerializer

/**
 * Tags instances of [ByteArray] to be Base16 encoded as string.
 */
@Serializable
@CborTag(tag = 23, required = true)
@JvmInline
value class CborBase16(
    @Serializable(with = CborByteArraySerializer::class) val bytes: ByteArray
) {
    /**
     * Lowercase hex, two characters per byte: bytes 0x0A and 0xFF give "0aff".
     */
    @OptIn(ExperimentalStdlibApi::class)
    fun decoded(): String = bytes.toHexString()
}
