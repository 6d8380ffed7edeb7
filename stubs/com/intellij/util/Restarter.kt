// Stand-in for the platform's restarter: it keeps the arguments a restart would pass to the application.
package com.intellij.util

object Restarter {
  val mainAppArgs = mutableListOf<String>()

  fun setMainAppArgs(args: List<String>) {
    mainAppArgs.clear()
    mainAppArgs += args
  }
}
