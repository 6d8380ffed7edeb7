// Stand-in for the platform's plugin manager settings page.
package com.intellij.ide.plugins

import com.intellij.openapi.options.Configurable

class PluginManagerConfigurable : Configurable {
  override val displayName = "Plugins"

  /**
   * Only prints, where the platform's page releases its UI.
   */
  override fun disposeUIResources() {
    println("Disposed: $displayName")
  }
}
