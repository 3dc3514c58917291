package com.amazon.avod.util

import com.amazon.avod.experiments.MobileWeblab
import com.amazon.avod.experiments.PlaybackWeblabs
import com.amazon.avod.experiments.WeblabTreatment

/** Helper class for getting and triggering weblabs. */
object WeblabUtils {
    /**
     * This returns the current treatment of a weblab and also triggers it for the current user.
     * @param  weblabId The ID of the weblab to query and trigger
     * @return The WeblabTreatment for this weblab
     */
    fun getTreatmentAndTrigger(weblabId: String): WeblabTreatment {
        // A missing ID or null entry yields control treatment C, and nothing is triggered.
        val weblab = PlaybackWeblabs.getPlaybackWeblabs()[weblabId] as MobileWeblab?
        weblab?.trigger()
        return weblab?.currentTreatment ?: WeblabTreatment.C
    }

    /**
     * This will return the current treatment of a weblab without triggering it for the current user.
     * This can be used when multiple code paths will get treatment but only some should cause the
     * weblab trigger to happen.
     * @param  weblabId The ID of the weblab to query
     * @return The WeblabTreatment for this weblab
     */
    fun getTreatmentWithoutTrigger(weblabId: String): WeblabTreatment {
        // The lookup is the same as getTreatmentAndTrigger, but trigger is never called, so this
        // is safe for paths that only peek.
        val weblab = PlaybackWeblabs.getPlaybackWeblabs()[weblabId] as MobileWeblab?
        return weblab?.currentTreatment ?: WeblabTreatment.C
    }

    /**
     * Check if the current treatment equals the provided treatment and also trigger the weblab.
     * @param weblabId The ID of the weblab to query and trigger
     * @param treatment The treatment to check against the current weblab treatment
     * @return True if the weblab's current treatment equals the provided treatment and false if not
     */
    fun hasTreatmentAndTrigger(weblabId: String, treatment: WeblabTreatment): Boolean =
        treatment == getTreatmentAndTrigger(weblabId)

    /**
     * Check if the current treatment equals the provided treatment without triggering the weblab.
     * @param weblabId The ID of the weblab to query
     * @param treatment The treatment to check against the current weblab treatment
     * @return True if the weblab's current treatment equals the provided treatment, false if not
     */
    fun hasTreatmentWithoutTrigger(weblabId: String, treatment: WeblabTreatment): Boolean =
        treatment == getTreatmentWithoutTrigger(weblabId)
}
