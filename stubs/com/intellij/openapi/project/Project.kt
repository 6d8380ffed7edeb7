// Stand-in for the platform's project and its manager, which holds the default project.
package com.intellij.openapi.project

class Project(val name: String)

class ProjectManager {
  val defaultProject = Project("Default Project")
}
