package net.lorsarix.obor.annotations

import kotlinx.serialization.SerialInfo

/**
 * The class is written after a tag head (major type 6) carrying [tag]. On reading, a head of
 * another tag fails, and so does a missing one when [required] is true.
 */
@SerialInfo
@Target(AnnotationTarget.CLASS)
public annotation class CborTag(val tag: Long, val required: Boolean)
