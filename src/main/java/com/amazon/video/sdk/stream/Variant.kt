/*
 * VideoVariant implements this and TimedTextVariant extends it; it declares no members.
 */
package com.amazon.video.sdk.stream

interface Variant {
}
