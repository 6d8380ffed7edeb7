// Stand-in for the platform's common message bundle.
package com.intellij

object CommonBundle : DynamicBundle("messages.CommonBundle") {
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
