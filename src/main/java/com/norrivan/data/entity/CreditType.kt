/*
 * The two credit kinds; declaration order fixes ordinals, ACTOR 0 and CREW 1.
 */
package com.norrivan.data.entity

/**
 * Kind of a credit in the backend's JSON ("actor" or "crew"); CreditAdapter maps the name.
 */
enum class CreditType {
    ACTOR,
    CREW,
}
