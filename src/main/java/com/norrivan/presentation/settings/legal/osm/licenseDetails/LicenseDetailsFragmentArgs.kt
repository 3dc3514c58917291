/*
 * Holds the two string navigation arguments for the license details screen and converts them to
 * and from a Bundle or a SavedStateHandle under the keys "license" and "library". Both readers
 * treat a missing key as an empty string. They throw IllegalArgumentException when the key is
 * present but holds null, so an absent value and an explicit null are handled differently.
 */
package com.norrivan.presentation.settings.legal.osm.licenseDetails

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LicenseDetailsFragmentArgs(
  val license: String = "",
  val library: String = ""
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("license", this.license)
    result.putString("library", this.library)
    return result
  }

  /**
   * Writes the same keys as toBundle, so fromSavedStateHandle can read the result back unchanged.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result["license"] = this.license
    result["library"] = this.library
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LicenseDetailsFragmentArgs {
      // Sets the class loader before any read so the bundle unparcels its contents with this
      // class's loader.
      bundle.setClassLoader(LicenseDetailsFragmentArgs::class.java.classLoader)
      val __license : String?
      if (bundle.containsKey("license")) {
        __license = bundle.getString("license")
        if (__license == null) {
          throw IllegalArgumentException("Argument \"license\" is marked as non-null but was passed a null value.")
        }
      } else {
        __license = ""
      }
      val __library : String?
      if (bundle.containsKey("library")) {
        __library = bundle.getString("library")
        if (__library == null) {
          throw IllegalArgumentException("Argument \"library\" is marked as non-null but was passed a null value.")
        }
      } else {
        __library = ""
      }
      return LicenseDetailsFragmentArgs(__license, __library)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): LicenseDetailsFragmentArgs {
      // Applies the same missing-or-null rules as fromBundle, but reads from the SavedStateHandle.
      val __license : String?
      if (savedStateHandle.contains("license")) {
        __license = savedStateHandle["license"]
        if (__license == null) {
          throw IllegalArgumentException("Argument \"license\" is marked as non-null but was passed a null value")
        }
      } else {
        __license = ""
      }
      val __library : String?
      if (savedStateHandle.contains("library")) {
        __library = savedStateHandle["library"]
        if (__library == null) {
          throw IllegalArgumentException("Argument \"library\" is marked as non-null but was passed a null value")
        }
      } else {
        __library = ""
      }
      return LicenseDetailsFragmentArgs(__license, __library)
    }
  }
}
