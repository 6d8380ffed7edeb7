// Stand-in for the platform's settings dialogs and the configurable groups they show.
package com.intellij.ide.actions

import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project

object ShowSettingsUtilImpl : ShowSettingsUtil() {
  /**
   * Returns fixed named groups and ignores the project, unlike the platform, which collects
   * registered configurables.
   */
  fun getConfigurableGroups(project: Project, withIdeSettings: Boolean): Array<ConfigurableGroup> =
    listOfNotNull(ConfigurableGroup("Project Settings"), if (withIdeSettings) ConfigurableGroup("IDE Settings") else null).toTypedArray()
}
