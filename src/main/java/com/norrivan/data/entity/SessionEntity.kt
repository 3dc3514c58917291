/*
 * Bundles a session's API key and device with optional age-assurance, purchase, sign-in and token
 * entities.
 */
package com.norrivan.data.entity

import com.norrivan.domain.model.Device

data class SessionEntity(
    val apikey: String,
    val device: Device,
    val ageAssurance: AgeAssuranceAndroidEntity?,
    val googlePurchase: GooglePurchaseEntity? = null,
    val googleFrictionlessSubscription: GoogleFrictionlessSubscriptionEntity? = null,
    val googleSignIn: GoogleSignInEntity? = null,
    val amazonSignIn: AmazonSignInEntity? = null,
    val amazonReceipt: AmazonReceiptEntity? = null,
    val belsario: BelsarioTokenEntity? = null
)
