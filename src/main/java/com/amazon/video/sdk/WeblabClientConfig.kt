package com.amazon.video.sdk

/**
 * A wrapper interface to interface with the weblab client stack to be used
 * by the various components to decide on what code paths to be executed
*/
interface WeblabClientConfig {
    /**
     * Gets treatment for given weblabName and default treatment
     */
    fun getTreatment(weblabName:  String, defaultTreatment: String) : String;
    /**
     * Triggers exposure for given weblabName and treatment
     */
    fun trigger(weblabName:  String, currentTreatment: String)
}
