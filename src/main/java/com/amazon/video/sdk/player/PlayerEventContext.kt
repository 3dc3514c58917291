/*
 * Marker interface with no members, used purely as a type.
 */
package com.amazon.video.sdk.player

interface PlayerEventContext
