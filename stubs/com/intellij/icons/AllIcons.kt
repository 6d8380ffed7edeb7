// Stand-in for the platform's icon set: named icons with nothing to paint.
package com.intellij.icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

private class NamedIcon(private val name: String) : Icon {
  /**
   * Paints nothing, unlike the platform's icons, which draw an image.
   */
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth() = 16
  override fun getIconHeight() = 16
  override fun toString() = name
}

object AllIcons {
  object General {
    val BalloonError: Icon = NamedIcon("BalloonError")
    val InspectionsOK: Icon = NamedIcon("InspectionsOK")
    val Information: Icon = NamedIcon("Information")
  }
}
