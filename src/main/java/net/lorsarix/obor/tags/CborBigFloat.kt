package net.lorsarix.obor.tags

import kotlinx.serialization.Serializable
import net.lorsarix.obor.annotations.CborTag
import net.lorsarix.obor.annotations.CborTuple

/**
 * Heterogeneous Tuple
 */
@CborTag(5, required = true)
@Serializable
@CborTuple
data class CborBigFloat(
    val exponent: Long, val mantissa: Long
)
