/*
 * Enumerates video quality as HD or SD, with UNKNOWN as a third value.
 */
package com.norrivan.domain.model

enum class OvxQualityEnum { HD, SD, UNKNOWN }
