// Stand-in for the platform's paths: the config and home directories, each settable by a system property.
package com.intellij.openapi.application

import java.nio.file.Path

object PathManager {
  fun getConfigDir(): Path = Path.of(System.getProperty("idea.config.path") ?: "${System.getProperty("user.home")}/.config/unattended-host")

  fun getHomePath(): String = System.getProperty("idea.home.path") ?: System.getProperty("user.dir")
}
