package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;

import java.util.List;

/**
 * Used to build a list of contextual events at the time a batch is created.
 *
 */
public interface TelemetryContextualEventsBuilder {

	/**
	 * Builds a list of contextual events.
	 *
	 * @return a list of PVEvents.
	 */
	List<PVEvent> buildAllContextualEvents();
}
