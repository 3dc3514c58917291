/*
 * Holds the login email and password as state flows, each starting empty.
 */
package com.norrivan.presentation.login

import kotlinx.coroutines.flow.MutableStateFlow

class CredentialsViewModel(
    var email: MutableStateFlow<String> = MutableStateFlow(""),
    var password: MutableStateFlow<String> = MutableStateFlow("")
)
