// Stand-in for the platform's message bundle: a properties file on the class path, formatted with MessageFormat.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle

open class DynamicBundle(private val path: String) {
  /**
   * Looks up the plain resource bundle on every call, without the platform's language-plugin
   * bundles.
   */
  fun message(key: String, vararg params: Any): String = MessageFormat.format(ResourceBundle.getBundle(path).getString(key), *params)
}
