// Stand-in for the platform's split-mode message bundle.
package com.jetbrains.rd.platform.codeWithMe

import com.intellij.DynamicBundle

object PlatformSplitBundle : DynamicBundle("messages.PlatformSplitBundle")
