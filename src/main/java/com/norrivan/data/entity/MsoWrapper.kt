package com.norrivan.data.entity

/**
 * Body of GET msos/for_login: the TV providers available for sign-in.
 */
data class MsoWrapper(val msos: List<Mso>)
