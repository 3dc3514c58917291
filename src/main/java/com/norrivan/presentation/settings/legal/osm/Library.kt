/*
 * Holds a library's name, license preview and full license text.
 */
package com.norrivan.presentation.settings.legal.osm

data class Library(val name: String, val licensePreview: String, val license: String)
