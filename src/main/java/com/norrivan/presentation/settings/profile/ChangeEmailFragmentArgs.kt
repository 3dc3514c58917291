/*
 * Moves the email argument between a Bundle and a typed value: toBundle writes it under "email",
 * and fromBundle reads it back.
 */
package com.norrivan.presentation.settings.profile

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of this destination, under the keys its navigation actions write.
 */
data class ChangeEmailFragmentArgs(
  val email: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("email", this.email)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ChangeEmailFragmentArgs {
      bundle.classLoader = ChangeEmailFragmentArgs::class.java.classLoader
      if (!bundle.containsKey("email")) throw IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue")
      // A key that is present but maps to null fails here, apart from the missing-key error, so
      // the field is never null.
      val __email: String = bundle.getString("email") ?: throw IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.")
      return ChangeEmailFragmentArgs(__email)
    }
  }
}
