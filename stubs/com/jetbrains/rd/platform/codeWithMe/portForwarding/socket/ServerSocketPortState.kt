// Stand-in for the platform's state of a forwarded port's server socket.
package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

sealed class ServerSocketPortState {
  data class Assigned(val port: Int) : ServerSocketPortState()
  data class FailedToAssign(val reason: String) : ServerSocketPortState()
  data object NotAssigned : ServerSocketPortState()
}
