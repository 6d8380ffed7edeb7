/*
 * Before each test, a fresh headless application gets a direct, a reverse and a URL-exposure port
 * through the controller session's manager. The tests then check the rows the handler builds:
 * their kinds and order, the tab state's add and remove, rendered columns, reactions to
 * server-socket states, property binding, read-only rendering and the port validators.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.util.application
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.unattendedHost.UnattendedHostRemoteControlHandler
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns.ARROW_TEXT
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns.NAME
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns.STATUS
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingTabState
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedDirectPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedExposedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedReversePortUiData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class PortForwardingTest {
  /**
   * One fixture per PortConfiguration; only the direct one has a presentation name, so its NAME
   * column shows "web".
   */
  private val direct = ForwardedPort(8080, PortConfiguration.DirectForwarding, ForwardedPortPresentation(name = "web"))
  private val reverse = ForwardedPort(5432, PortConfiguration.ReverseForwarding)
  private val exposed = ForwardedPort(3000, PortConfiguration.UrlExposure("https://preview.test"))
  /**
   * Every column, used to render full lines whose indices run in enum order: STATUS at 0 through
   * NAME at 6.
   */
  private val allColumns = PortForwardingBackendControlCenterColumns.entries.toSet()

  @BeforeEach
  fun forwardPorts() {
    application = Application(isHeadlessEnvironment = true)
    // The same route to the manager that the handler takes through getControllerSession.
    val manager = PerClientPortForwardingManager.getInstance(application.getService(ClientSessionsManager::class.java).controllerSession)
    listOf(direct, reverse, exposed).forEach { manager.forwardPort(it) }
  }

  /**
   * Goes through the handler on every lookup; rows that already exist are kept, so repeated
   * lookups return the same row object.
   */
  private fun row(port: ForwardedPort) = UnattendedHostRemoteControlHandler.getForwardedPortUiData().first { it.forwardedPortProperty.value == port }

  @Test
  fun `the handler and the tab state keep a row of each kind for each forwarded port`() {
    val rows = UnattendedHostRemoteControlHandler.getForwardedPortUiData()
    // The order is reverse, direct, exposed rather than the forwarding order, so the tab state
    // orders rows itself, as adding them reversed below confirms.
    assertEquals(listOf(ForwardedReversePortUiData::class, ForwardedDirectPortUiData::class, ForwardedExposedPortUiData::class),
                 rows.map { it::class })
    assertEquals(listOf(reverse, direct, exposed), rows.map { it.forwardedPortProperty.value })

    val state = PortForwardingTabState()
    state.addForwardedPorts(rows.reversed())
    assertEquals(rows, state.allForwardedPorts)
    // removeForwardedPortAt returns the row it removed.
    assertSame(rows[2], state.removeForwardedPortAt(2))
    state.removeForwardedPort(rows[0])
    // After removing index 2 and the reverse row, only the direct row remains.
    assertEquals(listOf(rows[1]), state.allForwardedPorts)

    // The new application has no forwarded ports, so the next call prunes every row from the
    // shared tab state.
    application = Application(isHeadlessEnvironment = true)
    assertEquals(emptyList<ForwardedPortUiData>(), UnattendedHostRemoteControlHandler.getForwardedPortUiData())
  }

  @Test
  fun `a row renders the columns asked for, in their order`() {
    // Columns come out in the set's order, NAME, ARROW_TEXT, STATUS, not enum order; the pending
    // status shows the information icon with port 8080 in its tooltip.
    val line = row(direct).asLineInTable(Lifetime.Eternal, linkedSetOf(NAME, ARROW_TEXT, STATUS))
    assertEquals("[textBox(\"web\"), label(\"→\", gray), icon(Information) \"Waiting for port 8080 to be forwarded\"]", line.toString())
    // drop(1) and dropLast(1) cut off the status and name columns. The reverse row's local box
    // flags 5432 as already forwarded because its own port counts, and the counterpart prefix is
    // rendered in lower case.
    assertEquals("[label(\"Local port\", gray), grid(textBox(\"5432\", This local port is already forwarded)), label(\"→\", gray), " +
                 "label(\"remote port\", gray), textBox(\"5432\")]",
                 row(reverse).asLineInTable(Lifetime.Eternal, allColumns).drop(1).dropLast(1).toString())
  }

  @Test
  fun `a row follows the state of its port's server socket`() {
    val row = row(direct)
    val line = row.asLineInTable(Lifetime.Eternal, allColumns)
    // Index 5 is COUNTERPART_PORT_VALUE, which for a direct row is the local port grid.
    val grid = line[5] as BeGrid

    // Assigned(50080) turns the grid into a link labelled 50080 pointing to localhost:8080, sets
    // Success with its icon and tooltip, and disables the remote port box at index 2.
    row.updateStateDependentData(ServerSocketPortState.Assigned(50080))
    assertEquals(PortForwardingStatus.Success, row.statusProperty.status.value)
    assertEquals("link(\"50080\" -> http://localhost:8080)", grid.element.value.toString())
    assertEquals("icon(InspectionsOK) \"The port is forwarded\"", line[0].toString())
    assertFalse((line[2] as BeTextBox).enabled.value)

    // FailedToAssign keeps its reason in Error, and the grid switches to a label with the failure
    // text.
    row.updateStateDependentData(ServerSocketPortState.FailedToAssign("taken"))
    assertEquals(PortForwardingStatus.Error("taken"), row.statusProperty.status.value)
    assertEquals("The port could not be forwarded", (grid.element.value as BeLabel).text)
    assertEquals("icon(BalloonError) \"The port could not be forwarded\"", line[0].toString())

    // NotAssigned brings back the pending icon, and the grid returns to a text box still holding
    // 50080, the last assigned local port.
    row.updateStateDependentData(ServerSocketPortState.NotAssigned)
    assertEquals("textBox(\"50080\")", grid.element.value.toString())
    assertEquals("icon(Information) \"Waiting for port 8080 to be forwarded\"", line[0].toString())
  }

  @Test
  fun `a row takes its port's values, shows an exposed URL and disables a read-only row`() {
    val row = row(direct)
    // The row's name property writes through to the port's presentation.
    row.nameProperty.set("api")
    assertEquals("api", direct.presentation.name)
    assertEquals("8080", row.targetPortValueProperty.value)
    // The target port text and its parsed number both come from the forwarded port 8080.
    assertEquals(8080, row.portToForwardOrNull)

    val exposedLine = row(exposed).asLineInTable(Lifetime.Eternal, allColumns)
    // The exposed row's grid holds a link to the configured URL.
    assertEquals("https://preview.test", ((exposedLine[5] as BeGrid).element.value as BeLink).url)

    val line = row.asLineInTable(Lifetime.Eternal, allColumns)
    // Setting read-only after rendering still disables the controls already rendered, so they
    // follow the property, and the tooltip switches to the read-only text.
    row.isReadOnlyProperty.set(true)
    assertEquals("[textBox(\"8080\", This remote port is already forwarded) disabled, grid(link(\"8080\" -> http://localhost:8080)) disabled, " +
                 "textBox(\"api\") disabled]", listOf(line[2], line[5], line[6]).toString())
    assertEquals("The port is read-only", row.tooltipProperty.value)
  }

  @Test
  fun `validators refuse text that is not a port in range or a port already forwarded`() {
    // Each validator maps the text of a box to a validation result.
    val remote = row(direct).getRemotePortTextBoxValidator()
    val local = row(direct).getLocalPortTextBoxValidator()
    // Empty text and the free port 8081 pass with no message. 70000 exceeds 65535, and 8080 and
    // 3000 are taken by the direct and exposed fixtures. The remote check counts direct and
    // exposed ports and the local check only reverse ones, the same split ForwardedPortsFilter
    // makes.
    for ((text, error) in listOf("" to "", "8081" to "", "abc" to "The port is not a number",
                                 "70000" to "Port 70000 is out of the range 1..65535", "8080" to "This remote port is already forwarded",
                                 "3000" to "This remote port is already forwarded")) {
      val result = remote(text)
      assertEquals(error, result.description, text)
      // Any message means validationError, and none means validationPassed.
      assertEquals(if (error.isEmpty()) ValidationStates.validationPassed else ValidationStates.validationError, result.validationState, text)
    }
    assertEquals("This local port is already forwarded", local("5432").description)
    assertEquals(ValidationStates.validationPassed, local("8080").validationState)
  }
}
