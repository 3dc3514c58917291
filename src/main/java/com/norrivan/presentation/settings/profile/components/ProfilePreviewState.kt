package com.norrivan.presentation.settings.profile.components

import com.norrivan.presentation.settings.profile.ProfileContract

/**
 * Sample profile for the Compose previews: every field filled, with a password set, so each row
 * and the change-password action show.
 */
internal fun makeMockPersonalState(): ProfileContract.ProfileState =
    ProfileContract.ProfileState(
        firstName = "Jane",
        lastName = "Doe",
        zipCode = "10001",
        userName = "janedoe",
        email = "jane.doe@example.com",
        hasPassword = true
    )
