/*
 * Pairs reactive status and icon properties, both starting as Pending with its information icon,
 * until the row's socket state updates them.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

class PortForwardingStatusProperty {
  val status: IProperty<PortForwardingStatus> = Property(PortForwardingStatus.Pending)
  val icon: IProperty<Icon> = Property(PortForwardingStatus.Pending.defaultIcon)
}
