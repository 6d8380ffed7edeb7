// Stand-in for the backend UI model: plain controls that hold their values and print readably.
package com.jetbrains.ide.model.uiautomation

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rd.util.reactive.Property
import javax.swing.Icon

enum class ValidationStates { validationPassed, validationError }

data class BeValidationResult(val state: ValidationStates, val message: String)

data class BeMargin(val left: Int, val top: Int, val right: Int, val bottom: Int)

class RichText(val text: String, val attributes: SimpleTextAttributes)

abstract class BeControl {
  val enabled: IProperty<Boolean> = Property(true)
  val tooltip: IProperty<String> = Property("")
  var margin: BeMargin? = null

  protected abstract fun describe(): String

  override fun toString() = describe() +
                            (if (tooltip.value.isEmpty()) "" else " \"${tooltip.value}\"") +
                            (if (enabled.value) "" else " disabled")
}

class BeLabel(val text: String, val attributes: SimpleTextAttributes? = null) : BeControl() {
  override fun describe() = "label(\"$text\"" + (attributes?.let { ", $it" } ?: "") + ")"
}

class BeIcon(val icon: IPropertyView<Icon>) : BeControl() {
  override fun describe() = "icon(${icon.value})"
}

class BeLink(val text: String, val url: String) : BeControl() {
  override fun describe() = "link(\"$text\" -> $url)"
}

class BeGrid : BeControl() {
  val element: IProperty<BeControl?> = Property(null)

  override fun describe() = "grid(${element.value})"
}

class BeTextBox(val text: IProperty<String>) : BeControl() {
  val validationResult: IProperty<BeValidationResult> = Property(BeValidationResult(ValidationStates.validationPassed, ""))

  override fun describe() = "textBox(\"${text.value}\"" +
                            (if (validationResult.value.state == ValidationStates.validationPassed) "" else ", ${validationResult.value.message}") + ")"
}
