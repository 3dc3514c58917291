package com.amazon.avod.ads.parser.vast.iva.v4

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Template id deserialized with Jackson.
 *
 * Example: "{"tid":"oneClick","m":1,"mq":0}"
 */
public data class IvaTemplateId
/**
 * Jackson builds this from the short keys; every property is a non-nullable String, so a missing
 * or null key fails deserialization.
 */
@JsonCreator
constructor(
        /** Template type like "oneClick","overlay" etc. */
        @JsonProperty("tid") val templateTypeId: String,
        /** Template MAJOR version. */
        @JsonProperty("m") val majorVersion: String,
        /** Template MINOR version. */
        @JsonProperty("mq") val minorVersion: String)
