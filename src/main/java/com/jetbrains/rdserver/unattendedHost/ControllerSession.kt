/*
 * Looks up the application's ClientSessionsManager service and returns its controller session,
 * which the port-forwarding handler uses to reach that client's forwarding manager.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.Application
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientSessionsManager

fun getControllerSession(application: Application): ClientAppSession =
  application.getService(ClientSessionsManager::class.java).controllerSession
