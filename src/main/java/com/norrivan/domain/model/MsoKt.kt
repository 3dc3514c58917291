/*
 * Holds MSO sign-in constants, which Java code sees through the class MsoKt.
 */
@file:JvmName("MsoKt")

package com.norrivan.domain.model

const val MSO_RETURN_URL = "epixnow://navigate/home"

const val MSO_SIGN_IN_PATH = "v2/user_session/new?return_url=${MSO_RETURN_URL}&mso_name="

