/*
 * Carries the operator login screen's msoName, url and top padding flag to and from a Bundle,
 * using the same three keys in both directions.
 */
package com.norrivan.presentation.login.msoLoginWebView

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of this destination, under the keys its navigation actions write.
 */
data class MsoLoginWebViewFragmentArgs(
  val msoName: String,
  val url: String,
  val shouldAddTopPadding: Boolean = true
) : NavArgs {
  /**
   * All three keys are written, even the padding flag at its default, so fromBundle rebuilds an
   * equal instance.
   */
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("msoName", this.msoName)
    result.putString("url", this.url)
    result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MsoLoginWebViewFragmentArgs {
      bundle.classLoader = MsoLoginWebViewFragmentArgs::class.java.classLoader
      // msoName and url are required: an absent key, or one that holds null, throws
      // IllegalArgumentException.
      if (!bundle.containsKey("msoName")) throw IllegalArgumentException("Required argument \"msoName\" is missing and does not have an android:defaultValue")
      val __msoName: String = bundle.getString("msoName") ?: throw IllegalArgumentException("Argument \"msoName\" is marked as non-null but was passed a null value.")
      if (!bundle.containsKey("url")) throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
      val __url: String = bundle.getString("url") ?: throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
      // Only the padding flag is optional; when it is absent it reads as true, matching the
      // constructor default.
      val __shouldAddTopPadding: Boolean = if (bundle.containsKey("shouldAddTopPadding")) bundle.getBoolean("shouldAddTopPadding") else true
      return MsoLoginWebViewFragmentArgs(__msoName, __url, __shouldAddTopPadding)
    }
  }
}
