// Stand-in for the platform's icon manager: headless, there is nothing to activate.
package com.intellij.ui

object IconManager {
  fun activate(manager: IconManager?) {}
}
