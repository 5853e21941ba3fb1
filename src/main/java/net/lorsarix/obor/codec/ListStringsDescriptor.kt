package net.lorsarix.obor.codec

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * The descriptor of a list of strings, under [serialName].
 */
@OptIn(SealedSerializationApi::class)
public class ListStringsDescriptor(override val serialName: String) : SerialDescriptor by ListSerializer(String.serializer()).descriptor
