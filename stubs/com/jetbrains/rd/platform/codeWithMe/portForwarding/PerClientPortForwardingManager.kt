// Stand-in for the platform's per-client port forwarding: it keeps the ports forwarded for one client session.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import com.intellij.openapi.client.ClientAppSession

class PerClientPortForwardingManager {
  private val forwardedPorts = mutableListOf<ForwardedPort>()

  val ports: List<ForwardedPort>
    get() = forwardedPorts.toList()

  fun forwardPort(port: ForwardedPort) {
    forwardedPorts += port
  }

  companion object {
    fun getInstance(session: ClientAppSession): PerClientPortForwardingManager = session.getService(PerClientPortForwardingManager::class.java)
  }
}
