/*
 * Lists the identifiers of the app sections this client supports, as plain lowercase strings.
 */
package com.norrivan.presentation.core.di

val supportedAppSections = listOf(
    "home",
    "series",
    "movies",
    "live_channels",
    "my_list",
    "login",
)
