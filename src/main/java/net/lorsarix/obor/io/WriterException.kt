package net.lorsarix.obor.io

/**
 * Generic Writer Exception
 * Can be thrown in any writer implementation.
 */
public open class WriterException(message: String? = null, throwable: Throwable? = null) : Exception(message, throwable)
