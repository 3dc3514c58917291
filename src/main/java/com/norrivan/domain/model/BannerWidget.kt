/*
 * WidgetItem for a banner, holding its title, call-to-action text, destination and separate mobile
 * and tablet image URLs, with no defaults.
 */
package com.norrivan.domain.model

data class BannerWidget(
    override val id: String,
    override val ctaText: String,
    override val key: String,
    override val templateName: String,
    override val destination: Destination,
    override val mobileImageUrl: String,
    override val tabletImageUrl: String,
    val title: String
) : WidgetItem()
