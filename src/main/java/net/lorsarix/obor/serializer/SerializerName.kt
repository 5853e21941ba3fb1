package net.lorsarix.obor.serializer

/**
 * The simple name of [T], after its enclosing class's simple name when it is nested, such as
 * "CborUnsignedSerializer.UByte".
 */
public inline fun <reified T : Any> serializerName(): String =
    listOfNotNull(T::class.java.enclosingClass?.kotlin, T::class).joinToString(".") { it.simpleName ?: "?" }
