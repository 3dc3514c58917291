package com.amazon.avod.annotate

import com.amazon.avod.annotate.util.AndroidOnlyReason

/**
 * Calls out methods/classes/etc that are Android only and should not be used as a
 * part of the Public API.
 *
 * Specify how likely the API is to change through [androidOnlyReason].
 */
@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
annotation class AndroidOnly(val androidOnlyReason: AndroidOnlyReason)
