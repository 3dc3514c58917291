/*
 * Empty interface extending Variant; it adds no members of its own.
 */
package com.amazon.video.sdk.stream

interface TimedTextVariant: Variant {

}
