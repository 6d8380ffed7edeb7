// Stand-in for the platform's launcher: it makes the headless application and runs the starter registered for the command word.
package com.intellij.idea

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.util.application
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import java.util.ServiceLoader
import kotlin.system.exitProcess

fun main(args: Array<String>): Unit = runBlocking {
  application = Application(isHeadlessEnvironment = true)
  val arguments = args.toList()
  val starter = ServiceLoader.load(ApplicationStarter::class.java).firstOrNull { it.commandName == arguments.firstOrNull() }
                ?: error("No application starter for the command ${arguments.firstOrNull()}")
  starter.premain(arguments)
  // Runs such starters through processExternalCommandLine and exits; the platform uses that call
  // for an already running instance.
  if (starter.canProcessExternalCommandLine) {
    val result = starter.processExternalCommandLine(arguments, System.getProperty("user.dir"))
    result.message?.let { println(it) }
    exitProcess(result.returnCode)
  }
  starter.start(arguments)
  awaitCancellation()
}
