/*
 * Declares a marker annotation with no parameters, retention or target set.
 */
package com.norrivan.presentation.components

annotation class TabletPreviews
