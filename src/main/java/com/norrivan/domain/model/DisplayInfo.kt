/*
 * Wraps MobileInfo; as a plain class, it compares by reference identity.
 */
package com.norrivan.domain.model

class DisplayInfo(val mobile: MobileInfo)
