/*
 * Runs the showDialog starter, found through ServiceLoader on a fresh headless application, and
 * checks its return code, message and printed output for a settings dialog, an action-backed
 * dialog and unknown or missing names.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.util.application
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.ServiceLoader

class ShowDialogStarterTest {
  private fun showDialog(vararg args: String): Pair<CliResult, String> {
    // Replaces the global application on every call so that no state carries over between cases.
    application = Application(isHeadlessEnvironment = true)
    val starter = ServiceLoader.load(ApplicationStarter::class.java).first { it.commandName == "showDialog" }
    val out = ByteArrayOutputStream()
    val stdout = System.out
    // Captures stdout with autoflush because the dialogs and actions print their text instead of
    // showing UI; the finally block restores it even when the starter throws.
    System.setOut(PrintStream(out, true))
    try {
      // The command word goes first because the starter reads the dialog name from index 1.
      return runBlocking { starter.processExternalCommandLine(listOf("showDialog", *args), null) } to out.toString().trim()
    }
    finally {
      System.setOut(stdout)
    }
  }

  @Test
  fun `settings opens the settings dialog with the configurable groups`() {
    val (result, output) = showDialog("settings")
    assertEquals(0, result.returnCode)
    assertEquals("Settings dialog for Default Project: Project Settings, IDE Settings", output)
  }

  @Test
  fun `about runs the platform's action`() {
    val (result, output) = showDialog("about")
    assertEquals(0, result.returnCode)
    assertEquals("About dialog", output)
  }

  @Test
  fun `an unknown or missing name shows an error and ends with 1`() {
    val (result, output) = showDialog("nosuch")
    assertEquals(1, result.returnCode)
    assertEquals("Unknown dialog: nosuch", result.message)
    assertEquals("Error: Unknown dialog: nosuch", output)
    // With no name at all the message reads "none", and the result is still an error.
    assertEquals("Unknown dialog: none", showDialog().first.message)
  }
}
