/*
 * Message bundle backed by the messages.CodeWithMeUnattendedHostBundle properties resource.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.DynamicBundle

object CodeWithMeUnattendedHostBundle : DynamicBundle("messages.CodeWithMeUnattendedHostBundle")
