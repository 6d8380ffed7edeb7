package com.jetbrains.rdserver.unattendedHost

import com.intellij.util.application
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.PortSpec
import java.net.InetAddress
import java.net.ServerSocket

class UnattendedHostManager {
  var isUnattendedMode = false
  private var serverSocket: ServerSocket? = null

  fun initUnattendedMode(bindAddress: InetAddress?, port: PortSpec) {
    val portNumber = when (port) {
      is FixedPort -> port.port
    }
    // Backlog of 50. A null address binds to loopback, so only local clients can connect, and a
    // port already in use throws BindException.
    serverSocket = ServerSocket(portNumber, 50, bindAddress ?: InetAddress.getLoopbackAddress())
  }

  fun remoteDevDirectLink(): String? = serverSocket?.let { "tcp://${it.inetAddress.hostAddress}:${it.localPort}" }

  companion object {
    fun getInstance(): UnattendedHostManager = application.getService(UnattendedHostManager::class.java)

    /**
     * Accepts true or false in any case, or else any integer, where nonzero means true: "TRUE"
     * gives true, "0" gives false, and "yes" or null gives null.
     */
    fun toBooleanWithNumerics(value: String?): Boolean? = when (value?.lowercase()) {
      "true" -> true
      "false" -> false
      else -> value?.toIntOrNull()?.let { it != 0 }
    }

    /**
     * An unset or unparsable property counts as false.
     */
    val shouldTrustAllProjects: Boolean
      get() = toBooleanWithNumerics(System.getProperty("remote.dev.trust.all.projects")) ?: false
  }
}
