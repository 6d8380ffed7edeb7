/*
 * Row for a direct forward. The remote port is the target, typed into a text box, and the local
 * port is the counterpart, shown in the local URL grid. portToForwardOrNull parses the remote text
 * and preferedServerSocketPortNumberOrNull the local text, each through getValidPortNumberOrNull.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/**
 * Open so the exposed-URL row can inherit all of this.
 */
open class ForwardedDirectPortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) : ForwardedPortUiData(lifetime, forwardedPort) {
  override val name = "Direct"

  override val targetPortPrefix = "Remote port"
  override val targetPortValueProperty: IProperty<String>
    get() = remotePortValueProperty

  override val counterpartPortPrefix = "Local port"
  override val counterpartPortValueProperty: IProperty<String>
    get() = localPortValueProperty

  override val isReadOnly: Boolean
    get() = isReadOnlyProperty.value

  /**
   * The remote text box serves as the target control and the local URL grid as the counterpart;
   * the reverse row swaps the two.
   */
  override fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = remotePortTextBox
  override fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl = localPortUrl

  override val portToForwardOrNull: Int?
    get() = getValidPortNumberOrNull(remotePortValueProperty.value)

  override val preferedServerSocketPortNumberOrNull: Int?
    get() = getValidPortNumberOrNull(localPortValueProperty.value)

  override fun onReset(forwardedPort: ForwardedPort) {}

  init {
    // Passes the target property first and the counterpart second, the same order the reverse row
    // uses with its own properties.
    advisePortValueUpdate(lifetime, remotePortValueProperty, localPortValueProperty)
  }
}
