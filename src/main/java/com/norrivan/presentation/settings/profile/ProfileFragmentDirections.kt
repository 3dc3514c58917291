/*
 * Builds the NavDirections the profile screen uses to open personal info (names and zipcode),
 * change email (email) and change password (no arguments). Each private data class pairs an action
 * id from R.id with a Bundle, and callers only see the companion factories returning the
 * NavDirections interface.
 */
package com.norrivan.presentation.settings.profile

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.norrivan.presentation.R

/**
 * The private constructor prevents instances; only the companion factories are used.
 */
class ProfileFragmentDirections private constructor() {
  private data class ToPersonalInfoDest(
    val firstName: String,
    val lastName: String,
    val zipcode: String
  ) : NavDirections {
    override val actionId: Int = R.id.to_personal_info_dest

    /**
     * Builds a new Bundle on every read; the keys must match what
     * PersonalInfoFragmentArgs.fromBundle requires, or that call throws.
     */
    override val arguments: Bundle get() {
      val __result = Bundle()
      __result.putString("firstName", this.firstName)
      __result.putString("lastName", this.lastName)
      __result.putString("zipcode", this.zipcode)
      return __result
    }
  }

  private data class ToChangeEmailDest(
    val email: String
  ) : NavDirections {
    override val actionId: Int = R.id.to_change_email_dest

    override val arguments: Bundle get() {
      val __result = Bundle()
      __result.putString("email", this.email)
      return __result
    }
  }

  companion object {
    fun toPersonalInfoDest(
      firstName: String,
      lastName: String,
      zipcode: String
    ): NavDirections = ToPersonalInfoDest(firstName, lastName, zipcode)

    fun toChangeEmailDest(email: String): NavDirections = ToChangeEmailDest(email)

    /**
     * ActionOnlyNavDirections supplies an empty arguments Bundle, so only the action id is passed.
     */
    fun toChangePasswordDest(): NavDirections = ActionOnlyNavDirections(R.id.to_change_password_dest)
  }
}
