/*
 * Defines file-private defaults: the language code "default" and a stream index of zero.
 */
package com.amazon.video.sdk.stream

private const val DEFAULT_LANGUAGE_CODE = "default"
private const val DEFAULT_STREAM_INDEX = 0
