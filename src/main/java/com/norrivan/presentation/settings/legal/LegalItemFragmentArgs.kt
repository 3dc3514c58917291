/*
 * Carries the legal item screen's url, name and top padding flag to and from a Bundle. toBundle
 * writes the three keys, and fromBundle checks them and reads them back, with only the padding
 * flag having a default.
 */
package com.norrivan.presentation.settings.legal

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of this destination, under the keys its navigation actions write.
 */
data class LegalItemFragmentArgs(
  val url: String,
  val name: String,
  val shouldAddTopPadding: Boolean = true
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("url", this.url)
    result.putString("name", this.name)
    result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LegalItemFragmentArgs {
      // The class loader is set before reading, so any values that need this app's classes can be
      // unparceled.
      bundle.classLoader = LegalItemFragmentArgs::class.java.classLoader
      // A missing key and a key holding null both throw, so url and name are always present and
      // non-null.
      if (!bundle.containsKey("url")) throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
      val __url: String = bundle.getString("url") ?: throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
      if (!bundle.containsKey("name")) throw IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue")
      val __name: String = bundle.getString("name") ?: throw IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.")
      // An absent flag reads as true, the same default as the constructor; a flag that is present
      // is used as written.
      val __shouldAddTopPadding: Boolean = if (bundle.containsKey("shouldAddTopPadding")) bundle.getBoolean("shouldAddTopPadding") else true
      return LegalItemFragmentArgs(__url, __name, __shouldAddTopPadding)
    }
  }
}
