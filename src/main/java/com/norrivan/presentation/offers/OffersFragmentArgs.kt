/*
 * Carries the offers screen's single navigation argument, startPurchase, and converts it to and
 * from a Bundle or a SavedStateHandle under the key "startPurchase", with false as the default.
 */
package com.norrivan.presentation.offers

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class OffersFragmentArgs(
  val startPurchase: Boolean = false
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("startPurchase", this.startPurchase)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("startPurchase", this.startPurchase)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): OffersFragmentArgs {
      bundle.classLoader = OffersFragmentArgs::class.java.classLoader
      val __startPurchase : Boolean
      // A missing key falls back to the declared default, so an empty bundle yields startPurchase
      // false.
      if (bundle.containsKey("startPurchase")) {
        __startPurchase = bundle.getBoolean("startPurchase")
      } else {
        __startPurchase = false
      }
      return OffersFragmentArgs(__startPurchase)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): OffersFragmentArgs {
      val __startPurchase : Boolean?
      if (savedStateHandle.contains("startPurchase")) {
        // A key that is present with a null value is rejected rather than defaulted, because the
        // argument is a non-null boolean. Only an absent key falls back to false.
        __startPurchase = savedStateHandle["startPurchase"]
        if (__startPurchase == null) {
          throw IllegalArgumentException("Argument \"startPurchase\" of type boolean does not support null values")
        }
      } else {
        __startPurchase = false
      }
      return OffersFragmentArgs(__startPurchase)
    }
  }
}
