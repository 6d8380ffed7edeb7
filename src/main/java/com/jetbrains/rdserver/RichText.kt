/*
 * Extension that pairs a string with text attributes as a RichText value for the UI automation
 * model.
 */
package com.jetbrains.rdserver

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.ide.model.uiautomation.RichText

fun String.toRichText(attributes: SimpleTextAttributes) = RichText(this, attributes)
