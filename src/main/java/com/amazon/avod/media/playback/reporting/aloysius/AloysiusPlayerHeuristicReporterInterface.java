/*
 * Lets a heuristic treatment update event be handed to a reporter through this type rather than a
 * concrete class.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.playback.event.playback.HeuristicTreatmentUpdateEvent;

import javax.annotation.Nonnull;

public interface AloysiusPlayerHeuristicReporterInterface {
  void handleHeuristicTreatmentUpdate(@Nonnull final HeuristicTreatmentUpdateEvent heuristicTreatmentUpdateEvent);
}
