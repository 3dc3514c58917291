/*
 * Names a listener type that receives only stream group change events.
 */
package com.amazon.video.sdk.stream

interface StreamGroupChangeCallback : EventListener<StreamEvent.StreamGroupChange>
