/*
 * Status of a forwarded port: success, pending, or an error with its reason. Pending also supplies
 * the information icon and the tooltip text, built from the bundle key with the target port
 * number, or "?" without a port; port 8080 gives "Waiting for port 8080 to be forwarded".
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.icons.AllIcons
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rdserver.SplitBackendBundle
import javax.swing.Icon

sealed class PortForwardingStatus {
  object Success : PortForwardingStatus()

  object Pending : PortForwardingStatus() {
    val defaultIcon: Icon = AllIcons.General.Information

    fun getMessage(forwardedPort: ForwardedPort?): String =
      SplitBackendBundle.message("tooltip.port.pending", forwardedPort?.targetPortNumber?.toString() ?: "?")
  }

  data class Error(val reason: String) : PortForwardingStatus()
}
