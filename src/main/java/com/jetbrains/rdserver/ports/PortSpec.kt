/*
 * Sealed choice of port with a single case, a fixed number, so a when over PortSpec needs no else
 * branch.
 */
package com.jetbrains.rdserver.ports

sealed interface PortSpec

data class FixedPort(val port: Int) : PortSpec
