/*
 * Drives the host starter through premain and then start on a fresh headless application per test,
 * capturing stdout. It checks the join link and the listening socket, the saved restart arguments,
 * the unattended flag and the system properties set, UI mode selection in premain, argument
 * stripping, and failures on bad ports.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.ui.ExperimentalUI
import com.intellij.util.Restarter
import com.intellij.util.application
import kotlinx.coroutines.runBlocking
import org.apache.commons.cli.MissingArgumentException
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.BindException
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.nio.file.Path
import java.util.ServiceLoader

class UnattendedHostStarterTest {
  /**
   * Picked by command word through ServiceLoader, as the launcher does.
   */
  private val starter = ServiceLoader.load(ApplicationStarter::class.java).first { it.commandName == "host" }

  @BeforeEach
  fun newApplication() {
    application = Application(isHeadlessEnvironment = true)
  }

  /**
   * Binds port 0 so the system picks a free port, then closes the socket and returns that number.
   */
  private fun freePort() = ServerSocket(0).use { it.localPort }

  private fun runHost(vararg args: String): String {
    val out = ByteArrayOutputStream()
    val stdout = System.out
    System.setOut(PrintStream(out, true))
    try {
      // premain comes before start, the same order the launcher uses.
      starter.premain(args.toList())
      runBlocking { starter.start(args.toList()) }
    }
    finally {
      System.setOut(stdout)
    }
    return out.toString()
  }

  @Test
  fun `host listens on the given address and port and prints its join link`() {
    val port = freePort().toString()
    // Set before the host starts so that it turns on ide.trust.all.projects; the finally block
    // clears it so later tests start without it.
    System.setProperty("remote.dev.trust.all.projects", "true")
    try {
      val output = runHost("host", "-l", "127.0.0.1", "-p", port)

      assertTrue(output.contains("Join link: tcp://127.0.0.1:$port"), output)
      // Connecting proves the socket is listening on that address and port.
      Socket("127.0.0.1", port.toInt()).close()
      // Restarter keeps the full argument list, command word included.
      assertEquals(listOf("host", "-l", "127.0.0.1", "-p", port), Restarter.mainAppArgs)
      assertTrue(UnattendedHostManager.getInstance().isUnattendedMode)
      assertEquals("true", System.getProperty("ide.trust.all.projects"))
      assertEquals("false", System.getProperty("ide.first.start.wizard.enabled"))
      assertEquals("false", System.getProperty("ide.consent.dialogs.enabled"))
    }
    finally {
      System.clearProperty("remote.dev.trust.all.projects")
    }
  }

  @Test
  fun `premain takes the UI mode from the stored setting, else from a fresh installation`(@TempDir configDir: Path) {
    System.setProperty("idea.config.path", configDir.toString())
    try {
      // Both word and numeric settings are covered, with "TRUE" checking that case is ignored.
      for ((stored, newUi) in listOf("0" to false, "TRUE" to true, "false" to false, "1" to true)) {
        System.setProperty("remote.dev.new.ui.enabled", stored)
        UnattendedStarterUtil.premain()
        assertEquals(newUi, ExperimentalUI.isNewUI(), stored)
      }
      // Leaves the new UI off, then clears the setting so that the next premain must decide from
      // the config directory alone.
      System.setProperty("remote.dev.new.ui.enabled", "0")
      UnattendedStarterUtil.premain()
      System.clearProperty("remote.dev.new.ui.enabled")
      // An existing options directory marks an earlier installation, which keeps the UI off; once
      // it is deleted, the installation counts as fresh and premain turns the new UI on.
      Files.createDirectory(configDir.resolve("options"))
      UnattendedStarterUtil.premain()
      assertEquals(false, ExperimentalUI.isNewUI())

      Files.delete(configDir.resolve("options"))
      UnattendedStarterUtil.premain()
      assertEquals(true, ExperimentalUI.isNewUI())
    }
    finally {
      System.clearProperty("remote.dev.new.ui.enabled")
      System.clearProperty("idea.config.path")
    }
  }

  @Test
  fun `stripRemoteDevArguments keeps the arguments after the host options`() {
    assertArrayEquals(arrayOf("project", "-x"),
                      UnattendedStarterUtil.stripRemoteDevArguments(listOf("-l", "0.0.0.0", "--port", "1", "project", "-x")))
  }

  @Test
  fun `host fails on a port in use, a port that is not a number and a missing port`() {
    val port = freePort().toString()
    // This host keeps the port bound, so after a fresh application the second bind on the same
    // port throws BindException.
    runHost("host", "-p", port)
    newApplication()
    assertThrows(BindException::class.java) { runHost("host", "-p", port) }
    // A non-numeric port throws NumberFormatException, and -p with no value makes the command-line
    // parser throw MissingArgumentException.
    assertThrows(NumberFormatException::class.java) { runHost("host", "-p", "abc") }
    assertThrows(MissingArgumentException::class.java) { runHost("host", "-p") }
  }
}
