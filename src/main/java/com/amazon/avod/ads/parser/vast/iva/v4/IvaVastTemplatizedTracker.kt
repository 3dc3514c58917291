/*
 * Pairs one tracker URL template with the event names it serves, read by Jackson from the keys
 * tmpl and e.
 */
package com.amazon.avod.ads.parser.vast.iva.v4

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Data class representing a templatized tracker.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class IvaVastTemplatizedTracker
/**
 * Both fields have non-null types, so JSON lacking either key yields no instance.
 */
constructor(@param:JsonProperty("tmpl") val trackerTemplateUrl: String,
            @param:JsonProperty("e") val events: List<String>)
