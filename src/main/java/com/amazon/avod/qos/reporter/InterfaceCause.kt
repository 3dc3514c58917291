/*
 * Enumerates six causes, from Customer to Automatic, used by the reporter package.
 */
package com.amazon.avod.qos.reporter

enum class InterfaceCause {
    Customer,
    RemoteDevice,
    Client,
    ConcurrencyBreach,
    Platform,
    Automatic;
}
