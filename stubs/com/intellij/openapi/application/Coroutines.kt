// Stand-in for the platform's coroutine contexts: the EDT dispatcher runs on the AWT event queue.
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.awt.EventQueue
import java.util.concurrent.Executor
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Posts every task straight to the AWT queue and ignores modality, unlike the platform's EDT
 * dispatcher, which honours the modality state in the context.
 */
private val edtDispatcher = Executor { EventQueue.invokeLater(it) }.asCoroutineDispatcher()

val Dispatchers.EDT: CoroutineContext
  get() = edtDispatcher

class ModalityState private constructor() : AbstractCoroutineContextElement(ModalityState) {
  companion object Key : CoroutineContext.Key<ModalityState> {
    private val ANY = ModalityState()

    fun any() = ANY
  }
}

fun ModalityState.asContextElement(): CoroutineContext = this
