// Stand-in for the rd framework's lifetime: only the eternal one, which never ends.
package com.jetbrains.rd.util.lifetime

class Lifetime private constructor() {
  companion object {
    val Eternal = Lifetime()
  }
}
