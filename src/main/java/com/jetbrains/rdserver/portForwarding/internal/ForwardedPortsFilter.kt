/*
 * Picks the forwarded ports whose target port equals the given number, split by direction. Reverse
 * forwards count as frontend ports and every other configuration (direct or URL exposure) as
 * backend. Both keep input order and duplicates, and no match gives an empty list.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration

object ForwardedPortsFilter {
  fun filterBackendForwardedPorts(ports: List<ForwardedPort>, port: Int): List<ForwardedPort> =
    ports.filter { it.configuration != PortConfiguration.ReverseForwarding && it.targetPortNumber == port }

  fun filterFrontendForwardedPorts(ports: List<ForwardedPort>, port: Int): List<ForwardedPort> =
    ports.filter { it.configuration == PortConfiguration.ReverseForwarding && it.targetPortNumber == port }
}
