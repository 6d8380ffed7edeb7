// Stand-in for the platform's result of a command line handled by a running application.
package com.intellij.ide

class CliResult(val returnCode: Int, val message: String?) {
  companion object {
    val OK = CliResult(0, null)
  }
}
