/*
 * Moves the provider argument between a Bundle and a typed value: toBundle stores it under
 * "provider", and fromBundle restores it for the destination.
 */
package com.norrivan.presentation.subscriptions.cancelInstructions

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of this destination, under the keys its navigation actions write.
 */
data class CancelInstructionsFragmentArgs(
  val provider: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("provider", this.provider)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CancelInstructionsFragmentArgs {
      // The class loader is set before any value is read, the usual step before a bundle's values
      // are unparcelled.
      bundle.classLoader = CancelInstructionsFragmentArgs::class.java.classLoader
      if (!bundle.containsKey("provider")) throw IllegalArgumentException("Required argument \"provider\" is missing and does not have an android:defaultValue")
      // A null under the key fails with its own message, apart from the missing-key error above,
      // so provider is never null.
      val __provider: String = bundle.getString("provider") ?: throw IllegalArgumentException("Argument \"provider\" is marked as non-null but was passed a null value.")
      return CancelInstructionsFragmentArgs(__provider)
    }
  }
}
