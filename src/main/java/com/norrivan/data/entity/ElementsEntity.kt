/*
 * Holds six element entities, all declared non-nullable, so each must be present.
 */
package com.norrivan.data.entity

data class ElementsEntity(
    val promoMessage: PromoMessageEntity,
    val title: TitleEntity,
    val header: HeaderEntity,
    val subtext: SubtextEntity,
    val cta: CtaEntity,
    val destinationType: DestinationTypeEntity
)
