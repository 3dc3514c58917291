package com.norrivan.presentation.settings.legal

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class LegalFragmentArgs(
  val termsUrl: String,
  val copyrightUrl: String,
  val privacyUrl: String
) : NavArgs {
  /**
   * Keys here must match those read by fromBundle, or a round trip fails.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("terms_url", this.termsUrl)
    result.putString("copyright_url", this.copyrightUrl)
    result.putString("privacy_url", this.privacyUrl)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("terms_url", this.termsUrl)
    result.set("copyright_url", this.copyrightUrl)
    result.set("privacy_url", this.privacyUrl)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LegalFragmentArgs {
      // The bundle's class loader is set before any value is read.
      bundle.classLoader = LegalFragmentArgs::class.java.classLoader
      val __termsUrl : String?
      if (bundle.containsKey("terms_url")) {
        __termsUrl = bundle.getString("terms_url")
        if (__termsUrl == null) {
          throw IllegalArgumentException("Argument \"terms_url\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"terms_url\" is missing and does not have an android:defaultValue")
      }
      val __copyrightUrl : String?
      if (bundle.containsKey("copyright_url")) {
        __copyrightUrl = bundle.getString("copyright_url")
        if (__copyrightUrl == null) {
          throw IllegalArgumentException("Argument \"copyright_url\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"copyright_url\" is missing and does not have an android:defaultValue")
      }
      val __privacyUrl : String?
      if (bundle.containsKey("privacy_url")) {
        __privacyUrl = bundle.getString("privacy_url")
        if (__privacyUrl == null) {
          throw IllegalArgumentException("Argument \"privacy_url\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"privacy_url\" is missing and does not have an android:defaultValue")
      }
      // Reaching this line means all three values passed their null checks, so they are smart-cast
      // to non-null String.
      return LegalFragmentArgs(__termsUrl, __copyrightUrl, __privacyUrl)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): LegalFragmentArgs {
      val __termsUrl : String?
      if (savedStateHandle.contains("terms_url")) {
        // The stored value's type is taken from the declared String? variable, not checked by
        // containsKey.
        __termsUrl = savedStateHandle["terms_url"]
        if (__termsUrl == null) {
          throw IllegalArgumentException("Argument \"terms_url\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"terms_url\" is missing and does not have an android:defaultValue")
      }
      val __copyrightUrl : String?
      if (savedStateHandle.contains("copyright_url")) {
        __copyrightUrl = savedStateHandle["copyright_url"]
        if (__copyrightUrl == null) {
          throw IllegalArgumentException("Argument \"copyright_url\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"copyright_url\" is missing and does not have an android:defaultValue")
      }
      val __privacyUrl : String?
      if (savedStateHandle.contains("privacy_url")) {
        __privacyUrl = savedStateHandle["privacy_url"]
        if (__privacyUrl == null) {
          throw IllegalArgumentException("Argument \"privacy_url\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"privacy_url\" is missing and does not have an android:defaultValue")
      }
      // Checking order matters only for which error is thrown: if both terms_url and privacy_url
      // are missing, the error names terms_url.
      return LegalFragmentArgs(__termsUrl, __copyrightUrl, __privacyUrl)
    }
  }
}
