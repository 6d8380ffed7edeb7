/*
 * Inclusive range of valid TCP port numbers, 1 through 65535, so 0 and 65536 fall outside it.
 */
package com.jetbrains.rdserver.portForwarding

object PortForwardingConfiguration {
  val validPortsRange = 1..65535
}
