// Stand-in for the platform's application: a service container that knows whether it runs headless.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManagerEx

class Application(val isHeadlessEnvironment: Boolean) : ComponentManagerEx()
