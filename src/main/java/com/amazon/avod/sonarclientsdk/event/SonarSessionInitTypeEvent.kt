package com.amazon.avod.sonarclientsdk.event

import com.amazon.avod.media.playback.reporting.SessionInitializationType
import com.amazon.avod.sonarclientsdk.SonarEvent.SonarEventType

/**
 * A Sonar event that informs the Sonar SDK from which start the session is initialized.
 */
class SonarSessionInitTypeEvent(val sessionInitType: SessionInitializationType) : SonarEvent(SonarEventType.SessionInitTypeEvent)
