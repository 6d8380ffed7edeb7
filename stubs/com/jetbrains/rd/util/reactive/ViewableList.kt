// Stand-in for the rd framework's viewable list: advise hears each add and remove.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

class ViewableList<T> : AbstractMutableList<T>() {
  sealed class Event<T>(val index: Int, val value: T) {
    class Add<T>(index: Int, value: T) : Event<T>(index, value)
    class Remove<T>(index: Int, value: T) : Event<T>(index, value)
  }

  private val items = ArrayList<T>()
  private val handlers = mutableListOf<(Event<T>) -> Unit>()

  override val size: Int
    get() = items.size

  override fun get(index: Int): T = items[index]

  override fun add(index: Int, element: T) {
    items.add(index, element)
    fire(Event.Add(index, element))
  }

  override fun removeAt(index: Int): T = items.removeAt(index).also { fire(Event.Remove(index, it)) }

  override fun set(index: Int, element: T): T = removeAt(index).also { add(index, element) }

  /**
   * The lifetime is ignored and the handler is never removed, unlike rd, which stops calling it
   * once the lifetime ends.
   */
  fun advise(lifetime: Lifetime, handler: (Event<T>) -> Unit) {
    handlers += handler
    items.forEachIndexed { index, item -> handler(Event.Add(index, item)) }
  }

  private fun fire(event: Event<T>) = handlers.toList().forEach { it(event) }
}
