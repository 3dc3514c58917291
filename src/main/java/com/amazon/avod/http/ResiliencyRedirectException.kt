package com.amazon.avod.http

/**
 * Exception that denotes a need for the resiliency layer to redirect the request to a backup URL.
 */
class ResiliencyRedirectException(message: String) : RequestBuildException(message)
