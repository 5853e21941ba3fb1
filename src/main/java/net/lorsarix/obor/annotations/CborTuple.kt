package net.lorsarix.obor.annotations

import kotlinx.serialization.SerialInfo

/**
 * The class is written as an array of its properties in declaration order, instead of a map.
 */
@SerialInfo
@Target(AnnotationTarget.CLASS)
public annotation class CborTuple
