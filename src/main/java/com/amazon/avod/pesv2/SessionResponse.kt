/*
 * Marker interface that the start, update and stop session responses implement.
 */
package com.amazon.avod.pesv2

interface SessionResponse
