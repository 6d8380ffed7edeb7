/*
 * Message bundle backed by messages.SplitBackendBundle; the pending-port tooltip text comes from
 * it.
 */
package com.jetbrains.rdserver

import com.intellij.DynamicBundle

object SplitBackendBundle : DynamicBundle("messages.SplitBackendBundle")
