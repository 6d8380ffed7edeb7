/*
 * Serves the showDialog command line. The word after the command names the dialog, or is null when
 * none follows; it is handed with this starter to ShowDialogStarterProcessExternalCommandLine2,
 * whose CliResult is returned unchanged.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.application.ApplicationStarter

class ShowDialogStarter : ApplicationStarter {
  override val commandName = "showDialog"

  override val canProcessExternalCommandLine = true

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    ShowDialogStarterProcessExternalCommandLine2(args.getOrNull(1), this).process()

  fun invokeAction(actionId: String) {
    // An id with no registered action throws NullPointerException here.
    ActionManager.getInstance().getAction(actionId)!!.actionPerformed()
  }
}
