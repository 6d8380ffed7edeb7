/*
 * Reads the IDE home path at each call and checks that it is an existing directory. When it is
 * not, the code only logs a warning, so a missing path never stops the caller.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import java.nio.file.Files
import java.nio.file.Path

object CustomInstallPathHelper {
  private val logger: Logger = Logger.getInstance(CustomInstallPathHelper::class.java)

  fun checkPath() {
    val installPath = Path.of(PathManager.getHomePath())
    if (!Files.isDirectory(installPath)) {
      logger.warn("Install path is not an existing directory: $installPath")
    }
  }
}
