// Stand-in for the platform's client sessions: the headless host keeps one controlling client's session.
package com.intellij.openapi.client

import com.intellij.openapi.components.ComponentManagerEx

class ClientAppSession : ComponentManagerEx()

class ClientSessionsManager {
  val controllerSession = ClientAppSession()
}
