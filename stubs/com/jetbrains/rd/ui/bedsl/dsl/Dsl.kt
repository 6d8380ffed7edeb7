// Stand-in for the backend UI DSL: builds the plain controls of the UI model stand-in.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeValidationResult
import com.jetbrains.ide.model.uiautomation.RichText
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView
import javax.swing.Icon

fun label(text: String) = BeLabel(text)

fun richText(text: RichText) = BeLabel(text.text, text.attributes)

fun icon(lifetime: Lifetime, icon: IPropertyView<Icon>) = BeIcon(icon)

fun horizontalGrid(init: BeGrid.() -> Unit) = BeGrid().apply(init)

fun BeGrid.setElement(control: BeControl) = element.set(control)

fun textBox(text: IProperty<String>, lifetime: Lifetime) = BeTextBox(text)

fun <T : BeControl> T.withMargin(margin: BeMargin): T = apply { this.margin = margin }

fun BeTextBox.withValidationRule(lifetime: Lifetime, rule: (String) -> ValidationCheckResult): BeTextBox = apply {
  text.advise(lifetime) {
    val result = rule(it)
    validationResult.set(BeValidationResult(result.validationState, result.description))
  }
}
