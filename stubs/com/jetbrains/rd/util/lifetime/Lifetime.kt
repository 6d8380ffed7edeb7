// Stand-in for the rd framework's lifetimes: the eternal one never ends; each one of sequential lifetimes ends when the next begins or their parent ends.
package com.jetbrains.rd.util.lifetime

class Lifetime private constructor(private val isEternal: Boolean) {
  private val terminationActions = mutableListOf<() -> Unit>()

  fun onTermination(action: () -> Unit) {
    if (!isEternal) terminationActions += action
  }

  internal fun terminate() {
    // Actions run in the order they were added, unlike rd, which runs termination actions in
    // reverse order.
    terminationActions.forEach { it() }
    terminationActions.clear()
  }

  companion object {
    val Eternal = Lifetime(true)

    internal fun nested() = Lifetime(false)
  }
}

class SequentialLifetimes(parent: Lifetime) {
  private var current: Lifetime? = null

  init {
    parent.onTermination { current?.terminate() }
  }

  fun next(): Lifetime {
    current?.terminate()
    return Lifetime.nested().also { current = it }
  }
}
