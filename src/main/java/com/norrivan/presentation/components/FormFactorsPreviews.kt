/*
 * Declares an annotation with no members, used to mark preview composables.
 */
package com.norrivan.presentation.components

annotation class FormFactorsPreviews
