// Stand-in for the platform's text attributes.
package com.intellij.ui

class SimpleTextAttributes private constructor(private val name: String) {
  override fun toString() = name

  companion object {
    val GRAY_ATTRIBUTES = SimpleTextAttributes("gray")
  }
}
