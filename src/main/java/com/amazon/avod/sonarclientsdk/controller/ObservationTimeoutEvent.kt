package com.amazon.avod.sonarclientsdk.controller

import com.amazon.avod.sonarclientsdk.event.SonarEvent

/**
 *  Event posted when the current time interval in which Sonar is observing
 *  for triggers has finished.
 */
class ObservationTimeoutEvent : SonarEvent(com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType.ObservationTimeout)
