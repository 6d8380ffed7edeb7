// Stand-in for the platform's forwarded port, its presentation and its configuration.
package com.jetbrains.rd.platform.codeWithMe.portForwarding

import javax.swing.Icon

class ForwardedPortPresentation(var name: String? = null, var description: String? = null, var icon: Icon? = null, var tooltip: String? = null)

class ForwardedPort(val targetPortNumber: Int, val configuration: PortConfiguration, val presentation: ForwardedPortPresentation = ForwardedPortPresentation())

sealed class PortConfiguration {
  object DirectForwarding : PortConfiguration()
  object ReverseForwarding : PortConfiguration()
  class UrlExposure(val exposedUrl: String) : PortConfiguration()
}

val PortConfiguration.isExposedPort: Boolean
  get() = this is PortConfiguration.UrlExposure
