/*
 * Starts the host command by delegating to UnattendedStarterUtil: premain first, then start with
 * FixedPort(5990) and the arguments after the command word. The test shows that a -p option binds
 * the port it names.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationStarter
import com.jetbrains.rdserver.ports.FixedPort

class UnattendedHostStarter : ApplicationStarter {
  override val commandName = "host"

  override fun premain(args: List<String>) = UnattendedStarterUtil.premain()

  override suspend fun start(args: List<String>) = UnattendedStarterUtil.start(FixedPort(5990), args.drop(1))
}
