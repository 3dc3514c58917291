/*
 * Converts one boolean navigation argument, startSubscribeFlow, between a typed value and either a
 * Bundle or a SavedStateHandle. The write methods and read methods use the same key, so a round
 * trip yields an equal instance. Both read paths fall back to false when the key is absent.
 */
package com.norrivan.presentation.startup

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class StartupActivityArgs(
    val startSubscribeFlow: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
            result.putBoolean("startSubscribeFlow", this.startSubscribeFlow)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
            result.set("startSubscribeFlow", this.startSubscribeFlow)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StartupActivityArgs {
            // The class loader is set before any read, so values unparceled from this bundle
            // resolve against this class's loader.
            bundle.classLoader = StartupActivityArgs::class.java.classLoader
            val __startSubscribeFlow : Boolean
            // A missing key yields false, which matches the constructor default.
            if (bundle.containsKey("startSubscribeFlow")) {
                __startSubscribeFlow = bundle.getBoolean("startSubscribeFlow")
            } else {
                __startSubscribeFlow = false
            }
            return StartupActivityArgs(__startSubscribeFlow)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): StartupActivityArgs {
            val __startSubscribeFlow : Boolean?
            if (savedStateHandle.contains("startSubscribeFlow")) {
                __startSubscribeFlow = savedStateHandle["startSubscribeFlow"]
                // A key that is present but mapped to null is rejected here. An absent key, by
                // contrast, silently becomes false.
                if (__startSubscribeFlow == null) {
                    throw IllegalArgumentException("Argument \"startSubscribeFlow\" of type boolean does not support null values")
                }
            } else {
                __startSubscribeFlow = false
            }
            return StartupActivityArgs(__startSubscribeFlow)
        }
    }
}
