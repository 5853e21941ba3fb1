package net.lorsarix.obor.tags

import kotlinx.serialization.Serializable
import net.lorsarix.obor.annotations.CborTag
import net.lorsarix.obor.serializer.CborByteArraySerializer

/**
 * tag 24 (encoded CBOR data item)
 */
@CborTag(tag = 24, required = true)
@Serializable
@kotlin.jvm.JvmInline
public value class CborDataItem(
    @Serializable(with = CborByteArraySerializer::class)
    val bytes: ByteArray,
)
