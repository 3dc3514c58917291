/*
 * Implements Image with a required landscape URL; the portrait URL may be omitted and then
 * defaults to an empty string.
 */
package com.norrivan.domain.model

data class TabletImage(
    override val portraitUrl: String = "",
    override val landscapeUrl: String
) : Image
