/*
 * A promotional widget that fills the fields WidgetItem declares and adds its own header, promo
 * message and subtext.
 */
package com.norrivan.domain.model

data class PromotionalWidget(
    override val id: String,
    override val ctaText: String,
    override val key: String,
    override val templateName: String,
    override val destination: Destination,
    override val mobileImageUrl: String,
    override val tabletImageUrl: String,
    val header: String,
    val promoMessage: String,
    val subtext: String
): WidgetItem()
