/*
 * Keeps one shared tab state's list of rows in step with the ports held by the controller
 * session's forwarding manager, with one row per port, typed by its configuration. Each call first
 * prunes rows whose port is gone, then appends rows for new ports, and returns the tab state's
 * list itself rather than a copy.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.util.application
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingTabState
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData

object UnattendedHostRemoteControlHandler {
  /**
   * Created once for the object, so rows persist across calls, and even across a replaced
   * application until the next call prunes them.
   */
  private val tabState = PortForwardingTabState()

  fun getForwardedPortUiData(): ViewableList<ForwardedPortUiData> {
    val ports = PerClientPortForwardingManager.getInstance(getControllerSession(application)).ports
    // Pruning comes first and compares by ForwardedPort equality; for example, once the manager
    // holds no ports, every row is removed.
    tabState.allForwardedPorts.filter { it.forwardedPortProperty.value !in ports }.forEach { tabState.removeForwardedPort(it) }
    val shownPorts = tabState.allForwardedPorts.map { it.forwardedPortProperty.value }
    // Only ports that have no row yet get one, so repeated calls never duplicate rows; the tab
    // state decides where the new rows land.
    tabState.addForwardedPorts(ports.filter { it !in shownPorts }.map { createUiData(it) })
    return tabState.allForwardedPorts
  }

  /**
   * UrlExposure carries a URL and is matched by type, while the other two configurations are
   * matched by equality. Rows get Lifetime.Eternal, so nothing they subscribe to is ever
   * terminated.
   */
  private fun createUiData(port: ForwardedPort): ForwardedPortUiData = when (port.configuration) {
    is PortConfiguration.UrlExposure -> ForwardedExposedPortUiData(Lifetime.Eternal, port)
    PortConfiguration.ReverseForwarding -> ForwardedReversePortUiData(Lifetime.Eternal, port)
    PortConfiguration.DirectForwarding -> ForwardedDirectPortUiData(Lifetime.Eternal, port)
  }
}
