// Stand-in for the platform's access to the running application, which the launcher makes.
package com.intellij.util

import com.intellij.openapi.application.Application

lateinit var application: Application

@JvmName("currentApplication")
fun getApplication(): Application = application
