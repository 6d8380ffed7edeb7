// Stand-in for the backend UI DSL's margin builder.
package com.jetbrains.rd.ui.bedsl.dsl.util

import com.jetbrains.ide.model.uiautomation.BeMargin

class BeMarginsBuilder {
  companion object {
    fun margin(left: Int, top: Int, right: Int, bottom: Int) = BeMargin(left, top, right, bottom)
  }
}
