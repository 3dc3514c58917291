package com.amazon.avod.ads.parser.vast.iva.v4

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The SurfaceX template ID.
 * This object relies on Jackson for deserialization.
 */
data class SurfaceXTemplateId @JsonCreator constructor(

    /**
     * The ID of the template type.
     */
    @param:JsonProperty("tid")
    val templateTypeId: String,

    /**
     * The major version of the template schema.
     */
    @param:JsonProperty("m")
    val majorVersion: String,

    /**
     * The minor version of the template schema.
     */
    @param:JsonProperty("mq")
    val minorVersion: String)
