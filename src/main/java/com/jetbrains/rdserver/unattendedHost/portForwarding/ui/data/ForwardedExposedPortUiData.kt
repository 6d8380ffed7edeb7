/*
 * Row for a URL exposure; it behaves exactly as a direct row, and only its name differs.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.util.lifetime.Lifetime

class ForwardedExposedPortUiData(lifetime: Lifetime, forwardedPort: ForwardedPort? = null) : ForwardedDirectPortUiData(lifetime, forwardedPort) {
  override val name = "Exposed"
}
