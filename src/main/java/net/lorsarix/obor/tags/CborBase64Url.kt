/*
 * Wraps a CBOR byte string marked with tag 21, serialized through CborByteArraySerializer, and
 * exposes those bytes decoded as URL-safe Base64.
 */
package net.lorsarix.obor.tags

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable
import net.lorsarix.obor.annotations.CborTag
import net.lorsarix.obor.serializer.CborByteArraySerializer

@CborTag(tag = 21, required = true)
@Serializable
@JvmInline
value class CborBase64Url(
    @Serializable(CborByteArraySerializer::class)
    val bytes: ByteArray,
) {
    /**
     * Padding is set to ABSENT, so decoding rejects input ending in '=' padding; the getter has no
     * backing field and decodes again on every access.
     */
    @OptIn(ExperimentalEncodingApi::class)
    inline val decodedValue get() = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT).decode(bytes)
}
