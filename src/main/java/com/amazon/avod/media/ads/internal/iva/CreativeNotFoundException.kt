/*
 * An unchecked exception with no message or cause, so callers need not declare it.
 */
package com.amazon.avod.media.ads.internal.iva

class CreativeNotFoundException : RuntimeException()
