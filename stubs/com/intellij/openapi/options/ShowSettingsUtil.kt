// Stand-in for the platform's settings dialogs: headless, they print the page or the groups they would open.
package com.intellij.openapi.options

import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.openapi.project.Project

interface Configurable {
  val displayName: String
  fun disposeUIResources()
}

class ConfigurableGroup(val displayName: String)

abstract class ShowSettingsUtil {
  fun editConfigurable(project: Project, configurable: Configurable) {
    println("Settings page for ${project.name}: ${configurable.displayName}")
  }

  fun showSettingsDialog(project: Project, vararg groups: ConfigurableGroup) {
    println("Settings dialog for ${project.name}: ${groups.joinToString { it.displayName }}")
  }

  companion object {
    fun getInstance(): ShowSettingsUtil = ShowSettingsUtilImpl
  }
}
