// Example standing in for the platform's side of the port-forwarding tab: it forwards ports through the stand-in and prints the rows made of them.
package com.intellij.idea

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.util.application
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.unattendedHost.UnattendedHostRemoteControlHandler
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns

fun main() {
  application = Application(isHeadlessEnvironment = true)
  val manager = PerClientPortForwardingManager.getInstance(application.getService(ClientSessionsManager::class.java).controllerSession)
  manager.forwardPort(ForwardedPort(8080, PortConfiguration.DirectForwarding, ForwardedPortPresentation(name = "web")))
  manager.forwardPort(ForwardedPort(5432, PortConfiguration.ReverseForwarding, ForwardedPortPresentation(name = "database")))
  manager.forwardPort(ForwardedPort(3000, PortConfiguration.UrlExposure("https://preview.example.test"), ForwardedPortPresentation(name = "preview")))

  val rows = UnattendedHostRemoteControlHandler.getForwardedPortUiData()
  val lines = rows.map { it.asLineInTable(Lifetime.Eternal, PortForwardingBackendControlCenterColumns.entries.toSet()) }
  rows.forEachIndexed { index, row -> println("${row.name}: ${lines[index]}") }

  val direct = rows[1]
  for (state in listOf(ServerSocketPortState.Assigned(50080), ServerSocketPortState.FailedToAssign("port taken"), ServerSocketPortState.NotAssigned)) {
    direct.updateStateDependentData(state)
    println("${direct.name} after $state: ${lines[1]}")
  }

  val validateRemotePort = direct.getRemotePortTextBoxValidator()
  for (text in listOf("", "abc", "70000", "8080", "8081")) {
    println("Remote port \"$text\": ${validateRemotePort(text)}")
  }
  println("Local port \"5432\": ${direct.getLocalPortTextBoxValidator()("5432")}")
}
