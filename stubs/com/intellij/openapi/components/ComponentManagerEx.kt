// Stand-in for the platform's component manager: one instance of each service, made on first request.
package com.intellij.openapi.components

import java.util.concurrent.ConcurrentHashMap

open class ComponentManagerEx {
  private val services = ConcurrentHashMap<Class<*>, Any>()

  fun <T : Any> getService(serviceClass: Class<T>): T =
    serviceClass.cast(services.computeIfAbsent(serviceClass) { serviceClass.getDeclaredConstructor().newInstance() })

  suspend fun <T : Any> getServiceAsync(serviceClass: Class<T>): T = getService(serviceClass)
}
