/*
 * Holds the arguments a SyeContext was built with, so a later construction can be checked against
 * the first.
 */
package com.amazon.sye

import android.content.Context
import java.lang.ref.WeakReference
import java.util.Objects

internal class InitializationArguments(
    val deviceId: String,
    val applicationContext: WeakReference<Context>
) {
    override fun equals(other: Any?): Boolean {
        if (other is InitializationArguments) {
            // Compares the Context objects the references currently point to, not the
            // WeakReference wrappers, so two wrappers of one Context are equal; hashCode uses the
            // same referent.
            return deviceId == other.deviceId && applicationContext.get() ==
                other.applicationContext.get()
        }
        return false
    }

    override fun hashCode(): Int = Objects.hash(deviceId, applicationContext.get())
}
