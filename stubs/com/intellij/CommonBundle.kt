// Stand-in for the platform's common message bundle.
package com.intellij

object CommonBundle : DynamicBundle("messages.CommonBundle")
