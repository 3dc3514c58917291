package com.norrivan.domain.model

import com.google.gson.Gson

/**
 * The id may be null; programsId is empty unless programs are given.
 */
data class DefaultChannel(
    val id: Long?,
    val programsId: List<Long> = emptyList()
) {
    /**
     * The JSON form in which the channel is stored.
     */
    val value: String
        get() = Gson().toJson(this)

    companion object {
        fun fromString(value: String): DefaultChannel = Gson().fromJson(value, DefaultChannel::class.java)
    }
}
