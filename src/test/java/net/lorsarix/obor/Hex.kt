/*
 * Test helpers that turn bytes into space-separated uppercase hex pairs, with -1 as FF, and back.
 */
package net.lorsarix.obor

fun ByteArray.hex(): String = joinToString(" ") { "%02X".format(it) }

fun String.unhex(): ByteArray = split(" ").map { it.toInt(16).toByte() }.toByteArray()
