// Stand-in for the rd framework's reactive properties: advise hands over the current value at once, then every change until its lifetime ends.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime

interface IPropertyView<T> {
  val value: T
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface IProperty<T> : IPropertyView<T> {
  fun set(value: T)
}

interface IOptPropertyView<T : Any> {
  val valueOrNull: T?
}

interface IOptProperty<T : Any> : IOptPropertyView<T> {
  fun set(value: T)
}

open class Property<T>(initial: T) : IProperty<T> {
  private val handlers = mutableListOf<(T) -> Unit>()

  override var value: T = initial
    protected set

  override fun set(value: T) {
    if (value == this.value) return
    this.value = value
    handlers.toList().forEach { it(value) }
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    handlers += handler
    lifetime.onTermination { handlers -= handler }
    handler(value)
  }

  override fun toString() = value.toString()
}

class OptProperty<T : Any>(initial: T) : Property<T>(initial), IOptProperty<T> {
  override val valueOrNull: T?
    get() = value
}

fun <T> IPropertyView<T>.flowInto(lifetime: Lifetime, target: IProperty<T>) = advise(lifetime) { target.set(it) }

/**
 * The action gets the outer lifetime, which does not end when the value turns false, unlike rd,
 * where each true value gets a lifetime that ends then.
 */
fun IPropertyView<Boolean>.whenTrue(lifetime: Lifetime, action: (Lifetime) -> Unit) = advise(lifetime) { if (it) action(lifetime) }
