/*
 * Holds this fragment's two navigation arguments as typed values and converts them to and from a
 * Bundle or a SavedStateHandle. Both readers fall back to the constructor defaults (startPurchase
 * false, shouldAddTopPadding true) when a key is absent. The SavedStateHandle reader also throws
 * when a key is present but holds null.
 */
package com.norrivan.presentation.choosePlan

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

internal data class ChoosePlanFragmentArgs(
  val startPurchase: Boolean = false,
  val shouldAddTopPadding: Boolean = true
) : NavArgs {
  /**
   * Both values are always written, so fromBundle(args.toBundle()) returns an equal object.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("startPurchase", this.startPurchase)
    result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("startPurchase", this.startPurchase)
    result.set("shouldAddTopPadding", this.shouldAddTopPadding)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ChoosePlanFragmentArgs {
      // Sets the class loader so the bundle unparcels its contents with this class's loader before
      // any values are read.
      bundle.classLoader = ChoosePlanFragmentArgs::class.java.classLoader
      val __startPurchase : Boolean
      // containsKey separates a missing key from a stored false; that matters for
      // shouldAddTopPadding, whose default is true, not false.
      if (bundle.containsKey("startPurchase")) {
        __startPurchase = bundle.getBoolean("startPurchase")
      } else {
        __startPurchase = false
      }
      val __shouldAddTopPadding : Boolean
      if (bundle.containsKey("shouldAddTopPadding")) {
        __shouldAddTopPadding = bundle.getBoolean("shouldAddTopPadding")
      } else {
        __shouldAddTopPadding = true
      }
      return ChoosePlanFragmentArgs(__startPurchase, __shouldAddTopPadding)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ChoosePlanFragmentArgs {
      val __startPurchase : Boolean?
      if (savedStateHandle.contains("startPurchase")) {
        // A handle whose key maps to null throws below instead of using the default.
        __startPurchase = savedStateHandle["startPurchase"]
        if (__startPurchase == null) {
          throw IllegalArgumentException("Argument \"startPurchase\" of type boolean does not support null values")
        }
      } else {
        __startPurchase = false
      }
      val __shouldAddTopPadding : Boolean?
      if (savedStateHandle.contains("shouldAddTopPadding")) {
        __shouldAddTopPadding = savedStateHandle["shouldAddTopPadding"]
        if (__shouldAddTopPadding == null) {
          throw IllegalArgumentException("Argument \"shouldAddTopPadding\" of type boolean does not support null values")
        }
      } else {
        __shouldAddTopPadding = true
      }
      // For example, a handle that only has shouldAddTopPadding=false gives
      // ChoosePlanFragmentArgs(false, false).
      return ChoosePlanFragmentArgs(__startPurchase, __shouldAddTopPadding)
    }
  }
}
