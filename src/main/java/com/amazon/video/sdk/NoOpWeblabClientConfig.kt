/*
 * Ignores experiments: each lookup returns the caller's default treatment, and trigger records
 * nothing.
 */
package com.amazon.video.sdk

class NoOpWeblabClientConfig : WeblabClientConfig {
    override fun getTreatment(weblabName: String, defaultTreatment: String): String {
        return defaultTreatment
    }

    override fun trigger(weblabName: String, currentTreatment: String) {
    }
}
