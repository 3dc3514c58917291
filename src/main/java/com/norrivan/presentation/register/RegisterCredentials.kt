/*
 * Holds email and password text as writable state flows that observers can collect.
 */
package com.norrivan.presentation.register

import kotlinx.coroutines.flow.MutableStateFlow

class RegisterCredentials(
    var email: MutableStateFlow<String> = MutableStateFlow(""),
    var password: MutableStateFlow<String> = MutableStateFlow("")
)
