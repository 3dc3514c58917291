package com.norrivan.data.entity

/**
 * Account deletion notice shown to the user.
 */
data class DeleteAccountInfoEntity(val disclaimer: String? = null)
