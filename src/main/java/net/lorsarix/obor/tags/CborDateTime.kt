/*
 * Wraps a date/time string in an inline value class annotated with CBOR tag 0, marked required.
 */
package net.lorsarix.obor.tags

import kotlinx.serialization.Serializable
import net.lorsarix.obor.annotations.CborTag

/**
 * tag 0 RFC-3339 Date/Time string
 */
@CborTag(tag = 0, required = true)
@Serializable
@kotlin.jvm.JvmInline
public value class CborDateTime(val dateTime: String) {
    /**
     * Prints just the wrapped string, not the default value-class wrapper form.
     */
    override fun toString(): String = dateTime
}
