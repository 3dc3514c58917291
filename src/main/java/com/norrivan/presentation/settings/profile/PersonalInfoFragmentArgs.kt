/*
 * Carries the three string arguments for the personal-info screen across navigation, converting
 * them to and from a Bundle or a SavedStateHandle under the keys "firstName", "lastName" and
 * "zipcode". The to* methods write all three values, and the from* factories read them back. The
 * factories throw IllegalArgumentException when any key is absent or holds null, so a round trip
 * through either container yields an equal instance. The Bundle keys match those that
 * ProfileFragmentDirections writes for the personal-info action, which is how the profile screen's
 * values arrive here.
 */
package com.norrivan.presentation.settings.profile

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PersonalInfoFragmentArgs(
  val firstName: String,
  val lastName: String,
  val zipcode: String
) : NavArgs {
  /**
   * Writes each field under its own property name; these keys must stay in step with fromBundle
   * and with ProfileFragmentDirections.
   */
  fun toBundle(): Bundle {
    val __result = Bundle()
    __result.putString("firstName", this.firstName)
    __result.putString("lastName", this.lastName)
    __result.putString("zipcode", this.zipcode)
    return __result
  }

  /**
   * Mirrors toBundle key for key, so fromSavedStateHandle can read the result back.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val __result = SavedStateHandle()
    __result.set("firstName", this.firstName)
    __result.set("lastName", this.lastName)
    __result.set("zipcode", this.zipcode)
    return __result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PersonalInfoFragmentArgs {
      // Points the bundle at this class's loader before any value is read from it.
      bundle.classLoader = PersonalInfoFragmentArgs::class.java.classLoader
      // The containsKey check separates a missing key from a key stored with null; both throw, but
      // with different messages, so the failure shows which case occurred.
      val __firstName : String?
      if (bundle.containsKey("firstName")) {
        __firstName = bundle.getString("firstName")
        if (__firstName == null) {
          throw IllegalArgumentException("Argument \"firstName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"firstName\" is missing and does not have an android:defaultValue")
      }
      val __lastName : String?
      if (bundle.containsKey("lastName")) {
        __lastName = bundle.getString("lastName")
        if (__lastName == null) {
          throw IllegalArgumentException("Argument \"lastName\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lastName\" is missing and does not have an android:defaultValue")
      }
      val __zipcode : String?
      if (bundle.containsKey("zipcode")) {
        __zipcode = bundle.getString("zipcode")
        if (__zipcode == null) {
          throw IllegalArgumentException("Argument \"zipcode\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"zipcode\" is missing and does not have an android:defaultValue")
      }
      // Each branch above either assigns a non-null value or throws, so all three locals are
      // smart-cast to String here.
      return PersonalInfoFragmentArgs(__firstName, __lastName, __zipcode)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
        PersonalInfoFragmentArgs {
      // Same checks as fromBundle; the indexed get infers String? from the declared local type.
      val __firstName : String?
      if (savedStateHandle.contains("firstName")) {
        __firstName = savedStateHandle["firstName"]
        if (__firstName == null) {
          throw IllegalArgumentException("Argument \"firstName\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"firstName\" is missing and does not have an android:defaultValue")
      }
      val __lastName : String?
      if (savedStateHandle.contains("lastName")) {
        __lastName = savedStateHandle["lastName"]
        if (__lastName == null) {
          throw IllegalArgumentException("Argument \"lastName\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"lastName\" is missing and does not have an android:defaultValue")
      }
      val __zipcode : String?
      if (savedStateHandle.contains("zipcode")) {
        __zipcode = savedStateHandle["zipcode"]
        if (__zipcode == null) {
          throw IllegalArgumentException("Argument \"zipcode\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"zipcode\" is missing and does not have an android:defaultValue")
      }
      // A handle built by toSavedStateHandle from args a returns an instance equal to a, because
      // the class is a data class.
      return PersonalInfoFragmentArgs(__firstName, __lastName, __zipcode)
    }
  }
}
