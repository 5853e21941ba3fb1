package net.lorsarix.obor.io

/**
 * Generic Reader Exception
 * Can be thrown in any reader implementation.
 */
public open class ReaderException(message: String? = null, throwable: Throwable? = null) : RuntimeException(message, throwable)
