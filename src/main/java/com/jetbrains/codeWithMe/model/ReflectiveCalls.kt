/*
 * Resolves a numeric id to a reflective handle on System.getProperty(String) or
 * System.setProperty(String, String), and throws NoSuchMethodException for any other id.
 * packArguments returns its varargs as the array that Method.invoke takes.
 */
package com.jetbrains.codeWithMe.model

import java.lang.reflect.Method

object ReflectiveCalls {
  fun packArguments(vararg arguments: Any?): Array<out Any?> = arguments

  fun lookupMethod(id: Long, key: Long): Method = when (id) {
    3391402870247368526L -> System::class.java.getMethod("getProperty", String::class.java)
    -1633875908740369959L -> System::class.java.getMethod("setProperty", String::class.java, String::class.java)
    else -> throw NoSuchMethodException("Unknown method id $id")
  }
}
