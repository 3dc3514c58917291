/*
 * Event that hands a SingleThreadedEventDispatcher to whoever receives it.
 */
package com.amazon.avod.content.event

import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher

class PublishSonarEventBusEvent(val sonarPlayerEventBus: SingleThreadedEventDispatcher)
