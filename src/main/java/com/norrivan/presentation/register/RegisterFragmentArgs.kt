/*
 * Converts the single isOnLinkProviderFlow flag between this data object and either a Bundle or a
 * SavedStateHandle, using the same key for both. Reading from either one yields false when the key
 * is missing.
 */
package com.norrivan.presentation.register

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class RegisterFragmentArgs(
  val isOnLinkProviderFlow: Boolean = false
) : NavArgs {
  @Suppress("MethodDoesntCallSuperMethod")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("isOnLinkProviderFlow", this.isOnLinkProviderFlow)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("isOnLinkProviderFlow", this.isOnLinkProviderFlow)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): RegisterFragmentArgs {
      bundle.setClassLoader(RegisterFragmentArgs::class.java.classLoader)
      val __isOnLinkProviderFlow : Boolean
      // Bundle.getBoolean already returns false for a missing key, but the explicit check keeps
      // the default visible in one place.
      if (bundle.containsKey("isOnLinkProviderFlow")) {
        __isOnLinkProviderFlow = bundle.getBoolean("isOnLinkProviderFlow")
      } else {
        __isOnLinkProviderFlow = false
      }
      return RegisterFragmentArgs(__isOnLinkProviderFlow)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): RegisterFragmentArgs {
      val __isOnLinkProviderFlow : Boolean?
      if (savedStateHandle.contains("isOnLinkProviderFlow")) {
        // The handle stores values untyped, so a key that is present with a null value is rejected
        // rather than read as false. For example, set(key, null) followed by fromSavedStateHandle
        // throws.
        __isOnLinkProviderFlow = savedStateHandle["isOnLinkProviderFlow"]
        if (__isOnLinkProviderFlow == null) {
          throw IllegalArgumentException("Argument \"isOnLinkProviderFlow\" of type boolean does not support null values")
        }
      } else {
        __isOnLinkProviderFlow = false
      }
      return RegisterFragmentArgs(__isOnLinkProviderFlow)
    }
  }
}
