/*
 * Pairs an image type with an aspect ratio type.
 */
package com.norrivan.domain.model

class MobileInfo(val type: ImageType, val aspectRatio: AspectRatioType)
