// Stand-in for the backend UI DSL's link builder.
package com.jetbrains.rd.ui.bedsl

import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.rd.util.lifetime.Lifetime

fun link(text: String, lifetime: Lifetime, url: String) = BeLink(text, url)
