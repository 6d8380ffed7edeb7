// Stand-in for the platform's logger, handed on to java.util.logging.
package com.intellij.openapi.diagnostic

class Logger private constructor(name: String) {
  private val logger = java.util.logging.Logger.getLogger(name)

  val isDebugEnabled: Boolean
    get() = logger.isLoggable(java.util.logging.Level.FINE)

  fun info(message: String) = logger.info(message)

  fun warn(message: String) = logger.warning(message)

  fun debug(message: String) = logger.fine(message)

  companion object {
    // This stub uses the bare class name, whereas the platform's getInstance prefixes it with #.
    fun getInstance(cls: Class<*>) = Logger(cls.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

inline fun Logger.debug(lazyMessage: () -> String) {
  if (isDebugEnabled) debug(lazyMessage())
}
