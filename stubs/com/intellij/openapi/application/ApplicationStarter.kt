// Stand-in for the platform's application starter, which the launcher finds by its command word.
package com.intellij.openapi.application

import com.intellij.ide.CliResult

interface ApplicationStarter {
  val commandName: String

  val canProcessExternalCommandLine: Boolean
    get() = false

  fun premain(args: List<String>) {}

  suspend fun start(args: List<String>) {}

  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult = CliResult(1, null)
}
